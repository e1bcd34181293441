/*
 * Maps a TravelAuthorization into a TravelRestriction. Countries, requirements and source info are
 * wrapped in their TravelSafe types, and plain strings are copied as they are. Each nested part is
 * null-checked first, so an absent part leaves its field null rather than empty, and callers must
 * check getters such as getOrigin or getTravelSafeRequirements for null.
 */
package uk.co.obsania.solacelivetracking.model.tripSafe;

import app.geofence.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.travel.Restriction;
import app.travel.TravelAuthorization;

public class TravelRestriction {
    private TravelSafeCountry origin, destination;
    private String authorizationStatus, summary, details, startDate;
    private Date updatedAt;
    private List<TravelSafeRequirement> travelSafeRequirements;
    private TravelSafeSourceInfo travelSafeSourceInfo;

    public TravelRestriction(TravelAuthorization travelAuthorization){
        if(travelAuthorization.getOrigin() != null)
            origin = new TravelSafeCountry(travelAuthorization.getOrigin());

        if(travelAuthorization.getDestination() != null)
            destination = new TravelSafeCountry(travelAuthorization.getDestination());

        authorizationStatus = travelAuthorization.getAuthorizationStatus();
        summary = travelAuthorization.getSummary();
        details = travelAuthorization.getDetails();
        startDate = travelAuthorization.getStartDate();
        // Only updatedAt becomes a Date, through AppUtils.parseDate; startDate stays a raw string.
        updatedAt = AppUtils.parseDate(travelAuthorization.getUpdatedAt());

        // A null requirements list leaves travelSafeRequirements null, while an empty one gives an
        // empty list, so callers can tell "absent" from "none".
        if(travelAuthorization.getRequirements() != null){
            travelSafeRequirements = new ArrayList<>();
            for (Restriction requirement : travelAuthorization.getRequirements())
                travelSafeRequirements.add(new TravelSafeRequirement(requirement));
        }

        if(travelAuthorization.getInfoSource() != null)
            travelSafeSourceInfo = new TravelSafeSourceInfo(travelAuthorization.getInfoSource());
    }

    public String getAuthorizationStatus() {
        return authorizationStatus;
    }

    public TravelSafeCountry getDestination() {
        return destination;
    }

    public String getDetails() {
        return details;
    }

    public TravelSafeCountry getOrigin() {
        return origin;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getSummary() {
        return summary;
    }

    public List<TravelSafeRequirement> getTravelSafeRequirements() {
        return travelSafeRequirements;
    }

    public TravelSafeSourceInfo getTravelSafeSourceInfo() {
        return travelSafeSourceInfo;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }
}
