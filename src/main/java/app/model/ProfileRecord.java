package app.model;

import io.realm.RealmObject;
import io.realm.k2_2;

/**
 * Realm-persisted profile of seven string values. This class reads them only through the interface
 * accessors and declares no setters.
 */
public class ProfileRecord extends RealmObject implements k2_2 {

    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String fourthValue;
    private String fifthValue;
    private String sixthValue;
    private String seventhValue;

    @Override
    public String m3() {
        return this.firstValue;
    }

    @Override
    public String h() {
        return this.secondValue;
    }

    @Override
    public String M() {
        return this.thirdValue;
    }

    @Override
    public String r0() {
        return this.fourthValue;
    }

    @Override
    public String Z0() {
        return this.fifthValue;
    }

    @Override
    public String j4() {
        return this.sixthValue;
    }

    @Override
    public String T1() {
        return this.seventhValue;
    }
}
