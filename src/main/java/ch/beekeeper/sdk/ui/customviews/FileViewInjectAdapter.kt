/*
 * Supplies `FileView` with its `UserPreferences` and `Analytics` members. `attach` looks up both
 * bindings by key from the linker. `getDependencies` reports them as member-injection
 * dependencies. `injectMembers` then copies their current instances into the view's public
 * lateinit fields, so `attach` must have run first.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.preferences.UserPreferences

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

class `FileView$$InjectAdapter` : Binding<FileView>(null, "members/ch.beekeeper.sdk.ui.customviews.FileView", false, FileView::class.java), MembersInjector<FileView> {

    private lateinit var preferences: Binding<UserPreferences>
    private lateinit var analytics: Binding<Analytics>

    override fun attach(linker: Linker) {
        preferences = (linker.requestBinding("ch.beekeeper.sdk.core.preferences.UserPreferences", FileView::class.java,
                javaClass.classLoader) ?: return) as Binding<UserPreferences>
        analytics = (linker.requestBinding("ch.beekeeper.sdk.core.analytics.Analytics", FileView::class.java,
                javaClass.classLoader) ?: return) as Binding<Analytics>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(preferences)
        injectMembersBindings.add(analytics)
    }

    /**
     * This assigns the view's fields directly. That is why `preferences` and `analytics` in
     * `FileView` are public lateinit vars rather than private ones.
     */
    override fun injectMembers(view: FileView) {
        view.preferences = preferences.get()
        view.analytics = analytics.get()
    }
}
