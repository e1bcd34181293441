/*
 * Saves an SOS's identity, timing and location update interval as a Realm record keyed by sosId,
 * copied from the SOS model. It has setters and realmGet$ accessors but no public getters.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import uk.co.obsania.solacelivetracking.model.SOS;

public class SosRecord extends RealmObject {

    @PrimaryKey
    private String sosId;

    private String userId;

    private Date startDate;
    private Date endDate;
    /**
     * A boxed Integer, so the record can hold no interval at all. Nothing here checks its range.
     */
    private Integer locationUpdateInterval;

    public void setSosId(String sosId) {
        this.sosId = sosId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    public void setLocationUpdateInterval(Integer locationUpdateInterval) {
        this.locationUpdateInterval = locationUpdateInterval;
    }

    // NON-ORM CONSTRUCTOR
    public SosRecord(SOS sos)
    {
        setSosId(sos.getSosId());
        setUserId(sos.getUserId());
        setStartDate(sos.getStartDate());
        // The end date is always cleared here, whatever the SOS holds. It can be set afterwards
        // only through setEndDate.
        setEndDate(null);
        setLocationUpdateInterval(sos.getLocationUpdateInterval());
    }

    /**
     * No-argument constructor for Realm's use.
     */
    public SosRecord() {}

    /*
    The following methods are required for the realm database operations to function
    correctly via Realm's generated proxy interface.
     */
    public String realmGet$sosId() {
        return sosId;
    }

    public String realmGet$userId() {
        return userId;
    }

    public Date realmGet$startDate() {
        return startDate;
    }

    public Date realmGet$endDate() {
        return endDate;
    }

    public Integer realmGet$locationUpdateInterval() {
        return locationUpdateInterval;
    }
}
