/*
 * Stores one premise group id as a Realm record whose only field is its primary key.
 */
package uk.co.obsania.solacelivetracking.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmUserPremiseGroup extends RealmObject {

    @PrimaryKey
    private String premiseGroupId;

    public RealmUserPremiseGroup() {
    }

    /**
     * The argument, although named premiseId, becomes the premiseGroupId key.
     */
    public RealmUserPremiseGroup(String premiseId) {
        this.premiseGroupId = premiseId;
    }


    public String getPremiseGroupId() {
        return premiseGroupId;
    }

    public void setPremiseGroupId(String premiseGroupId) {
        this.premiseGroupId = premiseGroupId;
    }
}
