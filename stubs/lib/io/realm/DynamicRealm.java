// Stands in for Realm's Java API (io.realm): Realm's native store and bytecode transformer cannot run
// under Robolectric, so this in-memory replacement keeps the app's records instead.
package io.realm;

/**
 * The untyped view of a Realm that a RealmMigration works on.
 */
public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
