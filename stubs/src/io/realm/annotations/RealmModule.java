// Stand-in for Realm's io.realm.annotations.RealmModule (in-memory, for running on the JVM): names the
// model classes of a schema. With no classes listed, every model class belongs to it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
    boolean library() default false;

    boolean allClasses() default false;

    Class<?>[] classes() default {};
}
