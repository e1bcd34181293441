package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The type Code record.
 */
public class CodeRecord extends RealmObject {

    /**
     * This class wraps one code string. getCode goes through realmGet$code(), and the no-argument
     * constructor leaves the code null.
     */
    @PrimaryKey
    private String code;

    /**
     * Instantiates a new Code record.
     */
    public CodeRecord() {}

    /**
     * Instantiates a new Code record.
     *
     * @param code the code
     */
    public CodeRecord(String code) {
        setCode(code);
    }



    /**
     * Gets code.
     *
     * @return the code
     */
    public String getCode() {
        return this.realmGet$code();
    }

    /**
     * Sets code.
     *
     * @param code the code
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String realmGet$code() {
        return code;
    }
}
