// Stand-in for Realm's io.realm.RealmChangeListener (in-memory, for running on the JVM): called on the
// listener's Looper after a commit changed the observed object or results.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
