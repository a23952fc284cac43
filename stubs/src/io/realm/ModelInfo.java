// Part of the in-memory stand-in for Realm (for running on the JVM), no Realm class of its own: what the
// stand-in knows about one model class, read by reflection. Stored fields are the instance fields declared
// between the model class and RealmObject that are neither static, transient nor @Ignore; a Kotlin `var x`
// is the private Java field `x`, so query field names are the Kotlin property names.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ModelInfo {

    private static final Map<Class<?>, ModelInfo> CACHE = new ConcurrentHashMap<>();

    final Class<?> type;
    final List<Field> fields = new ArrayList<>();
    final Field primaryKey;
    private final Map<String, Field> byName = new HashMap<>();
    private final Constructor<?> constructor;

    static ModelInfo of(Class<?> type) {
        return CACHE.computeIfAbsent(type, ModelInfo::new);
    }

    @SuppressWarnings("unchecked")
    private ModelInfo(Class<?> type) {
        this.type = type;
        RealmSchema.register((Class<? extends RealmObject>) type);
        Field key = null;
        for (Class<?> c = type; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
                byName.putIfAbsent(field.getName(), field);
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = field;
                }
            }
        }
        primaryKey = key;
        try {
            constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " needs a constructor without arguments", e);
        }
    }

    RealmObject newInstance() {
        try {
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields along a dotted path such as "user.id"; an unknown name fails as in Realm. */
    Field[] path(String path) {
        String[] names = path.split("\\.");
        Field[] chain = new Field[names.length];
        ModelInfo info = this;
        for (int i = 0; i < names.length; i++) {
            if (info == null) {
                throw new IllegalArgumentException("Invalid query: '" + names[i - 1] + "' in '" + path + "' is not a link");
            }
            Field field = info.byName.get(names[i]);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + names[i] + "' not found in class '"
                        + info.type.getSimpleName() + "'");
            }
            chain[i] = field;
            Class<?> target = linkTarget(field);
            info = target == null ? null : of(target);
        }
        return chain;
    }

    /** The model class a RealmObject or RealmList field links to, or null for a plain value. */
    private static Class<?> linkTarget(Field field) {
        if (RealmObject.class.isAssignableFrom(field.getType())) {
            return field.getType();
        }
        if (RealmList.class.isAssignableFrom(field.getType()) && field.getGenericType() instanceof ParameterizedType) {
            Type element = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            if (element instanceof Class && RealmObject.class.isAssignableFrom((Class<?>) element)) {
                return (Class<?>) element;
            }
        }
        return null;
    }

    /**
     * Adds the values found by following chain from object: a RealmList on the way gives the values of
     * every element, a null link gives null.
     */
    static void collect(Object object, Field[] chain, int index, List<Object> out) {
        Object value = get(object, chain[index]);
        if (index == chain.length - 1 || value == null) {
            out.add(value);
        } else if (value instanceof RealmList) {
            for (Object element : (RealmList<?>) value) {
                collect(element, chain, index + 1, out);
            }
        } else {
            collect(value, chain, index + 1, out);
        }
    }

    /** A stored copy of a plain value, so later edits of a mutable Date or array don't reach the store. */
    static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }
}
