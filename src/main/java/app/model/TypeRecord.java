package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The type Type record.
 */
public class TypeRecord extends RealmObject {

    /**
     * This class wraps one type string. The no-argument constructor leaves it null until setType
     * is called.
     */
    @PrimaryKey
    private String type;

    /**
     * Instantiates a new Type record.
     */
    public TypeRecord() {}

    /**
     * Instantiates a new Type record.
     *
     * @param type the type
     */
    public TypeRecord(String type) {
        setType(type);
    }

    public String realmGet$type() {
        return type;
    }



    /**
     * Gets type.
     *
     * @return the type
     */
    public String getType() {
        return this.realmGet$type();
    }

    /**
     * Sets type.
     *
     * @param type the type
     */
    public void setType(String type) {
        this.type = type;
    }
}
