/*
 * Holds the content of one country detail entry parsed from JSON: its type, category, section,
 * text and risk. The type id and category id have no setters and keep their parsed values, while
 * content, section, type name and risk id can be replaced later.
 */
package uk.co.obsania.solacelivetracking.model;

import java.util.UUID;

import org.json.JSONObject;

import util.JsonFields;

public class CountryDetails
{

    /**
     * Final, so the type id is fixed for the object's lifetime.
     */
    private final UUID countryDetailTypeId;
    private UUID categoryId;
    private String countryDetailTypeName;
    private UUID countryDetailSectionId;
    private String content;
    private UUID riskId;
    private String riskName;

    public CountryDetails(JSONObject result)
    {
        // The four id fields are read with getOptionalUuid and the three text fields with
        // getString.
        countryDetailTypeId = JsonFields.getOptionalUuid(result, "countryDetailTypeId");
        categoryId = JsonFields.getOptionalUuid(result, "categoryId");
        countryDetailTypeName = JsonFields.getString(result, "countryDetailTypeName");
        countryDetailSectionId = JsonFields.getOptionalUuid(result, "countryDetailSectionId");
        content = JsonFields.getString(result, "content");
        riskId = JsonFields.getOptionalUuid(result, "riskId");
        riskName = JsonFields.getString(result, "riskName");
    }


    public UUID getCategoryId()
    {
        return categoryId;
    }

    public String getContent()
    {
        return content;
    }

    public UUID getCountryDetailSectionId()
    {
        return countryDetailSectionId;
    }

    public UUID getCountryDetailTypeId()
    {
        return countryDetailTypeId;
    }

    public String getCountryDetailTypeName()
    {
        return countryDetailTypeName;
    }

    public UUID getRiskId()
    {
        return riskId;
    }

    public String getRiskName()
    {
        return riskName;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setCountryDetailSectionId(UUID countryDetailSectionId)
    {
        this.countryDetailSectionId = countryDetailSectionId;
    }

    public void setCountryDetailTypeName(String countryDetailTypeName)
    {
        this.countryDetailTypeName = countryDetailTypeName;
    }

    /**
     * Only the id changes here; riskName has no setter and keeps its parsed value.
     */
    public void setRiskId(UUID riskId)
    {
        this.riskId = riskId;
    }
}
