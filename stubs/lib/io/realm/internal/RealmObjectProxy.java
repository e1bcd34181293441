// Stands in for Realm's Java API (io.realm): Realm's native store and bytecode transformer cannot run
// under Robolectric, so this in-memory replacement keeps the app's records instead.
package io.realm.internal;

/**
 * Implemented by the classes Realm's transformer generates; the stand-in generates none, so no
 * model object is one.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
