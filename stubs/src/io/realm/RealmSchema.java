// Stand-in for Realm's io.realm.RealmSchema (in-memory, for running on the JVM): looks up model classes
// by their simple name. The schema is the classes the configuration's modules list, or, when they list
// none, every model class this process has used.
package io.realm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RealmSchema {

    private static final Map<String, Class<? extends RealmObject>> KNOWN = new ConcurrentHashMap<>();

    private final RealmConfiguration configuration;

    RealmSchema(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    static void register(Class<? extends RealmObject> type) {
        KNOWN.putIfAbsent(type.getSimpleName(), type);
    }

    /** The schema of the model class of that simple name, or null if it is not in this schema. */
    public RealmObjectSchema get(String className) {
        if (configuration.modelClasses.isEmpty()) {
            Class<?> type = KNOWN.get(className);
            return type == null ? null : new RealmObjectSchema(type);
        }
        for (Class<?> type : configuration.modelClasses) {
            if (type.getSimpleName().equals(className)) {
                return new RealmObjectSchema(type);
            }
        }
        return null;
    }
}
