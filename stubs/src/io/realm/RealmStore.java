// Part of the in-memory stand-in for Realm (for running on the JVM), no Realm class of its own: the data of
// one Realm name, shared by every Realm instance of that name on every thread. The stored objects are the
// managed objects handed out. A write transaction holds the store's write lock; the writer's thread sees
// its own changes at once, the other threads see the rows as of the last commit. Field values as of the
// last commit are kept per object, so a commit can tell what changed and a cancel can undo it.
package io.realm;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private final String name;
    private final boolean inMemory;
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private Map<Class<?>, List<RealmObject>> committed = new HashMap<>();
    private final Map<RealmObject, Object[]> saved = new IdentityHashMap<>();
    private final Set<RealmObject> written = identitySet();
    private final ReentrantLock writeLock = new ReentrantLock();
    private volatile Thread writer;
    private final List<Realm> open = new ArrayList<>();
    private final List<WeakReference<RealmResults<?>>> results = new ArrayList<>();
    private final Set<RealmObject> observed = identitySet();

    private RealmStore(String name, boolean inMemory) {
        this.name = name;
        this.inMemory = inMemory;
    }

    static <T> Set<T> identitySet() {
        return Collections.newSetFromMap(new IdentityHashMap<>());
    }

    // Instances

    static RealmStore open(Realm realm) {
        synchronized (STORES) {
            RealmConfiguration configuration = realm.configuration;
            RealmStore store = STORES.computeIfAbsent(configuration.name,
                    name -> new RealmStore(name, configuration.inMemory));
            synchronized (store) {
                store.open.add(realm);
            }
            return store;
        }
    }

    /** An in-memory store loses its data when its last instance closes. */
    void close(Realm realm) {
        synchronized (STORES) {
            synchronized (this) {
                open.remove(realm);
                if (!open.isEmpty() || !inMemory) {
                    return;
                }
            }
            discard();
        }
    }

    static void delete(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.name);
            if (store == null) {
                return;
            }
            synchronized (store) {
                if (!store.open.isEmpty()) {
                    throw new IllegalStateException("Cannot delete the Realm '" + configuration.name
                            + "' while instances of it are open.");
                }
            }
            store.discard();
        }
    }

    private synchronized void discard() {
        STORES.remove(name);
        for (List<RealmObject> rows : tables.values()) {
            for (RealmObject object : rows) {
                object.realmDeleted = true;
            }
        }
        for (RealmObject object : saved.keySet()) {
            object.realmDeleted = true;
        }
    }

    /** The open instance of this thread, else any open one: the Realm a managed object belongs to. */
    synchronized Realm realm() {
        for (Realm realm : open) {
            if (realm.thread == Thread.currentThread()) {
                return realm;
            }
        }
        return open.isEmpty() ? null : open.get(0);
    }

    // Reading

    synchronized List<RealmObject> rows(Class<?> type) {
        // Threads other than the writer see each commit as soon as it ends. In Realm, an instance
        // on a thread without a Looper keeps its older version until it refreshes or begins a
        // write.
        List<RealmObject> rows = (isWriter() ? tables : committed).get(type);
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
    }

    synchronized void track(RealmResults<?> live) {
        results.add(new WeakReference<>(live));
    }

    synchronized void observe(RealmObject object) {
        observed.add(object);
    }

    synchronized void unobserve(RealmObject object) {
        observed.remove(object);
    }

    // Writing

    boolean isWriter() {
        return writer == Thread.currentThread();
    }

    void checkWrite() {
        if (!isWriter()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    void begin() {
        writeLock.lock();
        writer = Thread.currentThread();
    }

    /**
     * Stores src, with every object it links to, and returns the stored object. Objects with a primary key
     * replace the stored object with the same key when update is set (and fail otherwise); objects without
     * one are added as new objects. done maps the sources already stored by this call.
     */
    @SuppressWarnings("unchecked")
    synchronized RealmObject copyIn(RealmObject src, boolean update, Map<RealmObject, RealmObject> done) {
        checkWrite();
        if (src.realmStore == this) {
            if (src.realmDeleted) {
                throw new IllegalArgumentException("Only valid objects can be copied into a Realm.");
            }
            return src;
        }
        RealmObject target = done.get(src);
        if (target != null) {
            return target;
        }
        ModelInfo info = ModelInfo.of(src.getClass());
        if (info.primaryKey != null) {
            target = find(info, ModelInfo.get(src, info.primaryKey));
            if (target != null && !update) {
                // For a duplicate primary key, Realm throws RealmPrimaryKeyConstraintException
                // rather than IllegalArgumentException.
                throw new IllegalArgumentException("Primary key value already exists: "
                        + ModelInfo.get(src, info.primaryKey) + " (" + info.type.getSimpleName() + ")");
            }
        }
        if (target == null) {
            target = info.newInstance();
            target.realmStore = this;
            tables.computeIfAbsent(info.type, type -> new ArrayList<>()).add(target);
        } else {
            written.add(target);
        }
        done.put(src, target);
        for (Field field : info.fields) {
            Object value = ModelInfo.get(src, field);
            if (value instanceof RealmObject) {
                value = copyIn((RealmObject) value, update, done);
            } else if (RealmList.class.isAssignableFrom(field.getType())) {
                RealmList<Object> list = (RealmList<Object>) ModelInfo.get(target, field);
                if (list == null || list.store != this) {
                    list = new RealmList<>();
                    list.store = this;
                }
                List<Object> items = new ArrayList<>();
                if (value != null) {
                    for (Object element : (List<Object>) value) {
                        items.add(element instanceof RealmObject ? copyIn((RealmObject) element, update, done) : element);
                    }
                }
                list.setInternal(items);
                value = list;
            } else {
                value = ModelInfo.copyValue(value);
            }
            ModelInfo.set(target, field, value);
        }
        return target;
    }

    private RealmObject find(ModelInfo info, Object key) {
        List<RealmObject> rows = tables.get(info.type);
        if (rows != null) {
            for (RealmObject row : rows) {
                if (Objects.equals(ModelInfo.get(row, info.primaryKey), key)) {
                    return row;
                }
            }
        }
        return null;
    }

    synchronized void delete(RealmObject object) {
        checkWrite();
        List<RealmObject> rows = tables.get(object.getClass());
        if (rows != null) {
            rows.removeIf(row -> row == object);
        }
        object.realmDeleted = true;
    }

    synchronized void deleteAll() {
        checkWrite();
        for (List<RealmObject> rows : tables.values()) {
            for (RealmObject object : rows) {
                object.realmDeleted = true;
            }
        }
        tables.clear();
    }

    /** Ends the transaction, keeping its changes; returns the objects it changed, or null if none. */
    Set<RealmObject> commit() {
        Set<RealmObject> touched = identitySet();
        boolean deleted;
        try {
            synchronized (this) {
                List<RealmObject> all = new ArrayList<>();
                for (List<RealmObject> rows : tables.values()) {
                    all.addAll(rows);
                }
                for (RealmObject object : all) {
                    storeLinks(object);
                }
                Set<RealmObject> alive = identitySet();
                for (List<RealmObject> rows : tables.values()) {
                    for (RealmObject object : rows) {
                        alive.add(object);
                        Object[] before = saved.put(object, snapshot(object));
                        if (before == null || written.contains(object) || !same(before, saved.get(object))) {
                            touched.add(object);
                        }
                    }
                }
                deleted = saved.keySet().retainAll(alive);
                written.clear();
                committed = new HashMap<>();
                for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                    committed.put(table.getKey(), Collections.unmodifiableList(new ArrayList<>(table.getValue())));
                }
            }
        } finally {
            release();
        }
        return touched.isEmpty() && !deleted ? null : touched;
    }

    /**
     * Like Realm on assignment: unmanaged objects put into a stored object's links or lists are stored
     * too, links to deleted objects become null and deleted objects leave lists.
     */
    @SuppressWarnings("unchecked")
    private void storeLinks(RealmObject object) {
        Object[] before = saved.get(object);
        List<Field> fields = ModelInfo.of(object.getClass()).fields;
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            Object value = ModelInfo.get(object, field);
            // Realm copies an unmanaged object in as soon as it is assigned to a managed link, so
            // the field reads as managed at once, and it clears links to an object when that
            // object is deleted. This stub does both only here at commit, so until then the field
            // still holds the unmanaged or deleted object, and queries in the transaction do not
            // find the new one.
            if (value instanceof RealmObject) {
                RealmObject link = (RealmObject) value;
                if (link.realmStore == this && link.realmDeleted) {
                    ModelInfo.set(object, field, null);
                } else if (link.realmStore != this) {
                    ModelInfo.set(object, field, copyIn(link, true, new IdentityHashMap<>()));
                }
            } else if (RealmList.class.isAssignableFrom(field.getType())) {
                // A list assigned to the field has its elements put into the object's own list.
                RealmList<Object> list = (RealmList<Object>) value;
                RealmList<Object> own = before != null && before[i] instanceof ListState ? ((ListState) before[i]).list
                        : list != null && list.store == this ? list : new RealmList<>();
                if (own != list) {
                    own.store = this;
                    own.setInternal(list == null ? Collections.emptyList() : new ArrayList<>(list));
                    ModelInfo.set(object, field, own);
                    list = own;
                }
                // Realm likewise stores unmanaged elements when they are added to a managed list
                // and drops deleted ones at once. Here, that happens only at commit.
                List<Object> items = new ArrayList<>();
                boolean edited = false;
                for (Object element : list) {
                    if (!(element instanceof RealmObject)) {
                        items.add(element);
                    } else if (((RealmObject) element).realmStore != this) {
                        items.add(copyIn((RealmObject) element, true, new IdentityHashMap<>()));
                        edited = true;
                    } else if (!((RealmObject) element).realmDeleted) {
                        items.add(element);
                    } else {
                        edited = true;
                    }
                }
                if (edited) {
                    list.setInternal(items);
                }
            }
        }
    }

    /** Ends the transaction, undoing its changes. */
    void rollback() {
        try {
            synchronized (this) {
                for (List<RealmObject> rows : tables.values()) {
                    for (RealmObject object : rows) {
                        if (!saved.containsKey(object)) {
                            object.realmDeleted = true;
                        }
                    }
                }
                for (Map.Entry<RealmObject, Object[]> entry : saved.entrySet()) {
                    restore(entry.getKey(), entry.getValue());
                }
                tables.clear();
                for (Map.Entry<Class<?>, List<RealmObject>> table : committed.entrySet()) {
                    tables.put(table.getKey(), new ArrayList<>(table.getValue()));
                }
                written.clear();
            }
        } finally {
            release();
        }
    }

    private void release() {
        writer = null;
        writeLock.unlock();
    }

    // Field values as of the last commit

    private static final class ListState {
        final RealmList<Object> list;
        final List<Object> items;

        ListState(RealmList<Object> list) {
            this.list = list;
            this.items = new ArrayList<>(list);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object[] snapshot(RealmObject object) {
        List<Field> fields = ModelInfo.of(object.getClass()).fields;
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            Object value = ModelInfo.get(object, fields.get(i));
            values[i] = value instanceof RealmList ? new ListState((RealmList<Object>) value) : ModelInfo.copyValue(value);
        }
        return values;
    }

    private static void restore(RealmObject object, Object[] values) {
        List<Field> fields = ModelInfo.of(object.getClass()).fields;
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value instanceof ListState) {
                ((ListState) value).list.setInternal(((ListState) value).items);
                value = ((ListState) value).list;
            }
            ModelInfo.set(object, fields.get(i), ModelInfo.copyValue(value));
        }
        object.realmDeleted = false;
    }

    private static boolean same(Object[] before, Object[] now) {
        for (int i = 0; i < before.length; i++) {
            Object a = before[i];
            Object b = now[i];
            if (a instanceof ListState && b instanceof ListState) {
                ListState x = (ListState) a;
                ListState y = (ListState) b;
                if (x.list != y.list || !sameElements(x.items, y.items)) {
                    return false;
                }
            } else if (a instanceof RealmObject || b instanceof RealmObject) {
                if (a != b) {
                    return false;
                }
            } else if (!Objects.deepEquals(a, b)) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameElements(List<Object> a, List<Object> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            Object x = a.get(i);
            if (x instanceof RealmObject ? x != b.get(i) : !Objects.equals(x, b.get(i))) {
                return false;
            }
        }
        return true;
    }

    // Notifications

    /** After a commit: live results update and notify, observed objects that changed notify. */
    void notifyCommit(Set<RealmObject> touched) {
        List<RealmResults<?>> live = new ArrayList<>();
        List<RealmObject> watched;
        synchronized (this) {
            for (Iterator<WeakReference<RealmResults<?>>> it = results.iterator(); it.hasNext(); ) {
                RealmResults<?> result = it.next().get();
                if (result == null || !result.isValid()) {
                    it.remove();
                } else {
                    live.add(result);
                }
            }
            watched = new ArrayList<>(observed);
        }
        for (RealmResults<?> result : live) {
            result.storeChanged(touched);
        }
        for (RealmObject object : watched) {
            if (object.realmDeleted) {
                unobserve(object);
                object.notifyListeners();
            } else if (changed(object, touched)) {
                object.notifyListeners();
            }
        }
    }

    /** Whether the commit changed object or an object it links to, directly or further on. */
    static boolean changed(Object object, Set<RealmObject> touched) {
        return changed(object, touched, identitySet());
    }

    private static boolean changed(Object object, Set<RealmObject> touched, Set<Object> seen) {
        if (!(object instanceof RealmObject) || !seen.add(object)) {
            return false;
        }
        if (touched.contains(object)) {
            return true;
        }
        for (Field field : ModelInfo.of(object.getClass()).fields) {
            Object value = ModelInfo.get(object, field);
            if (value instanceof RealmList) {
                for (Object element : (RealmList<?>) value) {
                    if (changed(element, touched, seen)) {
                        return true;
                    }
                }
            } else if (changed(value, touched, seen)) {
                return true;
            }
        }
        return false;
    }
}
