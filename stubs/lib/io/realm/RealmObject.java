// Stands in for Realm's Java API (io.realm): Realm's native store and bytecode transformer cannot run
// under Robolectric, so this in-memory replacement keeps the app's records instead.
package io.realm;

/**
 * Base class of the model classes. An object is managed while a Realm holds it.
 */
public abstract class RealmObject implements RealmModel {

    /**
     * Removes this object from its Realm; needs a write transaction.
     */
    public final void deleteFromRealm() {
        RealmStore store = RealmStore.of(this);
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        store.remove(this);
    }
}
