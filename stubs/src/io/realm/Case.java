// Stand-in for Realm's io.realm.Case (in-memory, for running on the JVM): whether string comparisons in
// queries heed letter case.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
