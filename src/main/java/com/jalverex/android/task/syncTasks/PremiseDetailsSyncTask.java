/*
 * Rebuilds the premise data from an array of premises: after four tables are cleared, each premise
 * is stored with its contacts, based users and attachments. Everything runs in one transaction, so
 * a malformed premise cancels the whole rebuild. That JSON failure is then caught and printed
 * rather than passed on, while any other runtime failure still leaves readJson.
 */
package com.jalverex.android.task.syncTasks;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.AbstractTask;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmMedia;
import uk.co.obsania.solacelivetracking.realm.RealmPremise;
import uk.co.obsania.solacelivetracking.realm.RealmPremiseContact;
import uk.co.obsania.solacelivetracking.realm.RealmPremiseUser;

public class PremiseDetailsSyncTask extends AbstractTask {
    public PremiseDetailsSyncTask(Context context) {
        super(context, "internal/premises");
        setQuery(String.format("userId=%s&os=Android&user=true", RealmLoginSession.getUserIdAsUUID().toString()));
    }

    @Override
    protected void readJson(final JSONArray results) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    try {
                        // All four tables are cleared together so no contact, user or media row
                        // outlives the premise list it came from.
                        realm.where(RealmPremise.class).findAll().deleteAllFromRealm();
                        realm.where(RealmPremiseContact.class).findAll().deleteAllFromRealm();
                        realm.where(RealmPremiseUser.class).findAll().deleteAllFromRealm();
                        realm.where(RealmMedia.class).findAll().deleteAllFromRealm();

                        for (int i = 0; i < results.length(); i++) {
                            JSONObject object = results.getJSONObject(i);
                            RealmPremise premise = new RealmPremise(object);
                            // The premise is written before its children, and its id is used below
                            // to tie each attachment to it.
                            realm.copyToRealmOrUpdate(premise);

                            // Every premise must contain contacts, basedUsers and attachments
                            // arrays. If one is missing, the loop stops and the whole transaction
                            // is cancelled, so the previously stored data is kept.
                            JSONArray contacts = results.getJSONObject(i).getJSONArray("contacts");
                            for (int c = 0; c < contacts.length(); c++) {
                                RealmPremiseContact contact = new RealmPremiseContact(contacts.getJSONObject(c));
                                realm.copyToRealmOrUpdate(contact);
                            }

                            JSONArray basedUsers = results.getJSONObject(i).getJSONArray("basedUsers");
                            for (int u = 0; u < basedUsers.length(); u++) {
                                RealmPremiseUser user = new RealmPremiseUser(basedUsers.getJSONObject(u));
                                realm.copyToRealmOrUpdate(user);
                            }

                            JSONArray attachments = results.getJSONObject(i).getJSONArray("attachments");
                            for (int m = 0; m < attachments.length(); m++) {
                                RealmMedia media = new RealmMedia(attachments.getJSONObject(m));
                                // Attachments are linked to their premise by setting premiseId
                                // here, from the premise parsed just above.
                                media.setPremiseId(premise.getPremiseId());
                                realm.copyToRealmOrUpdate(media);
                            }
                        }
                    } catch (JSONException e) {
                        // execute cannot throw JSONException, so it is wrapped; the transaction is
                        // then cancelled and the wrapper reaches the catch below.
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (RuntimeException e) {
            // Only the wrapped JSONException from inside the transaction is absorbed; then the old
            // premise data remains and the method still logs its end.
            if (!(e.getCause() instanceof JSONException)) {
                throw e;
            }
            e.printStackTrace();
        }

        Log.d(getClass().toString(), "ended");
    }

    @Override
    protected void readJson(JSONObject results) {
    }
}
