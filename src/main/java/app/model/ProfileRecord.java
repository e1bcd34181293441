package app.model;

import io.realm.RealmObject;

/**
 * Realm-persisted profile of seven string values. This class reads them only through the interface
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

    public String m3() {
        return this.firstValue;
    }

    public String h() {
        return this.secondValue;
    }

    public String M() {
        return this.thirdValue;
    }

    public String r0() {
        return this.fourthValue;
    }

    public String Z0() {
        return this.fifthValue;
    }

    public String j4() {
        return this.sixthValue;
    }

    public String T1() {
        return this.seventhValue;
    }
}
