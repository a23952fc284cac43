/*
 * Dagger binding that injects the preferences field of PushNotificationAvailabilityChecker. attach
 * asks the linker for the UserPreferences binding, getDependencies reports it as a
 * members-injection dependency, and injectMembers copies its instance into the checker, so attach
 * must run first.
 */
package ch.beekeeper.sdk.ui.pushnotifications

import ch.beekeeper.sdk.core.preferences.UserPreferences
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/** Generated static adapter class to inject [PushNotificationAvailabilityChecker]. */
public class `PushNotificationAvailabilityChecker$$InjectAdapter` :
    Binding<PushNotificationAvailabilityChecker>(null, "members/ch.beekeeper.sdk.ui.pushnotifications.PushNotificationAvailabilityChecker", false,
            PushNotificationAvailabilityChecker::class.java), MembersInjector<PushNotificationAvailabilityChecker> {
  private lateinit var preferences: Binding<UserPreferences>

  @Suppress("UNCHECKED_CAST")
  override fun attach(linker: Linker) {
    // If the linker returns null the field stays unset, and later calls that read it throw
    // UninitializedPropertyAccessException.
    preferences = (linker.requestBinding("ch.beekeeper.sdk.core.preferences.UserPreferences",
        PushNotificationAvailabilityChecker::class.java,
        javaClass.classLoader) ?: return) as Binding<UserPreferences>
  }

  override fun getDependencies(getBindings: MutableSet<Binding<*>>,
      injectMembersBindings: MutableSet<Binding<*>>) {
    injectMembersBindings.add(preferences)
  }

  override fun injectMembers(`object`: PushNotificationAvailabilityChecker) {
    `object`.preferences = preferences.get()
  }
}
