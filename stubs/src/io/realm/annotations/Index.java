// Stand-in for Realm's io.realm.annotations.Index (in-memory, for running on the JVM): accepted for
// compatibility; the in-memory store scans and needs no index.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Index {
}
