package uk.co.obsania.solacelivetracking.model;

import app.model.Airline2;

/**
 * Plain copy of a stored airline, so the airline list stays usable after the Realm instance is
 * closed.
 */
public class Airline {
    private String airlineId;
    private String airlineName;
    private String airlineCode;
    private boolean deleted;

    public Airline(Airline2 airline) {
        airlineId = airline.getAirlineId();
        airlineName = airline.getAirlineName();
        airlineCode = airline.getAirlineCode();
        deleted = airline.isDeleted();
    }

    public String getAirlineId() {
        return airlineId;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public String getAirlineCode() {
        return airlineCode;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
