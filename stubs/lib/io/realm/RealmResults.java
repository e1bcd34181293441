// Stands in for Realm's Java API (io.realm): Realm's native store and bytecode transformer cannot run
// under Robolectric, so this in-memory replacement keeps the app's records instead.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The records a query found, in its order.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Deletes these records from the Realm; needs a write transaction. False when there were none.
     */
    public boolean deleteAllFromRealm() {
        RealmStore store = realm.store();
        store.checkWrite();
        boolean any = !rows.isEmpty();
        for (E row : rows) {
            store.remove(row);
        }
        rows.clear();
        return any;
    }
}
