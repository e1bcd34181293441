package uk.co.obsania.solacelivetracking.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.obsania.solacelivetracking.model.Itinerary;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;

@RunWith(RobolectricTestRunner.class)
public class SyncItineraryApiTest
{
    private static final String TRIP_A = "3f1e2d4c-0a6b-4c8d-9e7f-1a2b3c4d5e6f";
    private static final String TRIP_B = "9a8b7c6d-5e4f-4a3b-8c2d-1e0f9a8b7c6d";

    @Test
    public void stagesAreGroupedByItineraryAndOrderedByDeparture()
    {
        ItineraryItem returnFlight = item(TRIP_A, 5);
        ItineraryItem hotel = item(TRIP_B, 3);
        ItineraryItem outboundFlight = item(TRIP_A, 1);
        ItineraryItem train = item(TRIP_B, 4);

        List<Itinerary> itineraries = SyncItineraryApi.groupItineraryItems(
                Arrays.asList(returnFlight, hotel, outboundFlight, train));

        // Trip A starts first (day 1), so it comes first; each trip lists its stages in order.
        assertEquals(2, itineraries.size());
        assertEquals(Arrays.asList(outboundFlight, returnFlight), itineraries.get(0).items);
        assertSame(hotel, itineraries.get(1).items.get(0));
        assertSame(train, itineraries.get(1).items.get(1));
    }

    private static ItineraryItem item(String itineraryId, int day)
    {
        ItineraryItem item = new ItineraryItem();
        item.setItineraryId(itineraryId);
        item.setDepartureDateTime_local(new Date(day * 86_400_000L));
        return item;
    }
}
