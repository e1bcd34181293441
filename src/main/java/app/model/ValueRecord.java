package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One selected value (a premise group the user filters on), stored as its own Realm row.
 */
public class ValueRecord extends RealmObject {

    @PrimaryKey
    private String value;

    /**
     * Realm needs a public no-argument constructor.
     */
    public ValueRecord() {
    }

    public ValueRecord(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
