// Stand-in for Realm's io.realm.OrderedRealmCollectionChangeListener (in-memory, for running on the JVM):
// called on the listener's Looper with the results and what changed in them.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
