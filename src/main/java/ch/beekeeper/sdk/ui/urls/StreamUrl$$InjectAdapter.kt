/*
 * Performs members injection for StreamUrl. attach gets the RealmFactory binding and the
 * MatchedInternalUrl members binding from the linker, getDependencies reports both, and
 * injectMembers sets the field and then runs the superclass injection. attach must run before the
 * others because both fields are lateinit.
 */
package ch.beekeeper.sdk.ui.urls

import ch.beekeeper.sdk.core.database.RealmFactory
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

class `StreamUrl$$InjectAdapter` :
  Binding<StreamUrl>(null, "members/ch.beekeeper.sdk.ui.urls.StreamUrl", false, StreamUrl::class.java),
  MembersInjector<StreamUrl> {
  private lateinit var realmFactory: Binding<RealmFactory>

  private lateinit var supertype: Binding<MatchedInternalUrl>

  @Suppress("UNCHECKED_CAST")
  override fun attach(linker: Linker) {
    // If a lookup returns null, attach returns at once and any field not yet assigned stays
    // uninitialized.
    realmFactory = (linker.requestBinding("ch.beekeeper.sdk.core.database.RealmFactory",
        StreamUrl::class.java, javaClass.classLoader) ?: return) as Binding<RealmFactory>
    supertype = (linker.requestBinding("members/ch.beekeeper.sdk.ui.urls.MatchedInternalUrl",
        StreamUrl::class.java, javaClass.classLoader, false, true) ?: return) as Binding<MatchedInternalUrl>
  }

  override fun getDependencies(getBindings: MutableSet<Binding<*>>,
      injectMembersBindings: MutableSet<Binding<*>>) {
    injectMembersBindings.add(realmFactory)
    injectMembersBindings.add(supertype)
  }

  override fun injectMembers(`object`: StreamUrl) {
    `object`.realmFactory = realmFactory.get()
    supertype.injectMembers(`object`)
  }
}
