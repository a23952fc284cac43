/*
 * Dagger binding that both creates ConversationFragment instances and fills in their injected
 * fields. attach looks up bindings by key for the push notification handler, the drafts database
 * and BaseFragment's members, and getDependencies reports all three. get builds the fragment with
 * its no-argument constructor and then runs injectMembers on it. injectMembers sets the two own
 * fields and then passes the object on for BaseFragment's injection. attach must run before get or
 * injectMembers, because the bindings start out null.
 */
package ch.beekeeper.sdk.ui.fragments;

import ch.beekeeper.sdk.core.database.DraftsDatabase;
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConversationFragment$$InjectAdapter extends Binding<ConversationFragment> implements Provider<ConversationFragment>, MembersInjector<ConversationFragment> {
  private Binding<PushNotificationHandler> pushNotificationHandler;
  private Binding<DraftsDatabase> drafts;
  private Binding<BaseFragment> supertype;

  public ConversationFragment$$InjectAdapter() {
    // Passes the provider key, the members key, false for singleton, and the class used for
    // injection.
    super("ch.beekeeper.sdk.ui.fragments.ConversationFragment", "members/ch.beekeeper.sdk.ui.fragments.ConversationFragment", false, ch.beekeeper.sdk.ui.fragments.ConversationFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    pushNotificationHandler = (Binding<PushNotificationHandler>) linker.requestBinding("ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler", ConversationFragment.class, getClass().getClassLoader());
    drafts = (Binding<DraftsDatabase>) linker.requestBinding("ch.beekeeper.sdk.core.database.DraftsDatabase", ConversationFragment.class, getClass().getClassLoader());
    // The "members/" key asks only for BaseFragment's field injection, not for a way to construct
    // it.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/ch.beekeeper.sdk.ui.fragments.BaseFragment", ConversationFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> required, Set<Binding<?>> dependencies) {
    // No entry goes into required; all three bindings are listed as dependencies.
    dependencies.add(pushNotificationHandler);
    dependencies.add(drafts);
    dependencies.add(supertype);
  }

  @Override
  public ConversationFragment get() {
    ConversationFragment result = new ConversationFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConversationFragment object) {
    object.pushNotificationHandler = pushNotificationHandler.get();
    object.drafts = drafts.get();
    // The subclass fields are set first; the superclass fields are injected last.
    supertype.injectMembers(object);
  }
}
