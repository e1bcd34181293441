/*
 * Checks JSON parsing for Airport and CustomerFile. A null or missing string or UUID field gives
 * null and a missing double gives 0.0, while the rest of the record is still read. A present UUID
 * string is parsed, and a zone-less server date is read as UTC whatever the device's zone.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.obsania.solacelivetracking.model.Airport;
import uk.co.obsania.solacelivetracking.model.CustomerFile;

@RunWith(RobolectricTestRunner.class)
public class JsonFieldsTest
{
    @Test
    public void nullAndMissingFieldsBecomeNullWithoutStoppingTheRecord() throws Exception
    {
        Airport airport = new Airport(new JSONObject(
                "{\"airportId\": \"A1\", \"name\": null, \"latitude_deg\": \"51.47\", \"countryId\": null}"));

        assertEquals("A1", airport.getAirportId());
        assertNull(airport.getName());
        assertNull(airport.getIataCode());
        assertNull(airport.getCountryId());
        // The latitude arrives as the string "51.47" and still comes back as a double.
        assertEquals(51.47, airport.getLatitudeDeg(), 0.0);
        assertEquals(0.0, airport.getLongitudeDeg(), 0.0);
    }

    @Test
    public void presentUuidIsParsed() throws Exception
    {
        Airport airport = new Airport(new JSONObject(
                "{\"airportId\": \"A2\", \"countryId\": \"8469fe9e-528e-4fa4-a9b1-d67bd45ac3cb\"}"));

        assertEquals(UUID.fromString("8469fe9e-528e-4fa4-a9b1-d67bd45ac3cb"), airport.getCountryId());
    }

    @Test
    public void serverDatesAreUtcWhateverTheDeviceZone() throws Exception
    {
        TimeZone previous = TimeZone.getDefault();
        // Tokyo is nine hours ahead of UTC, so a parse in the device zone would be off by nine
        // hours; the finally block restores the zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try
        {
            // The startDate field is what getCreatedOn returns.
            CustomerFile file = new CustomerFile(new JSONObject("{\"startDate\": \"2024-03-05T10:20:30\"}"));
            // 2024-03-05T10:20:30Z
            assertEquals(1709634030000L, file.getCreatedOn().getTime());

            assertNull(new CustomerFile(new JSONObject("{\"startDate\": null}")).getCreatedOn());
        }
        finally
        {
            TimeZone.setDefault(previous);
        }
    }
}
