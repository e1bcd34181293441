/*
 * Holds country-to-region-to-continent rows in Realm, rebuilt from a CSV asset bundled with the
 * app. buildTable first deletes every stored row in one transaction, then reads the asset line by
 * line and inserts each row in its own transaction under a fresh random UUID key. Realm failures
 * are printed and swallowed, while I/O failures from opening or reading the asset are printed and
 * rethrown to the caller. A JSON constructor copies the same seven fields from server data
 * instead.
 */
package uk.co.obsania.solacelivetracking.realm;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.jalverex.android.util.JsonUtil;
import com.jalverex.csv.CSVReader;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

public class RealmCountryRegion extends RealmObject {
    /**
     * When built by buildTable the key is a random UUID, so the same CSV row gets a different id
     * on every rebuild.
     */
    @PrimaryKey
    private String countryRegionId;
    private String countryId;
    private String countryName;
    private String regionId;
    private String regionName;
    private String regionContinentId;
    private String regionContinentName;

    public RealmCountryRegion() {
    }

    public RealmCountryRegion(JSONObject json) throws JSONException {
        this.countryRegionId = JsonUtil.optString(json, "countryRegionId");
        this.countryId = JsonUtil.optString(json, "countryId");
        this.countryName = JsonUtil.optString(json, "countryName");
        this.regionId = JsonUtil.optString(json, "regionId");
        this.regionName = JsonUtil.optString(json, "regionName");
        this.regionContinentId = JsonUtil.optString(json, "regionContinentId");
        this.regionContinentName = JsonUtil.optString(json, "regionContinentName");
    }

    // ------ STATIC METHODS ------ //

    public static void buildTable(Context context) throws IOException {

        // Clear any existing entries from the table
        try (Realm realmDel = Realm.getInstance(SolaceDB.getConfig())) {
            // The delete runs in its own Realm instance that is closed before the import starts. A
            // Realm failure here is only printed, and the import still proceeds.
            realmDel.executeTransaction(realmObj -> realmObj.where(RealmCountryRegion.class).findAll().deleteAllFromRealm());
        } catch (RealmException | RealmFileException ex) {
            ex.printStackTrace();
        }

        AssetManager am = context.getAssets();
        CSVReader reader = null;

        try {
            reader = new CSVReader(am.open("country_regions_data.csv"));   // Open the file

            try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                while (true) {
                    // A null row marks the end of the data. Each row needs at least six columns,
                    // mapped in order to the six fields below; a shorter row throws
                    // ArrayIndexOutOfBoundsException, which none of these catch blocks handle.
                    String[] nextLine = reader.readComponents(true);

                    if (nextLine == null) {
                        break;
                    }
                    final RealmCountryRegion obj = new RealmCountryRegion();
                    // A new UUID per row means copyToRealmOrUpdate always inserts and never
                    // overwrites an existing row.
                    obj.countryRegionId = UUID.randomUUID().toString();
                    obj.countryId = nextLine[0];
                    obj.countryName = nextLine[1];
                    obj.regionId = nextLine[2];
                    obj.regionName = nextLine[3];
                    obj.regionContinentId = nextLine[4];
                    obj.regionContinentName = nextLine[5];
                    // One transaction per row, so a failure partway through leaves the rows before
                    // it committed. obj is final so the lambda can capture it.
                    realm.executeTransaction(realmObj -> realmObj.copyToRealmOrUpdate(obj));
                }
            } catch (RealmException | RealmFileException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // The caller sees the original I/O error; the finally block still runs first and
            // closes the reader.
            throw ex;
        } finally {
            // Close the reader
            if (reader != null) {
                try {
                    // Errors while closing are only printed, so they never replace an exception
                    // already being thrown.
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    // Logs every country region stored in the database
    private static void print_country_regions() {
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            Iterator<RealmCountryRegion> craIter = realm.where(RealmCountryRegion.class).findAll().iterator();
            RealmCountryRegion cra;
            while (craIter.hasNext()) {
                cra = craIter.next();
                // Each row goes to the info log under the class's simple name, using the row
                // object's toString.
                Log.i(RealmCountryRegion.class.getSimpleName(), cra.toString());
            }
        }
    }
}
