// Stands in for Realm's Java API (io.realm): Realm's native store and bytecode transformer cannot run
// under Robolectric, so this in-memory replacement keeps the app's records instead.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field whose value identifies a record: saving another record with the same value replaces it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
