/*
 * Holds an alert as a Realm record keyed by alertId, built from a JSON object or from an Alert
 * model object, with a getter and a setter for every field. createdDate and isIntelligenceAlert
 * are the fields that Migration adds to RealmAlert in case 1.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.Alert;

public class RealmAlert extends RealmObject {
    @PrimaryKey
    private String alertId;
    /**
     * Defaults to false; only the Alert constructor and setIntelligenceAlert set it, so alerts
     * built from JSON keep false.
     */
    private boolean isIntelligenceAlert;
    private String title;
    private String userId;
    private String description;
    private String categoryId;
    private String riskId;
    private String link;
    private String countryId;
    /**
     * Has no default: it comes from the JSON or the model, and stays null after the no-argument
     * constructor.
     */
    private Date createdDate;
    private Date startDate;
    private double latitude;
    private double longitude;
    private String notes;

    /**
     * The no-argument constructor sets startDate to the current time.
     */
    public RealmAlert(){
        this.startDate = new Date();
    }

    public RealmAlert(JSONObject alert) throws org.json.JSONException {
        // This current-time default is replaced a few lines below by the parsed startDate, so the
        // final value is whatever JsonUtil.optDate returns for that key.
        this.startDate = new Date();
        this.alertId = JsonUtil.optString(alert, "alertId");
        this.title = JsonUtil.optString(alert, "title");
        this.userId = JsonUtil.optString(alert, "userId");
        this.description = JsonUtil.optString(alert, "description");
        this.categoryId = JsonUtil.optString(alert, "categoryId");
        this.riskId = JsonUtil.optString(alert, "riskId");
        this.startDate = JsonUtil.optDate(alert, "startDate");
        // link is not read from the JSON; it stays null until setLink is called.
        this.link = null;
        this.countryId = JsonUtil.optString(alert, "countryId");
        this.createdDate = JsonUtil.optDate(alert, "createdDate");
        // Unlike the optString reads, latitude and longitude use getDouble, so a value that is
        // missing or can't be read as a number throws JSONException and no alert is built.
        this.latitude =  alert.getDouble("latitude");
        this.longitude =  alert.getDouble("longitude");
        this.notes = JsonUtil.optString(alert, "notes");
    }

    public RealmAlert(Alert alert) {
        // Same pattern as the JSON constructor: the current-time startDate is replaced by the
        // model's startDate. This constructor also copies isIntelligenceAlert, which the JSON
        // constructor does not.
        this.startDate = new Date();
        this.alertId = alert.getAlertId();
        this.isIntelligenceAlert = alert.isIntelligenceAlert();
        this.title = alert.getTitle();
        this.userId = alert.getUserId();
        this.description = alert.getDescription();
        this.categoryId = alert.getCategoryId();
        this.riskId = alert.getRiskId();
        this.startDate = alert.getStartDate();
        this.link = null;
        this.countryId = alert.getCountryId();
        this.createdDate = alert.getCreatedDate();
        this.latitude = alert.getLatitude();
        this.longitude = alert.getLongitude();
        this.notes = alert.getNotes();
    }

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public boolean isIntelligenceAlert() {
        return isIntelligenceAlert;
    }

    public void setIntelligenceAlert(boolean intelligenceAlert) {
        isIntelligenceAlert = intelligenceAlert;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getRiskId() {
        return riskId;
    }

    public void setRiskId(String riskId) {
        this.riskId = riskId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
