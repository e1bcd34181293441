/*
 * Holds one alert that Realm stores, keyed by alertId, with its text, category, risk, country,
 * author, position, dates, notes and link. It can be created empty, from a JSON object, or by
 * copying an Alert model. Each constructor first sets startDate to the current time. Both
 * converting constructors then replace that date with the source's own value and set sourceId to
 * null.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonFields;
import uk.co.obsania.solacelivetracking.model.Alert;

public class Alert2 extends RealmObject {

    /**
     * Realm keeps alertId unique among stored alerts, so two stored alerts cannot share an id.
     */
    @PrimaryKey
    private String alertId;
    private String title;
    private String description;
    private Date startDate;
    private double latitude;
    private double longitude;
    private String categoryId;
    private String riskId;
    private String countryId;
    private boolean intelligenceAlert;
    private String userId;
    private Date createdDate;
    private String sourceId;
    private String notes;
    private String link;

    /**
     * Realm needs a public no-argument constructor. This one still dates a fresh alert to the
     * current time until a start date is set.
     */
    public Alert2() {
        setStartDate(new Date());
    }

    /**
     * Fields are read from the JSON object one at a time. The start date taken from the clock is
     * replaced by whatever JsonFields.getDate returns for "startDate". getDouble throws
     * JSONException when "latitude" or "longitude" is missing or cannot be read as a number, and
     * the fields set before that point stay filled. intelligenceAlert is not read from the JSON
     * and keeps its default of false.
     */
    public Alert2(JSONObject json) throws JSONException {
        setStartDate(new Date());
        setAlertId(JsonFields.getString(json ,"alertId"));
        setTitle(JsonFields.getString(json ,"title"));
        setUserId(JsonFields.getString(json,"userId"));
        setDescription(JsonFields.getString(json ,"description"));
        setCategoryId(JsonFields.getString(json ,"categoryId"));
        setRiskId(JsonFields.getString(json,"riskId"));
        setStartDate(JsonFields.getDate(json,"startDate"));
        setSourceId(null);
        setCountryId(JsonFields.getString(json,"countryId"));
        setCreatedDate(JsonFields.getDate(json,"createdDate"));
        setLatitude(json.getDouble("latitude"));
        setLongitude(json.getDouble("longitude"));
        setNotes(JsonFields.getString(json ,"notes"));
        setLink(JsonFields.getString(json ,"link"));
    }

    /**
     * Copies the Alert field by field, and a.getStartDate() overwrites the date from the clock.
     * link is not copied, so it stays null, and sourceId is set to null instead of being taken
     * from the source.
     */
    public Alert2(Alert a) {
        setStartDate(new Date());
        setAlertId(a.getAlertId());
        setIntelligenceAlert(a.isIntelligenceAlert());
        setTitle(a.getTitle());
        setUserId(a.getUserId());
        setDescription(a.getDescription());
        setCategoryId(a.getCategoryId());
        setRiskId(a.getRiskId());
        setStartDate(a.getStartDate());
        setSourceId(null);
        setCountryId(a.getCountryId());
        setCreatedDate(a.getCreatedDate());
        setLatitude(a.getLatitude());
        setLongitude(a.getLongitude());
        setNotes(a.getNotes());
    }

    public String getAlertId() {
        return alertId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCountryId() {
        return countryId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getSourceId() {
        return sourceId;
    }
    public double getLongitude() {
        return longitude;
    }

    public String getNotes() {
        return notes;
    }
    public String getRiskId() {
        return riskId;
    }

    public Date getStartDate() {
        return startDate;
    }


    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isIntelligenceAlert() {
        return intelligenceAlert;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setIntelligenceAlert(boolean intelligenceAlert) {
        this.intelligenceAlert = intelligenceAlert;
    }

    /**
     * Has the same effect as setIntelligenceAlert and only forwards the value.
     */
    public void setIntelligenceAlertFlag(boolean intelligenceAlert) {
        setIntelligenceAlert(intelligenceAlert);
    }

    public void setRiskId(String riskId) {
        this.riskId = riskId;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
