/*
 * Wraps an AirlineSafety record: name and IATA code are copied, each safety measure becomes a
 * TravelSafeSafetyMeasure, and the info source becomes a TravelSafeDocument when present.
 */
package uk.co.obsania.solacelivetracking.model.tripSafe;

import java.util.ArrayList;
import java.util.List;

import app.travel.AirlineSafety;
import app.travel.SafetyMeasure;

public class TravelSafeAirline {
    private List<TravelSafeSafetyMeasure> safetyMeasures;
    private String name, iataCode;
    private TravelSafeDocument document;

    public TravelSafeAirline(AirlineSafety airlineSafety){
        name = airlineSafety.getName();
        iataCode = airlineSafety.getIataCode();

        // The list is created before the loop, so an airline with no measures yields an empty
        // list, not null.
        safetyMeasures = new ArrayList<>();
        for (SafetyMeasure safetyMeasure : airlineSafety.getSafetyMeasures())
            safetyMeasures.add(new TravelSafeSafetyMeasure(safetyMeasure));

        // With no info source, document stays null.
        if(airlineSafety.getInfoSource() != null)
            document = new TravelSafeDocument(airlineSafety.getInfoSource());
    }

    public TravelSafeDocument getDocument() {
        return document;
    }

    public String getIataCode() {
        return iataCode;
    }

    public String getName() {
        return name;
    }

    public List<TravelSafeSafetyMeasure> getSafetyMeasures() {
        return safetyMeasures;
    }
}
