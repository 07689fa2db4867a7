// Stand-in for Realm's runtime: the served AAR needs a device's native library; live results as Realm's are:
// every read re-runs the query, an iteration walks a snapshot taken when it starts.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        // No thread or closed check here, unlike Realm's results, which throw then.
        return query.evaluate().get(index);
    }

    @Override
    public int size() {
        return query.evaluate().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(query.evaluate()).iterator();
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        return Collections.unmodifiableList(query.evaluate()).listIterator(index);
    }
}
