/*
 * Acts as the Dagger members injector for StreamBackgroundImageView. attach asks the linker for
 * the BeekeeperColors and BeekeeperCredentials bindings by their key strings. getDependencies then
 * reports both bindings as member-injection dependencies. injectMembers copies their values into
 * the view's two @Inject fields. attach must run first, because the lateinit binding fields are
 * only assigned there.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.config.BeekeeperColors
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

// Dagger resolves this adapter by its class name
@Suppress("WARNINGS", "UNCHECKED_CAST")
internal class `StreamBackgroundImageView$$InjectAdapter` :
        Binding<StreamBackgroundImageView>(null, "members/ch.beekeeper.sdk.ui.customviews.StreamBackgroundImageView", false, StreamBackgroundImageView::class.java),
        MembersInjector<StreamBackgroundImageView> {

    private lateinit var colors: Binding<BeekeeperColors>
    private lateinit var credentials: Binding<BeekeeperCredentials>

    override fun attach(linker: Linker) {
        // The key strings are the fully qualified type names the linker looks bindings up by. If a
        // lookup returns null, attach returns at that point and requests no further bindings.
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", StreamBackgroundImageView::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
        credentials = (linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", StreamBackgroundImageView::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>
    }

    override fun getDependencies(dependencies: MutableSet<Binding<*>>, injectMembers: MutableSet<Binding<*>>) {
        injectMembers.add(colors)
        injectMembers.add(credentials)
    }

    /**
     * Reads each binding's get() on every injection, so each view receives whatever the bindings
     * provide at that moment.
     */
    override fun injectMembers(instance: StreamBackgroundImageView) {
        instance.colors = colors.get()
        instance.credentials = credentials.get()
    }
}
