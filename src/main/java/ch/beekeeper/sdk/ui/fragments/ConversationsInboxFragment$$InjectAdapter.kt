/*
 * Makes ConversationsInboxFragment available to Dagger's object graph and fills in its injected
 * fields. attach asks the linker for two bindings: the push-notification handler, and the members
 * binding of ConversationsFragment. getDependencies reports both bindings as members-injection
 * dependencies. get builds a fragment and passes it through injectMembers. attach must complete
 * before the other methods run, because they dereference both bindings with !!.
 */
package ch.beekeeper.sdk.ui.fragments

import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker
import javax.inject.Provider

@Suppress("UNCHECKED_CAST")
class `ConversationsInboxFragment$$InjectAdapter` : Binding<ConversationsInboxFragment>("ch.beekeeper.sdk.ui.fragments.ConversationsInboxFragment", "members/ch.beekeeper.sdk.ui.fragments.ConversationsInboxFragment", false, ConversationsInboxFragment::class.java), Provider<ConversationsInboxFragment>, MembersInjector<ConversationsInboxFragment> {
  private var pushNotificationHandler: Binding<PushNotificationHandler>? = null
  private var supertype: Binding<ConversationsFragment>? = null

  override fun attach(linker: Linker) {
    // If the linker returns null, attach returns at once and leaves this field and the next one
    // unset.
    pushNotificationHandler = (linker.requestBinding("ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler", ConversationsInboxFragment::class.java, javaClass.classLoader) ?: return) as Binding<PushNotificationHandler>
    // The "members/" key asks only for injection of ConversationsFragment's fields, not for a way
    // to construct it.
    supertype = (linker.requestBinding("members/ch.beekeeper.sdk.ui.fragments.ConversationsFragment", ConversationsInboxFragment::class.java, javaClass.classLoader, false, true) ?: return) as Binding<ConversationsFragment>
  }

  override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
    injectMembersBindings.add(pushNotificationHandler!!)
    injectMembersBindings.add(supertype!!)
  }

  override fun get(): ConversationsInboxFragment {
    val result = ConversationsInboxFragment()
    injectMembers(result)
    return result
  }

  override fun injectMembers(`object`: ConversationsInboxFragment) {
    `object`.pushNotificationHandler = pushNotificationHandler!!.get()
    // The subclass field is set first, then the superclass binding injects the inherited members
    // into the same object.
    supertype!!.injectMembers(`object`)
  }
}
