// Stand-in for Realm's io.realm.Realm (in-memory, for running on the JVM): a thread's handle on the store
// of a configuration name. getInstance returns the same instance again on the same thread, counting the
// calls, and close() only closes it when every getInstance has been closed. All instances of one name, on
// every thread, share one store; an in-memory store is emptied when its last instance closes, a named one
// lasts until deleteRealm. Writes need a write transaction, one at a time per store (beginTransaction
// waits for the running one). A commit updates live results and calls listeners; a cancel undoes the
// transaction's changes.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm implements Closeable {

    private static volatile boolean initialized;
    private static final ThreadLocal<Map<String, Realm>> INSTANCES = ThreadLocal.withInitial(HashMap::new);
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Realm async transactions");
        thread.setDaemon(true);
        return thread;
    });

    public interface Transaction {
        void execute(Realm realm);

        interface OnError {
            void onError(Throwable error);
        }
    }

    final RealmConfiguration configuration;
    final RealmStore store;
    // On this instance's thread: asynchronous results that have not loaded yet.
    final List<RealmResults<?>> pendingAsync = new ArrayList<>();
    final Thread thread = Thread.currentThread();
    private int references;
    private volatile boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.open(this);
    }

    public static void init(Context context) {
        initialized = true;
    }

    static void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Map<String, Realm> instances = INSTANCES.get();
        Realm realm = instances.get(configuration.name);
        if (realm == null) {
            realm = new Realm(configuration);
            instances.put(configuration.name, realm);
        }
        realm.references++;
        return realm;
    }

    /** Empties the store of this name; fails while an instance of it is open. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        RealmStore.delete(configuration);
        return true;
    }

    @Override
    public void close() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread: an instance can only be closed on"
                    + " the thread that opened it.");
        }
        if (closed || --references > 0) {
            return;
        }
        if (isInTransaction()) {
            cancelTransaction();
        }
        closed = true;
        INSTANCES.get().remove(configuration.name);
        store.close(this);
    }

    public boolean isClosed() {
        return closed;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public RealmSchema getSchema() {
        checkOpen();
        return new RealmSchema(configuration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, null);
    }

    // Transactions

    public boolean isInTransaction() {
        return !closed && store.isWriter();
    }

    public void beginTransaction() {
        checkOpen();
        if (store.isWriter()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.begin();
    }

    public void commitTransaction() {
        checkInTransaction();
        Set<RealmObject> touched = store.commit();
        if (touched != null) {
            store.notifyCommit(touched);
        }
    }

    public void cancelTransaction() {
        checkInTransaction();
        store.rollback();
    }

    private void checkInTransaction() {
        checkOpen();
        if (!store.isWriter()) {
            throw new IllegalStateException("Not in a write transaction.");
        }
    }

    /** Runs transaction in a write transaction and commits it; if it throws, cancels and rethrows. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        if (isInTransaction()) {
            commitTransaction();
        }
    }

    /**
     * Runs transaction on a background thread, in an instance of its own of this configuration. If it
     * throws, the transaction is cancelled and onError gets the error on this thread's Looper.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnError onError) {
        checkOpen();
        Looper looper = Looper.myLooper();
        ASYNC.execute(() -> {
            Realm realm = getInstance(configuration);
            try {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
                if (looper != null) {
                    new Handler(looper).post(() -> onError.onError(e));
                } else {
                    onError.onError(e);
                }
            } finally {
                realm.close();
            }
        });
    }

    // Copies in and out

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        store.checkWrite();
        return (E) store.copyIn(object, false, new IdentityHashMap<>());
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        return copyIn(objects, false);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        store.checkWrite();
        checkPrimaryKey(object);
        return (E) store.copyIn(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        return copyIn(objects, true);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> List<E> copyIn(Iterable<E> objects, boolean update) {
        checkOpen();
        store.checkWrite();
        Map<RealmObject, RealmObject> done = new IdentityHashMap<>();
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            if (update) {
                checkPrimaryKey(object);
            }
            stored.add((E) store.copyIn(object, update, done));
        }
        return stored;
    }

    private static void checkPrimaryKey(RealmObject object) {
        if (ModelInfo.of(object.getClass()).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
    }

    /** A detached deep copy: its links and lists are detached copies too. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkOpen();
        checkValid(realmObject);
        return (E) detach(realmObject, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        Map<RealmObject, RealmObject> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            checkValid(object);
            copies.add((E) detach(object, done));
        }
        return copies;
    }

    private static void checkValid(RealmObject object) {
        if (!object.isManaged() || !object.isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    @SuppressWarnings("unchecked")
    private static RealmObject detach(RealmObject object, Map<RealmObject, RealmObject> done) {
        RealmObject copy = done.get(object);
        if (copy != null) {
            return copy;
        }
        ModelInfo info = ModelInfo.of(object.getClass());
        copy = info.newInstance();
        done.put(object, copy);
        for (Field field : info.fields) {
            Object value = ModelInfo.get(object, field);
            if (value instanceof RealmObject) {
                value = detach((RealmObject) value, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<Object>) value) {
                    list.add(element instanceof RealmObject ? detach((RealmObject) element, done) : element);
                }
                value = list;
            } else {
                value = ModelInfo.copyValue(value);
            }
            ModelInfo.set(copy, field, value);
        }
        return copy;
    }

    public void deleteAll() {
        checkOpen();
        store.deleteAll();
    }
}
