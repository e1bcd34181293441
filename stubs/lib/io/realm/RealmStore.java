// Stands in for Realm's Java API (io.realm): Realm's native store and bytecode transformer cannot run
// under Robolectric, so this in-memory replacement keeps the app's records instead.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The records of one Realm, per model class, in memory. The stored objects are the managed ones:
 * saving copies an object (and the objects it links to) into the store, and queries read the
 * stored objects' fields by name. One thread at a time holds the write transaction.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    private final ReentrantLock writeLock = new ReentrantLock();
    private Map<Class<?>, List<Object>> tables = new HashMap<>();
    private Map<Class<?>, List<Object>> saved;
    private final Set<Object> managed = Collections.newSetFromMap(new IdentityHashMap<>());

    static RealmStore get(String name) {
        synchronized (STORES) {
            RealmStore store = STORES.get(name);
            if (store == null) {
                store = new RealmStore();
                STORES.put(name, store);
            }
            return store;
        }
    }

    static void forgetAll() {
        synchronized (STORES) {
            STORES.clear();
        }
    }

    /**
     * The store that holds this object, or null when it is not managed.
     */
    static RealmStore of(Object object) {
        synchronized (STORES) {
            for (RealmStore store : STORES.values()) {
                if (store.holds(object)) {
                    return store;
                }
            }
            return null;
        }
    }

    synchronized boolean holds(Object object) {
        return managed.contains(object);
    }

    // Transactions

    void begin() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
        synchronized (this) {
            saved = copy(tables);
        }
    }

    void commit() {
        end(false);
    }

    void cancel() {
        end(true);
    }

    private void end(boolean rollback) {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is not in a write transaction.");
        }
        synchronized (this) {
            if (rollback) {
                tables = saved;
                managed.clear();
                for (List<Object> rows : tables.values()) {
                    managed.addAll(rows);
                }
            }
            saved = null;
        }
        writeLock.unlock();
    }

    void checkWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // Records

    /**
     * The rows as this thread sees them: while another thread writes, the last committed ones.
     */
    synchronized List<Object> rows(Class<?> clazz) {
        if (saved != null && !writeLock.isHeldByCurrentThread()) {
            List<Object> committed = saved.get(clazz);
            return committed == null ? new ArrayList<>() : new ArrayList<>(committed);
        }
        return new ArrayList<>(table(clazz));
    }

    synchronized <E> E save(E object, boolean update) {
        checkWrite();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        try {
            @SuppressWarnings("unchecked")
            E stored = (E) manage(object, update, new IdentityHashMap<>());
            return stored;
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot copy " + object.getClass().getName(), e);
        }
    }

    synchronized void remove(Object object) {
        checkWrite();
        if (managed.remove(object)) {
            List<Object> rows = table(object.getClass());
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == object) {
                    rows.remove(i);
                    break;
                }
            }
        }
    }

    synchronized void clear(Class<?> clazz) {
        checkWrite();
        List<Object> rows = table(clazz);
        for (Object row : rows) {
            managed.remove(row);
        }
        rows.clear();
    }

    private List<Object> table(Class<?> clazz) {
        List<Object> rows = tables.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(clazz, rows);
        }
        return rows;
    }

    private static Map<Class<?>, List<Object>> copy(Map<Class<?>, List<Object>> tables) {
        Map<Class<?>, List<Object>> copy = new HashMap<>();
        for (Map.Entry<Class<?>, List<Object>> entry : tables.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    /**
     * Copies an unmanaged object into the store, or, when a stored object has the same primary key
     * and update is set, copies its fields onto that one. Linked objects are stored the same way.
     */
    private Object manage(Object source, boolean update, Map<Object, Object> done) throws IllegalAccessException {
        if (managed.contains(source)) {
            return source;
        }
        Object target = done.get(source);
        if (target != null) {
            return target;
        }
        Class<?> clazz = source.getClass();
        Field key = primaryKey(clazz);
        if (key != null) {
            Object id = key.get(source);
            for (Object row : table(clazz)) {
                if (Objects.equals(key.get(row), id)) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + id);
                    }
                    target = row;
                    break;
                }
            }
        }
        boolean added = target == null;
        if (added) {
            target = newInstance(clazz);
        }
        done.put(source, target);
        for (Field field : fields(clazz)) {
            field.set(target, link(field.get(source), update, done));
        }
        if (added) {
            table(clazz).add(target);
            managed.add(target);
        }
        return target;
    }

    private Object link(Object value, boolean update, Map<Object, Object> done) throws IllegalAccessException {
        if (value instanceof RealmModel) {
            return manage(value, update, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(element instanceof RealmModel ? manage(element, update, done) : element);
            }
            return list;
        }
        return value;
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException(clazz.getName() + " needs a no-argument constructor", e);
        }
    }

    // Fields

    /**
     * The persisted fields of a model class: its own and its superclasses' below RealmObject,
     * without static and transient ones.
     */
    static List<Field> fields(Class<?> clazz) {
        synchronized (FIELDS) {
            List<Field> fields = FIELDS.get(clazz);
            if (fields == null) {
                fields = new ArrayList<>();
                for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                            field.setAccessible(true);
                            fields.add(field);
                        }
                    }
                }
                FIELDS.put(clazz, fields);
            }
            return fields;
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Checks a field name, or a dotted path through linked objects and lists, against the classes.
     */
    static void checkPath(Class<?> clazz, String path) {
        for (String name : path.split("\\.", -1)) {
            Field field = field(clazz, name);
            clazz = field.getType();
            if (RealmList.class.isAssignableFrom(clazz) && field.getGenericType() instanceof ParameterizedType) {
                clazz = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            }
        }
    }

    /**
     * The values at a field path of an object. A path through a list gives the value of each
     * element; a path through a missing link gives null.
     */
    static void values(Object object, String path, List<Object> out) {
        int dot = path.indexOf('.');
        Object value;
        try {
            value = field(object.getClass(), dot < 0 ? path : path.substring(0, dot)).get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException(path, e);
        }
        if (dot < 0) {
            out.add(value);
        } else if (value instanceof List) {
            for (Object element : (List<?>) value) {
                values(element, path.substring(dot + 1), out);
            }
        } else if (value == null) {
            out.add(null);
        } else {
            values(value, path.substring(dot + 1), out);
        }
    }

    /**
     * Orders two field values; null comes first. Numbers compare by value whatever their boxed type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        try {
            return ((Comparable) a).compareTo(b);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Cannot compare " + a.getClass().getSimpleName() + " with " + b.getClass().getSimpleName(), e);
        }
    }

    private static boolean isIntegral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}
