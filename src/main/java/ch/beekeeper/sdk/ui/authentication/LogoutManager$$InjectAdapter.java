/*
 * A Dagger 1 members-injection binding for LogoutManager: it does not construct LogoutManager, it
 * only fills the seven @Inject fields of an instance made elsewhere. The Linker first calls attach
 * to resolve one binding per field by key. getDependencies then reports those bindings so the
 * graph can validate and link them, and injectMembers copies each binding's current value into the
 * matching field. attach must run before injectMembers, because the binding fields stay null until
 * then.
 */
package ch.beekeeper.sdk.ui.authentication;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.config.BeekeeperConfig;
import ch.beekeeper.sdk.core.preferences.AppPreferences;
import ch.beekeeper.sdk.core.preferences.UserPreferences;
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler;
import ch.beekeeper.sdk.ui.utils.LauncherNotificationBadgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injector binding for {@link LogoutManager}.
 */
public final class LogoutManager$$InjectAdapter extends Binding<LogoutManager> implements MembersInjector<LogoutManager> {
  /**
   * One resolved binding per injected LogoutManager field; each stays null until attach runs.
   */
  private Binding<BeekeeperCredentials> credentials;
  private Binding<Analytics> analytics;
  private Binding<BeekeeperConfig> beekeeperConfig;
  private Binding<UserPreferences> preferences;
  private Binding<AppPreferences> appPreferences;
  private Binding<LauncherNotificationBadgeManager> launcherNotificationBadgeManager;
  private Binding<PushNotificationHandler> pushNotificationHandler;

  public LogoutManager$$InjectAdapter() {
    // A null provide key means this binding cannot supply a LogoutManager itself, only inject into
    // one. The members key names it, false marks it as not a singleton, and LogoutManager.class is
    // recorded as what requires it.
    super(null, "members/ch.beekeeper.sdk.ui.authentication.LogoutManager", false, LogoutManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name; LogoutManager.class is passed as
    // the requester, and this adapter's class loader is used to load the target type.
    credentials = (Binding<BeekeeperCredentials>)linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", LogoutManager.class, getClass().getClassLoader());
    analytics = (Binding<Analytics>)linker.requestBinding("ch.beekeeper.sdk.core.analytics.Analytics", LogoutManager.class, getClass().getClassLoader());
    beekeeperConfig = (Binding<BeekeeperConfig>)linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperConfig", LogoutManager.class, getClass().getClassLoader());
    preferences = (Binding<UserPreferences>)linker.requestBinding("ch.beekeeper.sdk.core.preferences.UserPreferences", LogoutManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>)linker.requestBinding("ch.beekeeper.sdk.core.preferences.AppPreferences", LogoutManager.class, getClass().getClassLoader());
    launcherNotificationBadgeManager = (Binding<LauncherNotificationBadgeManager>)linker.requestBinding("ch.beekeeper.sdk.ui.utils.LauncherNotificationBadgeManager", LogoutManager.class, getClass().getClassLoader());
    pushNotificationHandler = (Binding<PushNotificationHandler>)linker.requestBinding("ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler", LogoutManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect the bindings needed to inject the members.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members-injection set is filled; getBindings stays untouched because no constructor
    // injection is involved.
    injectMembersBindings.add(credentials);
    injectMembersBindings.add(analytics);
    injectMembersBindings.add(beekeeperConfig);
    injectMembersBindings.add(preferences);
    injectMembersBindings.add(appPreferences);
    injectMembersBindings.add(launcherNotificationBadgeManager);
    injectMembersBindings.add(pushNotificationHandler);
  }

  /**
   * Injects the {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(LogoutManager object) {
    // Each get() is evaluated at injection time, so the instance receives whatever the bindings
    // provide at that moment. The assigned names must match the fields declared in LogoutManager.
    object.credentials = credentials.get();
    object.analytics = analytics.get();
    object.beekeeperConfig = beekeeperConfig.get();
    object.preferences = preferences.get();
    object.appPreferences = appPreferences.get();
    object.launcherNotificationBadgeManager = launcherNotificationBadgeManager.get();
    object.pushNotificationHandler = pushNotificationHandler.get();
  }

}
