/*
 * Checks the UTC date handling of TrackingLocation and UTCFormatter. A fix written to JSON and
 * read back keeps the same second, text parses and formats as UTC whatever the default zone, and
 * text in another layout throws IllegalStateException. The tests that depend on the zone set a
 * non-UTC default and restore the previous one in finally, so later tests keep theirs.
 */
package com.jalverex.android.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.obsania.solacelivetracking.model.TrackingLocation;

@RunWith(RobolectricTestRunner.class)
public class UTCFormatterTest
{
    @Test
    public void trackingTimestampsTravelAsUtcTextAndReadBackToTheSameSecond() throws Exception
    {
        TimeZone previous = TimeZone.getDefault();
        // New York's offset from UTC is not zero, so a conversion that used the local zone would
        // shift the time by hours.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try
        {
            TrackingLocation sent = new TrackingLocation(51.5, -0.12);
            JSONObject json = new JSONObject();
            sent.writeJSONObject(json);

            // Whole seconds, no zone suffix: "yyyy-MM-dd'T'HH:mm:ss".
            assertEquals(19, json.getString("dateTimeStamp").length());

            json.put("locationUpdateId", "a8d2c4f0-1b3e-4c5d-8e9f-0a1b2c3d4e5f");
            json.put("groupId", "b7e1d3c2-2a4f-4b6e-9d8c-1f2e3d4c5b6a");
            TrackingLocation received = new TrackingLocation(0, 0);
            received.readJSONObject(json);

            // Integer division drops the milliseconds the text cannot carry: for example,
            // 1700000000123 / 1000 * 1000 = 1700000000000.
            assertEquals(sent.getDateTime().getTime() / 1000 * 1000, received.getDateTime().getTime());
        }
        finally
        {
            TimeZone.setDefault(previous);
        }
    }

    @Test
    public void serverTextIsReadAsUtc()
    {
        TimeZone previous = TimeZone.getDefault();
        // Kolkata is UTC+5:30, so reading the epoch text as local time would give -19800000
        // instead of 0.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try
        {
            assertEquals(0L, UTCFormatter.stringToDate("1970-01-01T00:00:00").getTime());
            assertEquals("1970-01-01T00:00:00", UTCFormatter.dateToString(new java.util.Date(0)));
        }
        finally
        {
            TimeZone.setDefault(previous);
        }
    }

    @Test(expected = IllegalStateException.class)
    public void unreadableTextIsRejected()
    {
        // Slashes and a missing seconds field do not match the yyyy-MM-dd'T'HH:mm:ss layout.
        UTCFormatter.stringToDate("05/03/2024 10:20");
    }
}
