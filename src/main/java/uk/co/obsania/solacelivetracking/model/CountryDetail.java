/*
 * Holds one country detail type with a selection flag, built from a CountryDetailRecord, a
 * RealmCountryDetail or JSON. All three constructors turn the string type id into a UUID and keep
 * it null when the source id is null. The two record constructors copy the stored selection, while
 * the JSON one starts unselected, so selection state comes only from records or from setSelected.
 */
package uk.co.obsania.solacelivetracking.model;

import java.util.UUID;

import org.json.JSONObject;

import util.JsonFields;
import app.model.CountryDetailRecord;
import uk.co.obsania.solacelivetracking.realm.RealmCountryDetail;

public class CountryDetail
{
    private UUID countryDetailTypeId;
    private String countryDetailTypeName;
    private boolean isSelected;

    public CountryDetail(CountryDetailRecord detail)
    {
        if(detail.getCountryDetailTypeId() != null)
        {
            // UUID.fromString throws IllegalArgumentException if the stored id is not in UUID
            // form.
            countryDetailTypeId = UUID.fromString(detail.getCountryDetailTypeId());
        }
        countryDetailTypeName = detail.getCountryDetailTypeName();
        isSelected = detail.isSelected();
    }

    /** A detached copy of the stored detail type. */
    public CountryDetail(RealmCountryDetail detail)
    {
        if(detail.getCountryDetailTypeId() != null)
        {
            countryDetailTypeId = UUID.fromString(detail.getCountryDetailTypeId());
        }
        countryDetailTypeName = detail.getCountryDetailTypeName();
        isSelected = detail.isSelected();
    }

    public CountryDetail(JSONObject object)
    {
        String id = JsonFields.getString(object, "countryDetailTypeId");
        if(id != null)
        {
            countryDetailTypeId = UUID.fromString(id);
        }
        countryDetailTypeName = JsonFields.getString(object, "countryDetailTypeName");
        // Freshly parsed types are always unselected, whatever the JSON holds.
        isSelected = false;
    }

    public UUID getCountryDetailTypeId()
    {
        return countryDetailTypeId;
    }
    public String getCountryDetailTypeName()
    {
        return countryDetailTypeName;
    }
    public boolean isSelected()
    {
        return isSelected;
    }

    public void setCountryDetailTypeId(UUID id)
    {
        countryDetailTypeId = id;
    }
    public void setCountryDetailTypeName(String n)
    {
        countryDetailTypeName = n;
    }
    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }
}
