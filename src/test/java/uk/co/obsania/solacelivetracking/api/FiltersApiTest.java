/*
 * Feeds a filters JSON response to AlertFiltersApi and checks the results. Each category and risk
 * must come back paired with whether the user selected it. Risks and colours must be written to
 * Realm. A session settings row is stored first in the app's Realm, before the API object is
 * built.
 */
package uk.co.obsania.solacelivetracking.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.model.Colour2;
import app.model.LoginSessionSettings;
import app.model.Risk2;

import io.realm.Realm;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import items.CheckableItem;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.FeedCategory;
import uk.co.obsania.solacelivetracking.model.Risk;

@RunWith(RobolectricTestRunner.class)
public class FiltersApiTest
{
    /**
     * Ids that the JSON uses both in items and in userItems; whether an item is checked depends on
     * that match.
     */
    private static final String CRIME = "1d2c3b4a-5f6e-4d7c-8b9a-0f1e2d3c4b5a";
    private static final String WEATHER = "6a5b4c3d-2e1f-4a0b-9c8d-7e6f5a4b3c2d";
    private static final String HIGH = "f53a50ba-3479-4938-949f-0d7efc5ce8d3";

    @Test
    public void theUsersSelectedCategoriesAndRisksComeBackChecked() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        SolaceDB.init(context);
        LoginSessionSettings session = new LoginSessionSettings();
        session.setSessionId("0b6c1f52-5a0e-4c8e-9d3e-2f8a1c7b9e10");
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(session));
        }

        FiltersApi.AlertFiltersApi api = new FiltersApi.AlertFiltersApi(context, false);
        // Two categories, of which only the second is in userItems, and one risk that is both
        // listed and selected; the risk names colour c1, which the colours array defines.
        api.readJson(new JSONObject("{"
                + "\"categoryFilters\": {\"items\": ["
                + "{\"categoryId\": \"" + CRIME + "\", \"categoryName\": \"Crime\"},"
                + "{\"categoryId\": \"" + WEATHER + "\", \"categoryName\": \"Weather\"}],"
                + " \"userItems\": [\"" + WEATHER + "\"]},"
                + "\"riskFilters\": {\"items\": [{\"riskId\": \"" + HIGH + "\", \"riskName\": \"High\", \"colourId\": \"c1\"}],"
                + " \"userItems\": [\"" + HIGH + "\"]},"
                + "\"colours\": [{\"colourId\": \"c1\", \"colourName\": \"Red\", \"colourRed\": 200, \"colourGreen\": 0, \"colourBlue\": 0}]}"));

        // Categories keep the JSON order: Crime comes first and unchecked, Weather second and
        // checked, since only WEATHER is in userItems.
        List<CheckableItem<FeedCategory>> categories = api.getCheckedCategories();
        assertEquals(2, categories.size());
        assertEquals("Crime", categories.get(0).first.getCategoryName());
        assertFalse(categories.get(0).second);
        assertTrue(categories.get(1).second);

        // The single risk is checked because HIGH is in its userItems.
        List<CheckableItem<Risk>> risks = api.getCheckedRisks();
        assertEquals(1, risks.size());
        assertTrue(risks.get(0).second);

        // The user's risk selection and the risk colours are kept for the map.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            assertNotNull(realm.where(Risk2.class).equalTo("riskId", HIGH).findFirst());
            // colourRed 200 from the JSON is kept as the stored colour's red value.
            assertEquals(200, realm.where(Colour2.class).equalTo("colourId", "c1").findFirst().getRed());
        }
    }
}
