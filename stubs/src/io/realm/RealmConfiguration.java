// Stand-in for Realm's io.realm.RealmConfiguration (in-memory, for running on the JVM): names the store a
// Realm opens. The name is the key: every configuration of one name shares one store. The encryption key
// is checked like Realm does (64 bytes) but not used; migration settings are accepted and have no effect.
package io.realm;

import io.realm.annotations.RealmModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RealmConfiguration {

    final String name;
    final boolean inMemory;
    final List<Class<?>> modelClasses;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        inMemory = builder.inMemory;
        modelClasses = builder.modelClasses;
    }

    public static class Builder {

        private String name = "default.realm";
        private boolean inMemory;
        private final List<Class<?>> modelClasses = new ArrayList<>();

        public Builder() {
            Realm.checkInitialized();
        }

        public Builder name(String filename) {
            name = filename;
            return this;
        }

        public Builder inMemory() {
            inMemory = true;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null || key.length != 64) {
                throw new IllegalArgumentException("The encryption key must be 64 bytes, not "
                        + (key == null ? "null" : key.length + " bytes"));
            }
            return this;
        }

        /** The classes the modules' @RealmModule lists make up the schema; none listed means all models. */
        public Builder modules(Object baseModule, Object... additionalModules) {
            List<Object> modules = new ArrayList<>();
            modules.add(baseModule);
            modules.addAll(Arrays.asList(additionalModules));
            for (Object module : modules) {
                RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
                if (annotation == null) {
                    throw new IllegalArgumentException(module.getClass() + " is not a @RealmModule");
                }
                modelClasses.addAll(Arrays.asList(annotation.classes()));
            }
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
