/*
 * Stores a single country id as a Realm record whose only field is its primary key.
 */
package uk.co.obsania.solacelivetracking.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmUserCountry extends RealmObject {

    @PrimaryKey
    private String countryId;

    public RealmUserCountry() {
    }

    public RealmUserCountry(String countryId) {
        this.countryId = countryId;
    }

    /**
     * This string must stay equal to the name of the countryId field, which is the primary key.
     */
    public String getPrimaryKeyName(){
        return "countryId";
    }
    public Object getPrimaryKey(){
        return countryId;
    }
    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }
}
