// Stand-in for Realm's io.realm.RealmObject (in-memory, for running on the JVM): the base class of the
// models. An object made by the app is unmanaged; the objects a Realm hands out are the stored objects
// themselves (managed), so edits to them inside a write transaction change the store. A deleted object,
// or one whose Realm is closed, is no longer valid.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RealmObject {

    transient RealmStore realmStore;
    transient volatile boolean realmDeleted;
    private transient List<Listener> realmListeners;

    private static final class Listener {
        final RealmChangeListener<RealmObject> listener;
        final Realm realm;
        final Handler handler;

        Listener(RealmChangeListener<RealmObject> listener, Realm realm, Handler handler) {
            this.listener = listener;
            this.realm = realm;
            this.handler = handler;
        }
    }

    public RealmObject() {
        RealmSchema.register(getClass());
    }

    public final boolean isValid() {
        if (realmStore == null) {
            return true;
        }
        Realm realm = getRealm();
        return !realmDeleted && realm != null && !realm.isClosed();
    }

    public final boolean isManaged() {
        return realmStore != null;
    }

    /** Objects are never loaded asynchronously here. */
    public final boolean isLoaded() {
        return true;
    }

    /** The open Realm of this thread holding the object (else another open one), or null if unmanaged. */
    public final Realm getRealm() {
        return realmStore == null ? null : realmStore.realm();
    }

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realmDeleted) {
            throw new IllegalStateException("The object has already been deleted.");
        }
        realmStore.delete(this);
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        if (realmStore == null) {
            throw new IllegalArgumentException("Only managed objects can have change listeners.");
        }
        if (!isValid()) {
            throw new IllegalStateException("The object is deleted or its Realm is closed.");
        }
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Change listeners can only be added on a thread with a Looper.");
        }
        synchronized (this) {
            if (realmListeners == null) {
                realmListeners = new CopyOnWriteArrayList<>();
            }
        }
        realmListeners.add(new Listener((RealmChangeListener<RealmObject>) listener, getRealm(), new Handler(looper)));
        realmStore.observe(this);
    }

    public final <E extends RealmObject> void removeChangeListener(RealmChangeListener<E> listener) {
        if (realmStore == null) {
            throw new IllegalArgumentException("Only managed objects can have change listeners.");
        }
        if (realmListeners != null) {
            realmListeners.removeIf(entry -> entry.listener == listener);
            if (realmListeners.isEmpty()) {
                realmStore.unobserve(this);
            }
        }
    }

    /** Calls each listener on its Looper, unless it was removed or its Realm closed in the meantime. */
    void notifyListeners() {
        if (realmListeners == null) {
            return;
        }
        for (Listener entry : realmListeners) {
            entry.handler.post(() -> {
                if (!entry.realm.isClosed() && realmListeners.contains(entry)) {
                    entry.listener.onChange(this);
                }
            });
        }
    }
}
