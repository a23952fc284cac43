// Stand-in for Realm's io.realm.RealmObjectSchema (in-memory, for running on the JVM): the schema of one
// model class, read from its annotations.
package io.realm;

import java.lang.reflect.Field;

public class RealmObjectSchema {

    private final Class<?> type;

    RealmObjectSchema(Class<?> type) {
        this.type = type;
    }

    /** The name of the @PrimaryKey field; fails like Realm when the class has none. */
    public String getPrimaryKey() {
        Field key = ModelInfo.of(type).primaryKey;
        if (key == null) {
            throw new IllegalStateException(type.getSimpleName() + " does not have a primary key.");
        }
        return key.getName();
    }
}
