// Stands in for Realm's Java API (io.realm): Realm's native store and bytecode transformer cannot run
// under Robolectric, so this in-memory replacement keeps the app's records instead.
package io.realm;

/**
 * Marks a class whose instances can be kept in a Realm.
 */
public interface RealmModel {
}
