// Stand-in for Realm's io.realm.RealmResults (in-memory, for running on the JVM): the live, read-only
// result of a query. After each commit on its Realm it re-runs the query: at once on the committing
// thread and on threads without a Looper, otherwise on its own Looper. Listeners are called on the
// Looper, only when the results changed, with the change set since their last call. Asynchronous results
// start empty and unloaded, and load on their Looper after the tasks already posted there, then call the
// listeners once; as in Realm, the asynchronous results pending on a Realm all load together, before
// any of their listeners is called.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private final Thread owner = Thread.currentThread();
    private final Handler handler;
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private volatile List<E> items = Collections.emptyList();
    private volatile boolean loaded;
    // On the owner's Looper: the results as the listeners last saw them while a notification is due.
    private List<E> notified;
    private final Set<RealmObject> pendingTouched = RealmStore.identitySet();
    private boolean deliveryPosted;

    RealmResults(Realm realm, RealmQuery<E> query, boolean async) {
        this.realm = realm;
        this.query = query;
        Looper looper = Looper.myLooper();
        handler = looper == null ? null : new Handler(looper);
        if (async && handler != null) {
            realm.pendingAsync.add(this);
            handler.post(() -> handler.post(this::loadAsync));
        } else {
            items = query.evaluate();
            loaded = true;
        }
        realm.store.track(this);
    }

    private void loadAsync() {
        if (loaded || realm.isClosed()) {
            return;
        }
        List<RealmResults<?>> due = new ArrayList<>(realm.pendingAsync);
        realm.pendingAsync.clear();
        for (RealmResults<?> results : due) {
            results.load();
        }
        for (RealmResults<?> results : due) {
            results.deliver(OrderedCollectionChangeSet.loaded(results.items.size()));
        }
    }

    private void load() {
        items = query.evaluate();
        loaded = true;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Iterates the results as they are when the iteration starts. */
    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(items).iterator();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isValid() {
        return !realm.isClosed();
    }

    public boolean isManaged() {
        return true;
    }

    public Realm getRealm() {
        return realm;
    }

    /** A query over these results only. */
    public RealmQuery<E> where() {
        return query.within();
    }

    public boolean deleteAllFromRealm() {
        realm.store.checkWrite();
        boolean deleted = false;
        for (E object : items) {
            if (!((RealmObject) object).realmDeleted) {
                ((RealmObject) object).deleteFromRealm();
                deleted = true;
            }
        }
        return deleted;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        addListener(listener);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        addListener(listener);
    }

    private void addListener(Object listener) {
        if (handler == null) {
            throw new IllegalStateException("Change listeners can only be added on a thread with a Looper.");
        }
        listeners.add(listener);
    }

    /**
     * After a commit. Without a Looper the results just re-run. On their own thread they re-run at once and
     * notify later, one call for all the commits made until then; from another thread, re-running and
     * notifying happen together on their Looper.
     */
    void storeChanged(Set<RealmObject> touched) {
        if (handler == null) {
            items = query.evaluate();
        } else if (Thread.currentThread() == owner) {
            update(touched);
            if (!deliveryPosted) {
                deliveryPosted = true;
                handler.post(this::deliverPending);
            }
        } else {
            handler.post(() -> {
                update(touched);
                deliverPending();
            });
        }
    }

    private void update(Set<RealmObject> touched) {
        if (!loaded || realm.isClosed()) {
            return;
        }
        if (notified == null) {
            notified = items;
        }
        pendingTouched.addAll(touched);
        items = query.evaluate();
    }

    private void deliverPending() {
        deliveryPosted = false;
        if (notified == null) {
            return;
        }
        OrderedCollectionChangeSet changes = OrderedCollectionChangeSet.between(notified, items, pendingTouched);
        notified = null;
        pendingTouched.clear();
        if (changes != null) {
            deliver(changes);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(OrderedCollectionChangeSet changes) {
        if (realm.isClosed()) {
            return;
        }
        for (Object listener : listeners) {
            if (listener instanceof RealmChangeListener) {
                ((RealmChangeListener<RealmResults<E>>) listener).onChange(this);
            } else {
                ((OrderedRealmCollectionChangeListener<RealmResults<E>>) listener).onChange(this, changes);
            }
        }
    }
}
