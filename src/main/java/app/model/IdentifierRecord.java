package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One selected id (a premise the user filters on), stored as its own Realm row.
 */
public class IdentifierRecord extends RealmObject {

    @PrimaryKey
    private String identifier;

    /**
     * Realm needs a public no-argument constructor.
     */
    public IdentifierRecord() {
    }

    public IdentifierRecord(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
