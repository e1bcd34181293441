package uk.co.obsania.solacelivetracking.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One itinerary: its stages (items sharing an itinerary id), earliest departure first once
 * grouped.
 */
public class Itinerary {
    public final List<ItineraryItem> items = new ArrayList<>();
}
