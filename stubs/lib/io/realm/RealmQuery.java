// Stands in for Realm's Java API (io.realm): Realm's native store and bytecode transformer cannot run
// under Robolectric, so this in-memory replacement keeps the app's records instead.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

/**
 * Selects records of one class by their field values. Conditions are joined by AND unless or()
 * stands between them; beginGroup()/endGroup() bracket them.
 */
public class RealmQuery<E> {
    /**
     * Evaluates conditions in Java against the store's rows only when findAll runs. Nothing here
     * checks the calling thread, which Realm checks for every query on a Realm instance.
     */
    private final Realm realm;
    private final Class<E> clazz;
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(newGroup());
    }

    // Conditions

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, v -> equal(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, v -> equal(v, value));
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return condition(fieldName, v -> v != null && RealmStore.compare(v, value) > 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return condition(fieldName, v -> v != null && RealmStore.compare(v, value) < 0);
    }

    /**
     * True when the field equals one of the values; no value (null or empty) matches nothing.
     */
    public RealmQuery<E> in(String fieldName, String[] values) {
        if (values == null) {
            return in(fieldName, new String[0]);
        }
        return condition(fieldName, v -> {
            for (String value : values) {
                if (equal(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    // Grouping

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() has no matching beginGroup()");
        }
        List<List<Predicate<Object>>> group = groups.pop();
        add(row -> matches(group, row));
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    // Order

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        RealmStore.checkPath(clazz, fieldName);
        Comparator<Object> comparator = (a, b) -> RealmStore.compare(first(a, fieldName), first(b, fieldName));
        if (sortOrder == Sort.DESCENDING) {
            comparator = comparator.reversed();
        }
        order = order == null ? comparator : order.thenComparing(comparator);
        return this;
    }

    // Results

    public RealmResults<E> findAll() {
        // Filters and sorts once into a fixed list, so these results do not follow later writes
        // the way Realm's live RealmResults do.
        List<E> rows = new ArrayList<>();
        for (Object row : realm.store().rows(clazz)) {
            if (matches(groups.getLast(), row)) {
                rows.add(clazz.cast(row));
            }
        }
        if (order != null) {
            rows.sort(order::compare);
        }
        return new RealmResults<>(realm, rows);
    }

    public E findFirst() {
        RealmResults<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    // Evaluation

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private RealmQuery<E> condition(String fieldName, Predicate<Object> test) {
        RealmStore.checkPath(clazz, fieldName);
        return add(row -> {
            List<Object> values = new ArrayList<>();
            RealmStore.values(row, fieldName, values);
            for (Object value : values) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        });
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    /**
     * True when every condition of one of the group's OR-branches holds.
     */
    private static boolean matches(List<List<Predicate<Object>>> group, Object row) {
        for (List<Predicate<Object>> branch : group) {
            boolean all = true;
            for (Predicate<Object> condition : branch) {
                if (!condition.test(row)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static boolean equal(Object fieldValue, Object value) {
        if (fieldValue == null || value == null) {
            return fieldValue == value;
        }
        return RealmStore.compare(fieldValue, value) == 0;
    }

    private static Object first(Object row, String fieldName) {
        List<Object> values = new ArrayList<>();
        RealmStore.values(row, fieldName, values);
        return values.isEmpty() ? null : values.get(0);
    }
}
