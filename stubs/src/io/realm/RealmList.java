// Stand-in for Realm's io.realm.RealmList (in-memory, for running on the JVM): a mutable list held by
// model fields. Unmanaged it is a plain list. Managed (a stored object's list) it may only change inside a
// write transaction, and objects added to it are stored like copyToRealmOrUpdate does.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.RandomAccess;

public class RealmList<E> extends AbstractList<E> implements RandomAccess {

    transient RealmStore store;
    private final ArrayList<E> items = new ArrayList<>();

    public RealmList() {
    }

    public boolean isManaged() {
        return store != null;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, stored(element));
    }

    @Override
    public void add(int index, E element) {
        items.add(index, stored(element));
        modCount++;
    }

    @Override
    public E remove(int index) {
        if (store != null) {
            store.checkWrite();
        }
        modCount++;
        return items.remove(index);
    }

    @SuppressWarnings("unchecked")
    private E stored(E element) {
        if (store == null) {
            return element;
        }
        store.checkWrite();
        return element instanceof RealmObject
                ? (E) store.copyIn((RealmObject) element, true, new IdentityHashMap<>())
                : element;
    }

    /** Replaces the contents as the store does, without the checks of a managed list. */
    @SuppressWarnings("unchecked")
    void setInternal(List<?> contents) {
        items.clear();
        items.addAll((List<E>) contents);
        modCount++;
    }
}
