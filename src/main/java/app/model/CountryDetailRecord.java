/*
 * Stores one country detail type in Realm, keyed by its string id, and converts between it and the
 * CountryDetail model. Records are built from server JSON or from a CountryDetail, and
 * findCountryDetail turns a stored record back into a CountryDetail. Setters write the fields
 * directly, while getters go through the realmGet$ accessors.
 */
package app.model;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.CountryDetail;

import util.JsonFields;

/**
 * Realm-persisted country detail. The public getters read through the realmGet$ accessors, not the
 * fields directly.
 */
public class CountryDetailRecord extends RealmObject
{
    /**
     * A record built from a CountryDetail stores the id in UUID.toString's lowercase, hyphenated
     * form. Realm's equalTo compares case-sensitively by default, so lookups must pass that same
     * form.
     */
    @PrimaryKey
    private String countryDetailTypeId;

    private String countryDetailTypeName;

    private boolean selected;

    public String getCountryDetailTypeId()
    {
        return realmGet$countryDetailTypeId();
    }

    public String getCountryDetailTypeName()
    {
        return realmGet$countryDetailTypeName();
    }

    public boolean isSelected()
    {
        return realmGet$selected();
    }

    public void setCountryDetailTypeId(String countryDetailTypeId)
    {
        this.countryDetailTypeId = countryDetailTypeId;
    }

    public void setCountryDetailTypeName(String countryDetailTypeName)
    {
        this.countryDetailTypeName = countryDetailTypeName;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    // NON-ORM CONSTRUCTOR
    public CountryDetailRecord(JSONObject json)
    {
        setCountryDetailTypeId(JsonFields.getString(json, "countryDetailTypeId"));
        setCountryDetailTypeName(JsonFields.getString(json, "countryDetailTypeName"));

        // The selection flag isn't read from the JSON, so every record parsed here starts
        // unselected.
        setSelected(false);
    }

    // NON-ORM Helper methods
    public static CountryDetail findCountryDetail(String countryDetailTypeId)
    {
        CountryDetail result = null;
        // Opens its own Realm on SolaceDB's configuration and closes it in the finally block, so a
        // failed query still releases it. Exceptions from opening or querying reach the caller.
        Realm realm = Realm.getInstance(SolaceDB.getConfig());
        try
        {
            CountryDetailRecord countryDetailRecord = realm.where(CountryDetailRecord.class)
                    .equalTo("countryDetailTypeId", countryDetailTypeId)
                    .findFirst();
            if (countryDetailRecord != null)
            {
                // The CountryDetail is built while the Realm is still open, because a managed
                // record can't be read once its Realm is closed.
                result = new CountryDetail(countryDetailRecord);
            }
        }
        finally
        {
            realm.close();
        }
        return result;
    }

    // NON-ORM CONSTRUCTOR
    public CountryDetailRecord(CountryDetail countryDetail)
    {
        UUID countryDetailTypeId = countryDetail.getCountryDetailTypeId();
        // A null UUID leaves the primary key null instead of failing on toString.
        if (countryDetailTypeId != null)
        {
            setCountryDetailTypeId(countryDetailTypeId.toString());
        }
        setCountryDetailTypeName(countryDetail.getCountryDetailTypeName());
        setSelected(countryDetail.isSelected());
    }

    public CountryDetailRecord() {}

    public String realmGet$countryDetailTypeName()
    {
        return this.countryDetailTypeName;
    }

    public boolean realmGet$selected()
    {
        return this.selected;
    }

    public String realmGet$countryDetailTypeId()
    {
        return this.countryDetailTypeId;
    }

}
