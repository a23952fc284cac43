/*
 * Injects a MentionEditText's members by field binding. attach looks up the BeekeeperColors
 * binding and the ImageEditText members binding, which must happen before the other methods
 * because both fields are lateinit. getDependencies lists the two as members-injection
 * dependencies. injectMembers then sets colors and hands the same view to the supertype binding
 * for its own fields.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.config.BeekeeperColors
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * [MembersInjector] implementation for [MentionEditText].
 */
internal class `MentionEditText$$InjectAdapter` : Binding<MentionEditText>(
            null,
            "members/ch.beekeeper.sdk.ui.customviews.MentionEditText",
            false,
            MentionEditText::class.java
        ), MembersInjector<MentionEditText> {
    private lateinit var colors: Binding<BeekeeperColors>
    private lateinit var supertype: Binding<ImageEditText>

    public override fun attach(linker: Linker) {
        // When the linker returns null the method returns early and leaves the field unset.
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", MentionEditText::class.java, javaClass.classLoader) ?: return)
                as Binding<BeekeeperColors>
        supertype = (linker.requestBinding("members/ch.beekeeper.sdk.ui.customviews.ImageEditText", MentionEditText::class.java, javaClass.classLoader,
                false, true) ?: return) as Binding<ImageEditText>
    }

    public override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(colors)
        injectMembersBindings.add(supertype)
    }

    public override fun injectMembers(editText: MentionEditText) {
        editText.colors = colors.get()
        // Sets this class's field first, then lets the ImageEditText binding inject the inherited
        // fields.
        supertype.injectMembers(editText)
    }
}
