/*
 * Creates PushNotificationHandler instances and fills their two injected fields. attach must run
 * first: it looks up the Context and PushNotificationPublisher bindings that injectMembers later
 * reads through get(). get builds the handler with its no-argument constructor and injects it
 * before returning.
 */
package ch.beekeeper.sdk.ui.pushnotifications

import android.content.Context

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

import javax.inject.Provider

class `PushNotificationHandler$$InjectAdapter` :
    Binding<PushNotificationHandler>(
        "ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler",
        "members/ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler",
        true,
        PushNotificationHandler::class.java
    ),
    Provider<PushNotificationHandler>,
    MembersInjector<PushNotificationHandler> {
    private lateinit var context: Binding<Context>
    private lateinit var publisher: Binding<PushNotificationPublisher>

    override fun attach(linker: Linker) {
        // If the linker returns null, attach returns early and this field, or the next one, stays
        // uninitialized.
        context = (linker.requestBinding(
            "android.content.Context",
            PushNotificationHandler::class.java,
            javaClass.classLoader
        ) ?: return) as Binding<Context>
        publisher = (linker.requestBinding(
            "ch.beekeeper.sdk.ui.pushnotifications.PushNotificationPublisher",
            PushNotificationHandler::class.java,
            javaClass.classLoader
        ) ?: return) as Binding<PushNotificationPublisher>
    }

    override fun getDependencies(
        set: MutableSet<Binding<*>>,
        set1: MutableSet<Binding<*>>
    ) {
        // Both bindings go into the second set, which holds member-injection dependencies; the
        // first set stays empty because the constructor takes no arguments.
        set1.add(context)
        set1.add(publisher)
    }

    override fun get(): PushNotificationHandler {
        val handler = PushNotificationHandler()
        injectMembers(handler)
        return handler
    }

    override fun injectMembers(handler: PushNotificationHandler) {
        handler.context = context.get()
        handler.publisher = publisher.get()
    }
}
