/*
 * Fills the four injected fields of PushNotificationPayloadHandler through Dagger's Binding and
 * MembersInjector contract. attach asks the Linker for each dependency's binding by its fully
 * qualified class name. getDependencies reports those bindings as members-injection dependencies.
 * injectMembers copies each binding's current value into the matching handler field. attach must
 * run before the other two methods, because they read the lateinit binding fields that only attach
 * assigns.
 */
package ch.beekeeper.sdk.ui.pushnotifications

import ch.beekeeper.sdk.core.database.RealmTransactionHandler
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.ui.utils.LauncherNotificationBadgeManager
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * Members injector for [PushNotificationPayloadHandler]; the class name is looked up by Dagger at runtime.
 */
public class `PushNotificationPayloadHandler$$InjectAdapter`() :
    Binding<PushNotificationPayloadHandler>(null,
        "members/ch.beekeeper.sdk.ui.pushnotifications.PushNotificationPayloadHandler", false,
        PushNotificationPayloadHandler::class.java), MembersInjector<PushNotificationPayloadHandler> {
  /**
   * Binding for the handler's pushNotificationHandler field; the field stays unassigned until
   * attach sets it.
   */
  private lateinit var pushNotificationHandler: Binding<PushNotificationHandler>

  private lateinit var preferences: Binding<UserPreferences>

  private lateinit var launcherNotificationBadgeManager: Binding<LauncherNotificationBadgeManager>

  private lateinit var realmTransactionHandler: Binding<RealmTransactionHandler>

  override
      public fun attach(linker: Linker): Unit {
    // If the linker returns null, the elvis return ends attach at once, so this field and every
    // later one in attach stay unassigned.
    pushNotificationHandler = (linker.requestBinding("ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler",
        PushNotificationPayloadHandler::class.java, javaClass.classLoader) ?: return) as Binding<PushNotificationHandler>
    preferences = (linker.requestBinding("ch.beekeeper.sdk.core.preferences.UserPreferences",
        PushNotificationPayloadHandler::class.java, javaClass.classLoader) ?: return) as Binding<UserPreferences>
    launcherNotificationBadgeManager =
        (linker.requestBinding("ch.beekeeper.sdk.ui.utils.LauncherNotificationBadgeManager",
        PushNotificationPayloadHandler::class.java,
        javaClass.classLoader) ?: return) as Binding<LauncherNotificationBadgeManager>
    realmTransactionHandler =
        (linker.requestBinding("ch.beekeeper.sdk.core.database.RealmTransactionHandler",
        PushNotificationPayloadHandler::class.java,
        javaClass.classLoader) ?: return) as Binding<RealmTransactionHandler>
  }

  override
      /**
       * Every binding goes into injectMembersBindings and none into getBindings, because the
       * handler receives them only as field injections.
       */
      public fun getDependencies(getBindings: MutableSet<Binding<*>>,
      injectMembersBindings: MutableSet<Binding<*>>): Unit {
    injectMembersBindings.add(pushNotificationHandler)
    injectMembersBindings.add(preferences)
    injectMembersBindings.add(launcherNotificationBadgeManager)
    injectMembersBindings.add(realmTransactionHandler)
  }

  override
      public fun injectMembers(`object`: PushNotificationPayloadHandler): Unit {
    // Each get() call asks the binding for an instance at injection time, and the result is
    // written straight into the handler's public lateinit property of the same name.
    `object`.pushNotificationHandler = pushNotificationHandler.get()
    `object`.preferences = preferences.get()
    `object`.launcherNotificationBadgeManager = launcherNotificationBadgeManager.get()
    `object`.realmTransactionHandler = realmTransactionHandler.get()
  }
}
