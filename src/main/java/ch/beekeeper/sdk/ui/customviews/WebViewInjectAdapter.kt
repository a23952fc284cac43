/*
 * Dagger 1 members injector for WebView: attach resolves the BeekeeperCredentials binding,
 * getDependencies reports it as an injected member dependency, and injectMembers assigns its value
 * to the credentials field.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

class `WebView$$InjectAdapter` : Binding<WebView>(null, "members/ch.beekeeper.sdk.ui.customviews.WebView", false, WebView::class.java), MembersInjector<WebView> {

    private lateinit var credentials: Binding<BeekeeperCredentials>

    override fun attach(linker: Linker) {
        // When the linker returns null, attach returns early and the credentials binding stays
        // unset.
        credentials = (linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", WebView::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>
    }

    override fun getDependencies(set: MutableSet<Binding<*>>, set1: MutableSet<Binding<*>>) {
        set1.add(credentials)
    }

    override fun injectMembers(view: WebView) {
        view.credentials = credentials.get()
    }
}
