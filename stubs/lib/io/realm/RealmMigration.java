// Stands in for Realm's Java API (io.realm): Realm's native store and bytecode transformer cannot run
// under Robolectric, so this in-memory replacement keeps the app's records instead.
package io.realm;

/**
 * Upgrades a Realm file written under an older schema version. The stand-in keeps its records in
 * memory, so every start is a new store and no migration runs.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
