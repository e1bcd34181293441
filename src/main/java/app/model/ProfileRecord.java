package app.model;

import io.realm.RealmObject;

/**
 * Realm-persisted profile of seven string values. This class reads them only through the realmGet$
 * accessors and declares no setters.
 */
public class ProfileRecord extends RealmObject {

    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String fourthValue;
    private String fifthValue;
    private String sixthValue;
    private String seventhValue;

    public String realmGet$firstValue() {
        return this.firstValue;
    }

    public String realmGet$secondValue() {
        return this.secondValue;
    }

    public String realmGet$thirdValue() {
        return this.thirdValue;
    }

    public String realmGet$fourthValue() {
        return this.fourthValue;
    }

    public String realmGet$fifthValue() {
        return this.fifthValue;
    }

    public String realmGet$sixthValue() {
        return this.sixthValue;
    }

    public String realmGet$seventhValue() {
        return this.seventhValue;
    }
}
