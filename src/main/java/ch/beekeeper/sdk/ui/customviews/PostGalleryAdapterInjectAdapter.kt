/*
 * Performs member injection for PostGalleryAdapter with a single Analytics binding: attach fetches
 * it from the linker, getDependencies reports it and injectMembers assigns it to the adapter.
 * Unlike the PlayButton adapter, it links no supertype binding.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.analytics.Analytics
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/* ktlint-disable */

class `PostGalleryAdapter$$InjectAdapter` : Binding<PostGalleryAdapter>(null, "members/ch.beekeeper.sdk.ui.customviews.PostGalleryAdapter", false, PostGalleryAdapter::class.java), MembersInjector<PostGalleryAdapter> {

    private lateinit var analytics: Binding<Analytics>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // A null result from the linker makes attach return without setting analytics.
        analytics = (linker.requestBinding("ch.beekeeper.sdk.core.analytics.Analytics", PostGalleryAdapter::class.java, javaClass.classLoader) ?: return) as Binding<Analytics>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>?>?, injectMembersBindings: MutableSet<Binding<*>?>?) {
        injectMembersBindings!!.add(analytics)
    }

    override fun injectMembers(adapter: PostGalleryAdapter) {
        adapter.analytics = analytics.get()
    }

}
