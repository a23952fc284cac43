// Stand-in for Realm's io.realm.Sort (in-memory, for running on the JVM): the order of a sorted query.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
