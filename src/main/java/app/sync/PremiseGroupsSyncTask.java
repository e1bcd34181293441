/*
 * Downloads the premise groups visible to the session user and replaces the stored set with them
 * in one Realm transaction. The constructor builds the query once. readJson(JSONArray) opens the
 * default Realm and runs storePremiseGroups inside executeTransaction, where a JSON error becomes
 * a RuntimeException that cancels the whole write. On a first sync, when no group was stored
 * before, each group also gets a ValueRecord, and icons with no local file are fetched through the
 * ImageLoader.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import io.realm.Realm;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.LoginSessionSettings;
import app.model.PremiseGroup2;
import app.model.ValueRecord;
import images.ImageLoader;

import com.jalverex.android.task.JsonApiTask;

import uk.co.obsania.solacelivetracking.model.Customer;
import uk.co.obsania.solacelivetracking.model.Person;

public class PremiseGroupsSyncTask extends JsonApiTask
{
    private final ImageLoader fileStore;
    private boolean initialSync;


    public PremiseGroupsSyncTask(Context context)
    {
        super(context, "internal/premise-groups");
        fileStore = new ImageLoader(context);

        // users of this role are not limited to one customer
        if(!Person.getRoleId().equals("2f46a9b2-49fe-429e-bcd9-a3fa04bcced7"))
        {
            setQuery(String.format("userId=%s&enabled=true&customerId=%s", LoginSessionSettings.getSessionUuid().toString(), Customer.getCustomerId()));
        }
        else
        {
            setQuery(String.format("userId=%s&enabled=true", LoginSessionSettings.getSessionUuid().toString()));
        }
    }

    @Override
    protected void readJson(JSONObject json)
    {
        //Not implemented
    }

    private void storePremiseGroups(Realm existingRealm, JSONArray json, Realm realm)
    {
        try
        {
            // A set, so an icon shared by several groups is fetched once.
            Set<String> newIconIds = new HashSet<>();
            // This is read before the delete below; checked afterwards, the table would always be
            // empty and every sync would count as initial.
            initialSync = existingRealm.where(PremiseGroup2.class).findFirst() == null;

            // Delete existing premise groups
            realm.where(PremiseGroup2.class).findAll().deleteAllFromRealm();

            for(int i = 0; i < json.length(); i++)
            {
                PremiseGroup2 premiseGroup = new PremiseGroup2(json.getJSONObject(i));
                realm.copyToRealmOrUpdate(premiseGroup);

                String iconId = premiseGroup.getIconId();
                if (iconId != null && !fileStore.getFile(iconId).exists()) newIconIds.add(iconId);
            }

            if (initialSync)
            {
                // Reads back the groups just written in this transaction and adds one ValueRecord
                // for each group id.
                for (PremiseGroup2 group : realm.where(PremiseGroup2.class).findAll())
                {
                    realm.copyToRealmOrUpdate(new ValueRecord(group.getPremiseGroupId()));
                }
            }

            if (newIconIds.size() > 0)
            {
                // icons without a local file
                for (String id : newIconIds)
                {
                    fileStore.fetchBitmap(id);
                }
            }
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void readJson(JSONArray json)
    {
        try (Realm realm = Realm.getDefaultInstance())
        {
            realm.executeTransaction(realm1 -> {
                // Any JSON failure is rethrown inside, so the transaction is cancelled and nothing
                // is committed.
                storePremiseGroups(realm, json, realm1);
            });
        }

        Log.d(this.getClass().toString(), "ended");
    }
}
