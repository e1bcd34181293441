/*
 * Holds one premise group id, copied from a PremiseGroup2 record or left null by the no-argument
 * constructor.
 */
package uk.co.obsania.solacelivetracking.model;

import app.model.PremiseGroup2;

public class UserPremiseGroup{

    private String premiseGroupId;

    public UserPremiseGroup() {
    }

    public UserPremiseGroup(PremiseGroup2 premiseGroup) {
        premiseGroupId = premiseGroup.getPremiseGroupId();
    }

    public String getPremiseGroupId() {
        return premiseGroupId;
    }
}
