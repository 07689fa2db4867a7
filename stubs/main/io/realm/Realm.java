// Stand-in for Realm's runtime: the served AAR needs a device's native library; one in-memory store for the app,
// only the members this app calls. Objects are kept as the instances given (no managed copies), by @PrimaryKey.
// An instance is bound to the thread that opened it, as Realm's are.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes go into the shared store at once rather than at commit, so other instances and threads
 * see them before commitTransaction, unlike Realm.
 */
public final class Realm implements Closeable {
    /** The store (and its lock): per model class, the objects by primary key value (or identity), in insertion order. */
    private static final Map<Class<?>, LinkedHashMap<Object, Object>> STORE = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static WeakReference<Context> application;
    /**
     * One flag for the whole app: here a beginTransaction on a second thread throws while another
     * is open, where Realm would block until that transaction ends.
     */
    private static boolean inTransaction;

    private boolean closed;
    private final Thread thread = Thread.currentThread();

    private Realm() {
    }

    /** Required before {@link #getDefaultInstance()}; a new Application (e.g. a new Robolectric test) starts an empty store. */
    public static void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        Context app = context.getApplicationContext();
        if (app == null) throw new IllegalStateException("Context.getApplicationContext() returns null.");
        synchronized (STORE) {
            if (application == null || application.get() != app) {
                // Realm keeps stored data across init calls; here a different Application empties
                // the store and drops any open transaction.
                STORE.clear();
                inTransaction = false;
                application = new WeakReference<>(app);
            }
        }
    }

    public static Realm getDefaultInstance() {
        synchronized (STORE) {
            if (application == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // A new instance on each call, where Realm hands back one reference-counted instance per
        // thread; closing this one leaves the thread's others open.
        return new Realm();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // No thread check here, unlike Realm, which throws when an instance is closed from a
        // thread other than its own.
        closed = true;
    }

    public void beginTransaction() {
        synchronized (STORE) {
            checkOpen();
            if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction.");
            inTransaction = true;
        }
    }

    public void commitTransaction() {
        synchronized (STORE) {
            checkOpen();
            if (!inTransaction) throw new IllegalStateException("Can't commit a non-existing write transaction");
            inTransaction = false;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Stores the object and the objects it holds; an existing primary key throws. */
    public void insert(RealmObject object) {
        write(object, false);
    }

    /** Stores the object and the objects it holds, replacing stored objects of the same primary key. */
    public void insertOrUpdate(RealmObject object) {
        write(object, true);
    }

    /** As {@link #insert}; returns the stored object, which is the given instance itself. */
    public <E extends RealmObject> E copyToRealm(E object) {
        write(object, false);
        return object;
    }

    public void deleteAll() {
        synchronized (STORE) {
            checkWrite();
            STORE.clear();
        }
    }

    void checkOpen() {
        if (thread != Thread.currentThread()) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    private void checkWrite() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private void write(RealmObject object, boolean update) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        synchronized (STORE) {
            checkWrite();
            store(object, update, Collections.newSetFromMap(new IdentityHashMap<>()));
        }
    }

    private static void store(Object object, boolean update, Set<Object> seen) {
        if (!seen.add(object)) return;
        Field pk = primaryKey(object.getClass());
        // Objects without a primary key are keyed by identity, so storing the same instance twice
        // keeps one entry, where Realm would add a second object.
        Object key = pk == null ? new Identity(object) : normalize(read(object, pk));
        LinkedHashMap<Object, Object> table = STORE.computeIfAbsent(object.getClass(), c -> new LinkedHashMap<>());
        Object old = table.get(key);
        if (old != null && old != object && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + key
                    + " (" + object.getClass().getSimpleName() + ")");
        }
        table.put(key, object);
        for (Field f : fields(object.getClass())) {
            Object value = read(object, f);
            if (value instanceof RealmObject) {
                store(value, update, seen);
            } else if (value instanceof RealmList) {
                for (Object element : (RealmList<?>) value) {
                    if (element instanceof RealmObject) store(element, update, seen);
                }
            }
        }
    }

    /** Snapshot of the stored objects of a class, in insertion order. */
    static List<Object> all(Class<?> clazz) {
        synchronized (STORE) {
            LinkedHashMap<Object, Object> table = STORE.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>(table.values());
        }
    }

    /** The non-static fields of a class and its superclasses. */
    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean integral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    private static Object normalize(Object value) {
        return integral(value) ? Long.valueOf(((Number) value).longValue()) : value;
    }

    private static final class Identity {
        private final Object object;

        Identity(Object object) {
            this.object = object;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Identity && ((Identity) other).object == object;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(object);
        }
    }
}
