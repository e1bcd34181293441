/*
 * Checks how AppUtils.getAlertColour picks an alert's colour. The test stores one risk level tied
 * to one colour in the app's Realm database, then builds alerts the way server data arrives, from
 * JSON through Alert2 to Alert. A known risk gives the stored RGB colour. The scheduled-itinerary
 * category gives the grey resource colour whatever its risk, and an unknown risk gives the
 * fallback that is passed in.
 */
package app.geofence;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import app.model.Alert2;
import app.model.Colour2;
import app.model.RiskLevelRecord;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.Alert;

@RunWith(RobolectricTestRunner.class)
public class AlertColourTest
{
    /**
     * The same risk id goes into the stored risk level and into each alert, so the lookup by risk
     * can match.
     */
    private static final String HIGH = "f53a50ba-3479-4938-949f-0d7efc5ce8d3";
    private static final String SCHEDULED_ITINERARY = "c3454266-171c-45ca-82f7-c1e7bf63966e";

    @Test
    public void anAlertTakesItsRiskColourUnlessItsCategoryHasAFixedOne() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // The database must be set up before getConfig is read for the instance below.
        SolaceDB.init(context);
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            realm.executeTransaction(r -> {
                try
                {
                    // The risk level names its colour by colourId red, which the Colour2 record
                    // stored next supplies.
                    r.copyToRealmOrUpdate(new RiskLevelRecord(new JSONObject(
                            "{\"riskId\": \"" + HIGH + "\", \"riskName\": \"High\", \"colourId\": \"red\"}")));
                    r.copyToRealmOrUpdate(new Colour2(new JSONObject(
                            "{\"colourId\": \"red\", \"colourName\": \"Red\", \"colourRed\": 200, \"colourGreen\": 10, \"colourBlue\": 20}")));
                }
                catch (Exception e)
                {
                    // Realm's transaction callback cannot throw checked exceptions, so a JSON
                    // parse failure is wrapped instead.
                    throw new RuntimeException(e);
                }
            });
        }

        Alert riskAlert = new Alert(new Alert2(serverAlert("crime-category", HIGH)));
        // Channels 200, 10 and 20 of the stored colour are expected back packed as one int colour.
        assertEquals(Color.rgb(200, 10, 20), AppUtils.getAlertColour(context, riskAlert, Color.BLACK));

        // Category ids are compared upper-cased, so the server's lower-case id still matches.
        Alert itineraryAlert = new Alert(new Alert2(serverAlert(SCHEDULED_ITINERARY, HIGH)));
        assertEquals(ContextCompat.getColor(context, R.color.grayColour),
                AppUtils.getAlertColour(context, itineraryAlert, Color.BLACK));

        // No risk level with this id is stored, so the black fallback argument is expected back
        // unchanged.
        Alert unknownRisk = new Alert(new Alert2(serverAlert("crime-category", "no-such-risk")));
        assertEquals(Color.BLACK, AppUtils.getAlertColour(context, unknownRisk, Color.BLACK));
    }

    /**
     * Builds an alert record shaped like the server's, with the given category and risk and a JSON
     * null for notes.
     */
    private static JSONObject serverAlert(String categoryId, String riskId) throws Exception
    {
        return new JSONObject("{\"alertId\": \"a1\", \"title\": \"Road closed\", \"description\": \"Flooding\","
                + " \"categoryId\": \"" + categoryId + "\", \"riskId\": \"" + riskId + "\","
                + " \"startDate\": \"2024-03-01T10:00:00\", \"createdDate\": \"2024-03-01T09:00:00\","
                + " \"countryId\": \"gb\", \"latitude\": 51.5, \"longitude\": -0.12, \"notes\": null}");
    }
}
