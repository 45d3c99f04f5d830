// Part of the stand-in for Realm (no class of Realm's own): the in-memory store shared by all Realm instances of one configuration.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Rows are kept per model class in insertion order, keyed by primary key (or a row counter). Stored
 * rows are the managed objects handed out by queries. One lock guards the store: a write transaction
 * holds it from begin to commit, and reads take it briefly, so other threads never see half a
 * transaction. Every write bumps {@link #version}, which live results compare to re-evaluate.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();
    private static final Object NULL_KEY = new Object();

    static final class Table {
        final Class<?> type;
        final Field primaryKey;
        final Set<String> columns;
        LinkedHashMap<Object, Object> rows = new LinkedHashMap<>();
        long nextRowId;

        Table(Class<?> type) {
            this.type = type;
            this.columns = new LinkedHashSet<>(fields(type).keySet());
            Field pk = null;
            for (Field f : fields(type).values()) if (f.isAnnotationPresent(PrimaryKey.class)) pk = f;
            this.primaryKey = pk;
        }
    }

    final ReentrantLock lock = new ReentrantLock();
    volatile long version;
    private long schemaVersion = -1;
    private Thread writer;
    private final Map<Class<?>, Table> tables = new HashMap<>();
    private final Set<RealmResults<?>> listened = Collections.newSetFromMap(new IdentityHashMap<>());
    private Map<Table, LinkedHashMap<Object, Object>> undoRows;
    private List<Object[]> undoFields;

    static synchronized RealmStore forPath(String path) {
        return STORES.computeIfAbsent(path, p -> new RealmStore());
    }

    /** A new application (a new run) starts with no stored data. */
    static synchronized void dropAll() {
        STORES.clear();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    void open(RealmConfiguration config) {
        lock.lock();
        try {
            if (schemaVersion > config.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + config.schemaVersion
                        + " is less than last set version " + schemaVersion + ".");
            }
            if (schemaVersion >= 0 && schemaVersion < config.schemaVersion) {
                if (config.migration != null) {
                    config.migration.migrate(new DynamicRealm(this), schemaVersion, config.schemaVersion);
                } else if (config.deleteRealmIfMigrationNeeded) {
                    for (Table t : tables.values()) for (Object row : t.rows.values()) markDeleted(row, true);
                    tables.clear();
                    version++;
                }
            }
            schemaVersion = config.schemaVersion;
        } finally {
            lock.unlock();
        }
    }

    <T> T read(Supplier<T> reader) {
        lock.lock();
        try {
            return reader.get();
        } finally {
            lock.unlock();
        }
    }

    // ---- transactions

    boolean isInTransaction() {
        return writer == Thread.currentThread();
    }

    void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    void begin() {
        if (isInTransaction()) throw new IllegalStateException("The Realm is already in a write transaction.");
        lock.lock();
        writer = Thread.currentThread();
        undoRows = new HashMap<>();
        undoFields = new ArrayList<>();
    }

    void commit() {
        checkInTransaction();
        end();
        boolean notify;
        synchronized (listened) {
            notify = !listened.isEmpty();
        }
        if (notify) post(this::notifyListeners);
    }

    /** Undoes the rows added, deleted and overwritten in this transaction (not plain field writes). */
    void cancel() {
        checkInTransaction();
        // Only rows that put overwrote get their earlier values back. A field assigned directly on
        // a managed row keeps its new value, whereas Realm's cancelTransaction reverts every
        // change made in the transaction.
        for (int i = undoFields.size() - 1; i >= 0; i--) {
            Object[] saved = undoFields.get(i);
            int j = 1;
            for (Field f : fields(saved[0].getClass()).values()) set(f, saved[0], saved[j++]);
        }
        for (Map.Entry<Table, LinkedHashMap<Object, Object>> e : undoRows.entrySet()) {
            for (Object row : e.getKey().rows.values()) markDeleted(row, true);
            for (Object row : e.getValue().values()) markDeleted(row, false);
            e.getKey().rows = e.getValue();
        }
        end();
    }

    private void end() {
        version++;
        writer = null;
        undoRows = null;
        undoFields = null;
        lock.unlock();
    }

    // ---- listeners

    void listen(RealmResults<?> results, boolean on) {
        synchronized (listened) {
            if (on) listened.add(results);
            else listened.remove(results);
        }
    }

    private void notifyListeners() {
        List<RealmResults<?>> all;
        synchronized (listened) {
            all = new ArrayList<>(listened);
        }
        for (RealmResults<?> results : all) results.notifyIfChanged();
    }

    // ---- rows

    Table table(Class<?> type) {
        return tables.computeIfAbsent(type, Table::new);
    }

    Table tableNamed(String simpleName) {
        for (Table t : tables.values()) if (t.type.getSimpleName().equals(simpleName)) return t;
        return null;
    }

    Collection<Object> rows(Class<?> type) {
        Table t = tables.get(type);
        return t == null ? Collections.emptyList() : t.rows.values();
    }

    boolean hasPrimaryKey(Class<?> type) {
        return table(type).primaryKey != null;
    }

    /**
     * Stores a copy of the object graph: an object with an existing primary key overwrites that row
     * in place; every other object becomes a new row. Returns the stored row.
     */
    Object put(Object source, Map<Object, Object> done) {
        if (source == null) return null;
        if (source instanceof RealmObject && ((RealmObject) source).realmStore == this && !((RealmObject) source).realmDeleted) {
            return source;
        }
        Object target = done.get(source);
        if (target != null) return target;
        Table t = table(source.getClass());
        Object key = t.primaryKey == null ? (Object) t.nextRowId++ : keyOf(get(t.primaryKey, source));
        target = t.primaryKey == null ? null : t.rows.get(key);
        if (target != null) {
            if (undoFields != null) undoFields.add(snapshot(target));
        } else {
            target = newInstance(source.getClass());
            touch(t);
            t.rows.put(key, target);
            // The stored row is a plain instance, so its fields can be assigned outside a
            // transaction and from any thread without error. A Realm managed object's setters
            // throw IllegalStateException outside a write transaction.
            if (target instanceof RealmObject) ((RealmObject) target).realmStore = this;
        }
        done.put(source, target);
        for (Field f : fields(source.getClass()).values()) {
            set(f, target, copyValue(get(f, source), f.getType(), v -> put(v, done)));
        }
        version++;
        return target;
    }

    void delete(Object row) {
        checkInTransaction();
        Table t = tables.get(row.getClass());
        if (t == null) return;
        Object key = null;
        if (t.primaryKey != null && t.rows.get(keyOf(get(t.primaryKey, row))) == row) {
            key = keyOf(get(t.primaryKey, row));
        } else {
            for (Map.Entry<Object, Object> e : t.rows.entrySet()) if (e.getValue() == row) key = e.getKey();
        }
        if (key == null) return;
        touch(t);
        t.rows.remove(key);
        markDeleted(row, true);
        version++;
    }

    void deleteAll(Class<?> type) {
        checkInTransaction();
        Table t = tables.get(type);
        if (t == null) return;
        touch(t);
        for (Object row : t.rows.values()) markDeleted(row, true);
        t.rows = new LinkedHashMap<>();
        version++;
    }

    private void touch(Table t) {
        if (undoRows != null && !undoRows.containsKey(t)) undoRows.put(t, new LinkedHashMap<>(t.rows));
    }

    private static void markDeleted(Object row, boolean deleted) {
        if (row instanceof RealmObject) ((RealmObject) row).realmDeleted = deleted;
    }

    private static Object[] snapshot(Object row) {
        Collection<Field> fs = fields(row.getClass()).values();
        Object[] saved = new Object[fs.size() + 1];
        saved[0] = row;
        int i = 1;
        for (Field f : fs) saved[i++] = get(f, row);
        return saved;
    }

    /** A detached deep copy of a stored object graph (copyFromRealm). */
    static Object detach(Object source, Map<Object, Object> done) {
        if (source == null) return null;
        Object copy = done.get(source);
        if (copy != null) return copy;
        copy = newInstance(source.getClass());
        done.put(source, copy);
        for (Field f : fields(source.getClass()).values()) {
            set(f, copy, copyValue(get(f, source), f.getType(), v -> detach(v, done)));
        }
        return copy;
    }

    /** Models go through the given copier; lists are copied (a missing list becomes empty, as in Realm). */
    private static Object copyValue(Object value, Class<?> type, UnaryOperator<Object> model) {
        if (value instanceof RealmModel) return model.apply(value);
        if (value instanceof RealmList || value == null && RealmList.class.isAssignableFrom(type)) {
            RealmList<Object> list = new RealmList<>();
            if (value != null) for (Object item : (List<?>) value) list.add(copyValue(item, Object.class, model));
            return list;
        }
        if (value instanceof Date) return new Date(((Date) value).getTime());
        if (value instanceof byte[]) return ((byte[]) value).clone();
        return value;
    }

    /** What the change listeners compare: each row's identity and stored values. */
    static List<Object> fingerprint(List<?> rows) {
        List<Object> print = new ArrayList<>();
        for (Object row : rows) {
            print.add(System.identityHashCode(row));
            for (Field f : fields(row.getClass()).values()) print.add(mark(get(f, row)));
        }
        return print;
    }

    private static Object mark(Object value) {
        if (value instanceof RealmModel) return System.identityHashCode(value);
        if (value instanceof byte[]) return java.util.Arrays.hashCode((byte[]) value);
        if (!(value instanceof List)) return value;
        List<Object> marks = new ArrayList<>();
        for (Object item : (List<?>) value) marks.add(mark(item));
        return marks;
    }

    // ---- reflection

    /** The stored fields of a model class: not static, transient, synthetic or @Ignore. */
    static Map<String, Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, c -> {
            Map<String, Field> map = new LinkedHashMap<>();
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) chain.add(0, k);
            for (Class<?> k : chain) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    map.put(f.getName(), f);
                }
            }
            return map;
        });
    }

    /** The fields along a dotted path ("addedWidgetIds.value"), stepping into list element classes. */
    static List<Field> path(Class<?> type, String path) {
        List<Field> chain = new ArrayList<>();
        Class<?> current = type;
        for (String name : path.split("\\.")) {
            Field f = current == null ? null : fields(current).get(name);
            if (f == null) throw new IllegalArgumentException("Invalid field name '" + path + "' for " + type.getSimpleName());
            chain.add(f);
            current = f.getType();
            if (Collection.class.isAssignableFrom(current)) {
                Type g = f.getGenericType();
                Type arg = g instanceof ParameterizedType ? ((ParameterizedType) g).getActualTypeArguments()[0] : null;
                current = arg instanceof Class ? (Class<?>) arg : null;
            }
        }
        return chain;
    }

    /** The values at the end of a path; a list on the way contributes each of its elements. */
    static List<Object> values(Object row, List<Field> chain) {
        List<Object> current = Collections.singletonList(row);
        for (int i = 0; i < chain.size(); i++) {
            Field f = chain.get(i);
            List<Object> next = new ArrayList<>();
            for (Object x : current) {
                Object v = f.getDeclaringClass().isInstance(x) ? get(f, x) : null;
                if (i < chain.size() - 1 && v instanceof Collection) next.addAll((Collection<?>) v);
                else next.add(v);
            }
            current = next;
        }
        return current;
    }

    static Object keyOf(Object value) {
        if (value == null) return NULL_KEY;
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }

    static Object get(Field f, Object target) {
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object target, Object value) {
        try {
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor, as Realm requires", e);
        }
    }
}
