/*
 * Downloads the premise groups for the logged-in user and replaces the stored RealmPremiseGroup
 * rows with them in a single Realm transaction. The constructor chooses the query once.
 * readJson(JSONArray) then deletes the old groups, writes each new one, and collects the icon ids
 * whose file is not yet on disk. Only when no group was stored before this sync does it also
 * create a RealmUserPremiseGroup for every group, and the missing icons are then fetched one by
 * one before the transaction ends. The JSONObject variant does nothing.
 */
package com.jalverex.android.task.syncTasks;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.AbstractTask;

import io.realm.Realm;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.file.bitmap.IconManager;
import uk.co.obsania.solacelivetracking.model.Customer;
import uk.co.obsania.solacelivetracking.model.Person;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmPremiseGroup;
import uk.co.obsania.solacelivetracking.realm.RealmUserPremiseGroup;

public class PremiseGroupSyncTask extends AbstractTask {

    private final IconManager iconManager;
    private boolean isFirstLoad;

    public PremiseGroupSyncTask(Context context) {
        super(context, "internal/premise-groups");
        this.iconManager = new IconManager(context);


        // Unless the person's role id equals this fixed id, the query is narrowed by customer id
        // as well; for that one role the customer id is left out.
        if (!(Person.getRoleId().equals("2f46a9b2-49fe-429e-bcd9-a3fa04bcced7"))) {
            setQuery(String.format("userId=%s&enabled=true&customerId=%s", RealmLoginSession.getUserIdAsUUID().toString(),Customer.getCustomerId() ));
        } else {
            setQuery(String.format("userId=%s&enabled=true", RealmLoginSession.getUserIdAsUUID().toString()));
        }
    }

    @Override
    protected void readJson(JSONArray arr) {
        try(Realm realm = Realm.getDefaultInstance()){
            realm.executeTransaction(internalRealm -> {
                try {

                    Set<String> icons = new HashSet<>();
                    // This must be read before the delete below, because afterwards the table is
                    // always empty and every sync would count as a first load.
                    isFirstLoad = realm.where(RealmPremiseGroup.class).findFirst() == null;

                    // Remove all old premise config
                    internalRealm.where(RealmPremiseGroup.class).findAll().deleteAllFromRealm();

                    for (int i = 0; i < arr.length(); i++) {
                        RealmPremiseGroup group = new RealmPremiseGroup(arr.getJSONObject(i));
                        internalRealm.copyToRealmOrUpdate(group);

                        String iconId = group.getIconId();
                        if(iconId != null) {
                            File iconFile = iconManager.getIconFile(iconId);
                            // Only icons without a file on disk are queued, and because the ids go
                            // into a set, an icon shared by several groups is downloaded once.
                            if(!iconFile.exists()) {
                                icons.add(iconId);
                            }
                        }
                    }

                    // Example: on a first sync with three groups, three user-group rows are
                    // written, one per group id; later syncs leave user groups untouched, even for
                    // newly added groups.
                    if(isFirstLoad) {
                        for(RealmPremiseGroup group : internalRealm.where(RealmPremiseGroup.class).findAll()) {
                            RealmUserPremiseGroup userGroup = new RealmUserPremiseGroup(group.getPremiseGroupId());
                            internalRealm.copyToRealmOrUpdate(userGroup);
                        }
                    }

                    if(icons.size() > 0) {
                        for(String iconId : icons) {
                            iconManager.getIconSync(iconId);
                        }
                    }

                } catch (JSONException e) {
                    // A JSON error stops the loop here and is rethrown, so the transaction is
                    // cancelled and the delete and any groups written before it are rolled back.
                    throw new RuntimeException(e);
                }
            });

        }
        Log.d(getClass().toString(), "ended");
    }

    @Override
    protected void readJson(JSONObject obj) {

    }
}
