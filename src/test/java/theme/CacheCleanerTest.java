/*
 * Tests how CacheCleaner picks the theme colours from the stored customer record. It reads them
 * once and keeps them until the next clear(): after an empty store it gives the defaults, and it
 * only picks up a newly stored customer after clearing again. The test also checks that a primary
 * colour which cannot be parsed does not stop the colours from resolving.
 */
package theme;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import app.model.CustomerRecord;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest
{
    /**
     * Replaces every stored customer with one record in a single transaction, so CacheCleaner can
     * only find this customer's colours.
     */
    private static void storeCustomer(String primaryColour, String secondaryColour)
    {
        CustomerRecord customer = new CustomerRecord();
        customer.setCustomerId("3f1c2b7a-9d4e-4a8b-b6c5-2e1d0f9a8b7c");
        customer.setPrimaryColour(primaryColour);
        customer.setSecondaryColour(secondaryColour);
        // The Realm is closed when the block ends, while the record stays stored for CacheCleaner
        // to read.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            realm.executeTransaction(r -> {
                r.delete(CustomerRecord.class);
                r.copyToRealmOrUpdate(customer);
            });
        }
    }

    @Test
    public void customerColoursApplyAfterEachClearAndBadOnesFallBack()
    {
        // SolaceDB is set up against this test's application before any Realm is opened from its
        // config.
        SolaceDB.init(RuntimeEnvironment.getApplication());
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            // With no customer stored, the clear() that follows must fall back to the built-in
            // colours.
            realm.executeTransaction(r -> r.delete(CustomerRecord.class));
        }
        CacheCleaner.clear();
        assertEquals(Color.parseColor("#313A49"), CacheCleaner.getBackgroundColor());
        assertEquals(Color.WHITE, CacheCleaner.getTextColor());

        storeCustomer("not a colour", "AE1335");
        // Cached until the next clear, as after a sync.
        assertEquals(Color.parseColor("#313A49"), CacheCleaner.getBackgroundColor());

        CacheCleaner.clear();
        // The primary colour "not a colour" is unusable, so the background comes from the stored
        // secondary "AE1335", read as #AE1335. The group default stays the bare hex string
        // "2D8CD3".
        assertEquals(Color.parseColor("#AE1335"), CacheCleaner.getBackgroundColor());
        assertEquals("2D8CD3", CacheCleaner.defaultGroupBackgroundColour());
        assertEquals(Color.WHITE, CacheCleaner.getForegroundColor());
    }
}
