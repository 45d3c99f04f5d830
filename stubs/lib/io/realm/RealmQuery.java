// Stand-in for Realm's RealmQuery: conditions on field names (dotted paths through links and lists), groups, sorting, and the find and aggregate calls.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Conditions are joined by AND; or() starts a new branch of the current group, so AND binds tighter
 * than OR, as in Realm. A condition on a path through a list holds when any element satisfies it.
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final ArrayDeque<Group> groups = new ArrayDeque<>();
    private final List<List<Field>> sortPaths = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();

    private static final class Group {
        final List<List<Predicate<Object>>> branches = new ArrayList<>();

        Group() {
            branches.add(new ArrayList<>());
        }

        Predicate<Object> predicate() {
            List<List<Predicate<Object>>> copy = new ArrayList<>();
            for (List<Predicate<Object>> branch : branches) copy.add(new ArrayList<>(branch));
            return row -> copy.stream().anyMatch(branch -> branch.stream().allMatch(c -> c.test(row)));
        }
    }

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(new Group());
    }

    // ---- building

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> branches = groups.peek().branches;
        branches.get(branches.size() - 1).add(condition);
        return this;
    }

    private RealmQuery<E> where(String path, Predicate<Object> test) {
        List<Field> chain = RealmStore.path(clazz, path);
        return add(row -> RealmStore.values(row, chain).stream().anyMatch(test));
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new UnsupportedOperationException("Subgroup not opened");
        return add(groups.pop().predicate());
    }

    public RealmQuery<E> or() {
        groups.peek().branches.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equalTo(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, String value, Case casing) {
        return where(field, v -> equal(v, value, casing));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return where(field, v -> equal(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return where(field, v -> equal(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> in(String field, String[] values, Case casing) {
        return where(field, v -> {
            for (String value : values) if (equal(v, value, casing)) return true;
            return false;
        });
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return where(field, v -> v instanceof String && fold((String) v, casing).contains(fold(value, casing)));
    }

    public RealmQuery<E> beginsWith(String field, String value, Case casing) {
        return where(field, v -> v instanceof String && fold((String) v, casing).startsWith(fold(value, casing)));
    }

    public RealmQuery<E> isNotNull(String field) {
        return where(field, v -> v != null);
    }

    public RealmQuery<E> isNotEmpty(String field) {
        return where(field, v -> !empty(v));
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort order) {
        sortPaths.add(RealmStore.path(clazz, field));
        sortOrders.add(order);
        return this;
    }

    // ---- running

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, evaluator(), false);
    }

    /** Not loaded until the main looper runs; its listeners are called then. */
    public RealmResults<E> findAllAsync() {
        // The load is always posted to the main looper, whatever thread builds the query. Realm
        // delivers async results on the looper of the calling thread.
        return new RealmResults<>(realm, evaluator(), true);
    }

    public E findFirst() {
        List<E> rows = realm.store.read(evaluator());
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return realm.store.read(evaluator()).size();
    }

    /** A Long for integer fields, a Double otherwise. */
    public Number sum(String field) {
        List<Field> chain = RealmStore.path(clazz, field);
        Class<?> type = chain.get(chain.size() - 1).getType();
        boolean integral = type == long.class || type == int.class || type == short.class || type == byte.class
                || type == Long.class || type == Integer.class || type == Short.class || type == Byte.class;
        Supplier<List<E>> rows = evaluator();
        return realm.store.read(() -> {
            long longSum = 0;
            double doubleSum = 0;
            for (E row : rows.get()) {
                // Values that are not numbers are skipped, so a sum over a text field gives 0.
                // Realm throws IllegalArgumentException when the field is not a number type.
                for (Object v : RealmStore.values(row, chain)) {
                    if (v instanceof Number) {
                        longSum += ((Number) v).longValue();
                        doubleSum += ((Number) v).doubleValue();
                    }
                }
            }
            return integral ? (Number) longSum : (Number) doubleSum;
        });
    }

    /** The query as it stands now; the store's lock must be held when it runs. */
    private Supplier<List<E>> evaluator() {
        if (realm.isClosed()) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        if (groups.size() != 1) throw new UnsupportedOperationException("Missing endGroup()");
        Predicate<Object> condition = groups.peek().predicate();
        List<List<Field>> paths = new ArrayList<>(sortPaths);
        List<Sort> orders = new ArrayList<>(sortOrders);
        RealmStore store = realm.store;
        return () -> {
            List<E> rows = new ArrayList<>();
            for (Object row : store.rows(clazz)) if (condition.test(row)) rows.add(clazz.cast(row));
            rows.sort((a, b) -> {
                for (int i = 0; i < paths.size(); i++) {
                    int r = compare(first(a, paths.get(i)), first(b, paths.get(i)));
                    if (r != 0) return orders.get(i) == Sort.DESCENDING ? -r : r;
                }
                return 0;
            });
            return rows;
        };
    }

    // ---- values

    private static Object first(Object row, List<Field> chain) {
        List<Object> values = RealmStore.values(row, chain);
        return values.isEmpty() ? null : values.get(0);
    }

    private static String fold(String s, Case casing) {
        return casing == Case.INSENSITIVE ? s.toLowerCase(Locale.ROOT) : s;
    }

    private static boolean equal(Object v, Object value, Case casing) {
        if (v == null || value == null) return v == value;
        if (v instanceof Number && value instanceof Number) return compare(v, value) == 0;
        if (v instanceof String && value instanceof String) return fold((String) v, casing).equals(fold((String) value, casing));
        return v.equals(value);
    }

    private static boolean empty(Object v) {
        return v == null || v instanceof String && ((String) v).isEmpty()
                || v instanceof Collection && ((Collection<?>) v).isEmpty() || v instanceof byte[] && ((byte[]) v).length == 0;
    }

    /** Nulls first; numbers by value; strings ignoring case first. */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            Object ka = RealmStore.keyOf(a), kb = RealmStore.keyOf(b);
            return ka instanceof Long && kb instanceof Long ? Long.compare((Long) ka, (Long) kb)
                    : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            int r = ((String) a).compareToIgnoreCase((String) b);
            return r != 0 ? r : ((String) a).compareTo((String) b);
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
