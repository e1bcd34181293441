package app.model;

import io.realm.RealmObject;
import io.realm.y4_2;

/**
 * The type Type record.
 */
public class TypeRecord extends RealmObject implements y4_2 {

    /**
     * This class wraps one type string. The no-argument constructor leaves it null until setType
     * is called.
     */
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

    @Override
    public String h() {
        return type;
    }



    /**
     * Gets type.
     *
     * @return the type
     */
    public String getType() {
        return this.h();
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
