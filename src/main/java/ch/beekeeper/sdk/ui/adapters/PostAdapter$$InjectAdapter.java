/*
 * Dagger binding that fills the members of an already created PostAdapter. When linked, it looks
 * up an Analytics binding and the members binding of the ListDataAdapter superclass, and it
 * reports both as members-injection dependencies. On injection it sets analytics and then injects
 * the superclass fields.
 */
package ch.beekeeper.sdk.ui.adapters;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/* Binding for ch.beekeeper.sdk.ui.adapters.PostAdapter */ public final class PostAdapter$$InjectAdapter extends Binding<ch.beekeeper.sdk.ui.adapters.PostAdapter> implements MembersInjector<ch.beekeeper.sdk.ui.adapters.PostAdapter> {
  private Binding<ch.beekeeper.sdk.core.analytics.Analytics> analytics;
  private Binding<ch.beekeeper.sdk.ui.adapters.ListDataAdapter<ch.beekeeper.sdk.core.model.Post>> supertype;
  
  public PostAdapter$$InjectAdapter() {
    // No provide key is passed, so this binding injects members only and cannot construct a
    // PostAdapter.
    super(null, "members/ch.beekeeper.sdk.ui.adapters.PostAdapter", false, ch.beekeeper.sdk.ui.adapters.PostAdapter.class);
  }
  
  @Override
  public void attach(Linker linker) {
    analytics = (Binding<ch.beekeeper.sdk.core.analytics.Analytics>)linker.requestBinding("ch.beekeeper.sdk.core.analytics.Analytics", ch.beekeeper.sdk.ui.adapters.PostAdapter.class, getClass().getClassLoader());
    supertype = (Binding<ch.beekeeper.sdk.ui.adapters.ListDataAdapter<ch.beekeeper.sdk.core.model.Post>>)linker.requestBinding("members/ch.beekeeper.sdk.ui.adapters.ListDataAdapter", ch.beekeeper.sdk.ui.adapters.PostAdapter.class, getClass().getClassLoader(), false, true);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(analytics);
    injectMembersBindings.add(supertype);
  }
  
  @Override
  public void injectMembers(ch.beekeeper.sdk.ui.adapters.PostAdapter object) {
    object.analytics = analytics.get();
    // The superclass binding fills fields declared in ListDataAdapter, which this class does not
    // set itself.
    supertype.injectMembers(object);
  }
}
