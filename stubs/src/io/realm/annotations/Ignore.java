// Stand-in for Realm's io.realm.annotations.Ignore (in-memory, for running on the JVM): marks a field that
// is not stored: copies into and out of the Realm leave it at the model's default.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
