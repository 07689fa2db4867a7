// Stand-in for Realm's runtime: the served AAR needs a device's native library; filters the in-memory store by
// field values read by reflection, only the members this app calls.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Field sortField;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return condition(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return condition(field, value, true);
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        return condition(field, value, false);
    }

    /** Conditions are joined by AND anyway. */
    public RealmQuery<E> and() {
        return this;
    }

    /** Ascending, nulls first. */
    public RealmQuery<E> sort(String field) {
        sortField = Realm.field(clazz, field);
        return this;
    }

    /** Live results: they re-run this query (as it is now) on every read. */
    public RealmResults<E> findAll() {
        realm.checkOpen();
        RealmQuery<E> copy = new RealmQuery<>(realm, clazz);
        copy.conditions.addAll(conditions);
        copy.sortField = sortField;
        return new RealmResults<>(copy);
    }

    public E findFirst() {
        realm.checkOpen();
        List<E> result = evaluate();
        return result.isEmpty() ? null : result.get(0);
    }

    public long count() {
        realm.checkOpen();
        return evaluate().size();
    }

    /** The largest value of a numeric field (Long for integral fields, else Double), or null when nothing matches. */
    public Number max(String field) {
        realm.checkOpen();
        Field f = Realm.field(clazz, field);
        if (kind(f.getType()) != Number.class) {
            throw new IllegalArgumentException("Field '" + field + "' is not a number.");
        }
        Number max = null;
        for (E object : evaluate()) {
            Number value = (Number) Realm.read(object, f);
            if (value != null && (max == null || compare(value, max) > 0)) max = value;
        }
        if (max == null) return null;
        return Realm.integral(max) ? (Number) max.longValue() : (Number) max.doubleValue();
    }

    /**
     * No closed or thread check here, so RealmResults built on this query stay readable after the
     * Realm is closed and from other threads, where Realm's results throw.
     */
    List<E> evaluate() {
        List<E> result = new ArrayList<>();
        outer:
        for (Object object : Realm.all(clazz)) {
            for (Predicate<Object> condition : conditions) {
                if (!condition.test(object)) continue outer;
            }
            result.add(clazz.cast(object));
        }
        if (sortField != null) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Comparator<Object> natural = Comparator.nullsFirst((Comparator) Comparator.naturalOrder());
            result.sort((a, b) -> natural.compare(Realm.read(a, sortField), Realm.read(b, sortField)));
        }
        return result;
    }

    private RealmQuery<E> condition(String field, Object value, boolean equal) {
        // Only direct field names resolve here; a linked path in Realm's dotted form throws
        // IllegalArgumentException.
        Field f = Realm.field(clazz, field);
        if (value != null && !kind(f.getType()).isAssignableFrom(kind(value.getClass()))) {
            throw new IllegalArgumentException("Field '" + field + "' is of type " + f.getType().getSimpleName()
                    + ", not " + value.getClass().getSimpleName() + ".");
        }
        conditions.add(object -> same(Realm.read(object, f), value) == equal);
        return this;
    }

    /** Numbers (primitive or boxed) compare with each other; boolean and Boolean too. */
    private static Class<?> kind(Class<?> type) {
        if (type == boolean.class) return Boolean.class;
        if ((type.isPrimitive() && type != char.class) || Number.class.isAssignableFrom(type)) return Number.class;
        return type;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compare((Number) a, (Number) b) == 0;
        return Objects.equals(a, b);
    }

    private static int compare(Number a, Number b) {
        if (Realm.integral(a) && Realm.integral(b)) return Long.compare(a.longValue(), b.longValue());
        return Double.compare(a.doubleValue(), b.doubleValue());
    }
}
