/*
 * Holds one alert's values, either copied from a stored Alert2 or set one by one on an empty
 * instance. Only the id, title, description, start date, position, category and risk have setters.
 * An alert built with the no-argument constructor therefore keeps a null country, user, created
 * date, notes and link, and a false intelligence flag.
 */
package uk.co.obsania.solacelivetracking.model;

import java.util.Date;

import app.model.Alert2;

/**
 * Plain copy of an alert for lists, the map and the detail screen, so its values stay readable
 * after the Realm instance that held the stored record is closed. A new, empty alert is also
 * filled in by the raise-alert form before it is sent.
 */
public class Alert {
    private String alertId;
    private String title;
    private String description;
    private Date startDate;
    private double latitude;
    private double longitude;
    /**
     * Some category ids carry a fixed colour that overrides the risk colour, as the colour test
     * shows.
     */
    private String categoryId;
    /**
     * Id of a stored risk level, not the level itself; the alert's colour is looked up through it,
     * and an id with no stored level gives the caller's fallback colour.
     */
    private String riskId;
    private String countryId;
    private boolean intelligenceAlert;
    private String userId;
    private Date createdDate;
    private String notes;
    private String link;

    /**
     * Leaves every reference null and the latitude and longitude at 0.0 until the setters fill
     * them in.
     */
    public Alert() {
    }

    /**
     * Reads each of the record's fourteen getters once, here, so every later read goes only to
     * this object's fields.
     */
    public Alert(Alert2 alert) {
        alertId = alert.getAlertId();
        title = alert.getTitle();
        description = alert.getDescription();
        startDate = alert.getStartDate();
        latitude = alert.getLatitude();
        longitude = alert.getLongitude();
        categoryId = alert.getCategoryId();
        riskId = alert.getRiskId();
        countryId = alert.getCountryId();
        intelligenceAlert = alert.isIntelligenceAlert();
        userId = alert.getUserId();
        createdDate = alert.getCreatedDate();
        notes = alert.getNotes();
        link = alert.getLink();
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

    public String getLink() {
        return link;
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

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Any double is kept as given; no range check is made on latitude or longitude.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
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
}
