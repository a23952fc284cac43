// Stand-in for Realm's io.realm.RealmQuery (in-memory, for running on the JVM): conditions on the stored
// objects of one model class, joined by AND, with or() starting an alternative (AND binds tighter). Field
// names may be paths through links ("user.id"); through a RealmList a condition holds if it holds for any
// element. Numbers compare by value whatever their Java type. Sorting puts null first in ascending order
// and orders strings alphabetically, ignoring case first.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> type;
    private final ModelInfo info;
    private final Predicate<Object> within;
    private final List<List<Predicate<Object>>> alternatives = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> type, Predicate<Object> within) {
        this.realm = realm;
        this.type = type;
        this.info = ModelInfo.of(type);
        this.within = within;
        alternatives.add(new ArrayList<>());
    }

    public Realm getRealm() {
        return realm;
    }

    // Conditions

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return condition(fieldName, v -> same(v, value, casing));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return notEqualTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value, Case casing) {
        return condition(fieldName, v -> !same(v, value, casing));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return condition(fieldName, v -> !same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return condition(fieldName, v -> !same(v, value, Case.SENSITIVE));
    }

    /** An empty array matches nothing. */
    public RealmQuery<E> in(String fieldName, String[] values) {
        return in(fieldName, (Object[]) values);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return in(fieldName, (Object[]) values);
    }

    private RealmQuery<E> in(String fieldName, Object[] values) {
        return condition(fieldName, v -> {
            for (Object value : values) {
                if (same(v, value, Case.SENSITIVE)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return condition(fieldName, v -> v != null && ((String) v).contains(value));
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return condition(fieldName, v -> v != null && compare(v, value) >= 0);
    }

    public RealmQuery<E> or() {
        alternatives.add(new ArrayList<>());
        return this;
    }

    private RealmQuery<E> condition(String fieldName, Predicate<Object> test) {
        Field[] path = info.path(fieldName);
        alternatives.get(alternatives.size() - 1).add(object -> {
            List<Object> values = new ArrayList<>();
            ModelInfo.collect(object, path, 0, values);
            for (Object value : values) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        });
        return this;
    }

    // Sorting

    public RealmQuery<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        Comparator<Object> order = null;
        for (int i = 0; i < fieldNames.length; i++) {
            Field[] path = info.path(fieldNames[i]);
            // A path through a RealmList sorts here by its first element, or as null when the list
            // is empty. Realm refuses to sort on a field reached through a list.
            Comparator<Object> byField = (a, b) -> compare(first(a, path), first(b, path));
            byField = sortOrders[i] == Sort.DESCENDING ? byField.reversed() : byField;
            order = order == null ? byField : order.thenComparing(byField);
        }
        this.order = order;
        return this;
    }

    private static Object first(Object object, Field[] path) {
        List<Object> values = new ArrayList<>();
        ModelInfo.collect(object, path, 0, values);
        return values.isEmpty() ? null : values.get(0);
    }

    // Running

    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(realm, copy(), false);
    }

    /** Loads on this thread's Looper; on a thread without one it loads at once. */
    public RealmResults<E> findAllAsync() {
        // Realm itself throws IllegalStateException for an asynchronous query on a thread without
        // a Looper. The stub does not.
        realm.checkOpen();
        return new RealmResults<>(realm, copy(), true);
    }

    public E findFirst() {
        realm.checkOpen();
        List<E> found = evaluate();
        return found.isEmpty() ? null : found.get(0);
    }

    List<E> evaluate() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.store.rows(type)) {
            if (matches(object)) {
                found.add(type.cast(object));
            }
        }
        if (order != null) {
            found.sort(order);
        }
        return found;
    }

    private boolean matches(Object object) {
        if (within != null && !within.test(object)) {
            return false;
        }
        for (List<Predicate<Object>> conditions : alternatives) {
            if (conditions.stream().allMatch(condition -> condition.test(object))) {
                return true;
            }
        }
        return false;
    }

    /** A query over the objects this one matches, for RealmResults.where(). */
    RealmQuery<E> within() {
        return new RealmQuery<>(realm, type, this::matches);
    }

    /** Results keep their own copy, so later conditions on this query don't change them. */
    private RealmQuery<E> copy() {
        RealmQuery<E> copy = new RealmQuery<>(realm, type, within);
        copy.alternatives.clear();
        for (List<Predicate<Object>> conditions : alternatives) {
            copy.alternatives.add(new ArrayList<>(conditions));
        }
        copy.order = order;
        return copy;
    }

    // Values

    private static boolean same(Object a, Object b, Case casing) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        if (casing == Case.INSENSITIVE && a instanceof String) {
            return ((String) a).equalsIgnoreCase((String) b);
        }
        return a.equals(b);
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof String && b instanceof String) {
            int c = ((String) a).compareToIgnoreCase((String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
