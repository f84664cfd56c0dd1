/*
 * Stand-in for Realm Java (which runs only on Android's native library): an in-memory store of
 * RealmObjects by class, kept for the life of the process, where an object whose @PrimaryKey field
 * equals a stored one's replaces it.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class Realm {

    private static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();

    private Realm() {
    }

    public static void init(Context context) {
        synchronized (STORE) {
            // Empties the store, unlike Realm, whose init keeps data already stored.
            STORE.clear();
        }
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /**
     * This is a no-op here, so writes work outside a transaction; Realm throws
     * IllegalStateException for a write outside one.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void close() {
    }

    public <E extends RealmObject> void copyToRealmOrUpdate(Iterable<E> objects) {
        synchronized (STORE) {
            for (E object : objects) {
                List<RealmObject> stored = table(object.getClass());
                Field key = primaryKey(object.getClass());
                int index = -1;
                // A class without a @PrimaryKey field is just appended here, whereas Realm rejects
                // it with IllegalArgumentException.
                for (int i = 0; key != null && i < stored.size(); i++) {
                    if (Objects.equals(value(key, stored.get(i)), value(key, object))) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    stored.set(index, object);
                } else {
                    stored.add(object);
                }
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    static List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> stored = STORE.get(clazz);
        if (stored == null) {
            stored = new ArrayList<>();
            STORE.put(clazz, stored);
        }
        return stored;
    }

    static Object lock() {
        return STORE;
    }

    static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field field(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("No field " + name + " in " + clazz.getName());
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }
}
