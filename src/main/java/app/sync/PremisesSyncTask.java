/*
 * Replaces every stored premise, together with its contacts, based users, attachments and links,
 * with the list the server returns for the session user. readJson(JSONArray) opens the default
 * Realm and runs storePremises in a single transaction, so the deletes and all inserts commit
 * together, or not at all when a JSONException is rethrown. The JSONObject variant does nothing,
 * so only an array response is stored.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.LoginSessionSettings;
import app.model.Media2;
import app.model.Premise2;
import app.model.PremiseContact2;
import app.model.PremiseLink2;
import app.model.PremiseUser2;

import com.jalverex.android.task.JsonApiTask;

public class PremisesSyncTask extends JsonApiTask
{
	public PremisesSyncTask(Context context)
	{
		super(context, "internal/premises");
		// The query carries the session uuid as userId, along with fixed os and user flags.
		setQuery(String.format("userId=%s&os=Android&user=true", LoginSessionSettings.getSessionUuid().toString()));
	}

	@Override
	protected void readJson(JSONObject json)
	{
		//Not implemented
	}

	private static void storePremises(JSONArray json, Realm realm)
	{
		try
		{
			// Delete existing premises with their contacts, users, attachments and links
            realm.where(Premise2.class).findAll().deleteAllFromRealm();
            realm.where(PremiseContact2.class).findAll().deleteAllFromRealm();
            realm.where(PremiseUser2.class).findAll().deleteAllFromRealm();
            // Only media with a null alertId are cleared, so media rows tied to an alert survive
            // the resync.
            realm.where(Media2.class).equalTo("alertId", (String) null).findAll().deleteAllFromRealm();
            realm.where(PremiseLink2.class).findAll().deleteAllFromRealm();
			
			// These are reused for each premise and each of its arrays; jobj is the same premise
			// object fetched again by index.
			JSONArray arr;
			JSONObject jobj;
			Premise2 premise;

			for (int i = 0; i < json.length(); i++)
			{
				premise = new Premise2(json.getJSONObject(i));

				realm.copyToRealmOrUpdate(premise);

				// Each premise must carry all four arrays. A missing one throws, and the exception
				// is rethrown below, so the transaction is cancelled and nothing is committed.
				arr = json.getJSONObject(i).getJSONArray("contacts");
				for (int j = 0; j < arr.length(); j++)
					realm.copyToRealmOrUpdate(new PremiseContact2(arr.getJSONObject(j)));

				arr = json.getJSONObject(i).getJSONArray("basedUsers");
				for (int j = 0; j < arr.length(); j++)
					realm.copyToRealmOrUpdate(new PremiseUser2(arr.getJSONObject(j)));

				jobj = json.getJSONObject(i);
				arr = jobj.getJSONArray("attachments");
				for (int j = 0; j < arr.length(); j++)
				{
					Media2 media = new Media2(arr.getJSONObject(j));
					// Each attachment gets the enclosing premise's id through assignUrl before it
					// is stored.
					media.assignUrl(premise.getPremiseId());
					realm.copyToRealmOrUpdate(media);
				}

				arr = jobj.getJSONArray("links");
				for (int j = 0; j < arr.length(); j++)
				{
                    PremiseLink2 link = new PremiseLink2(arr.getJSONObject(j));
					// Links likewise take the id of the premise they were nested in.
					link.updatePremiseId(premise.getPremiseId());
                    realm.copyToRealmOrUpdate(link);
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
		try (Realm realm = Realm.getDefaultInstance()){
			realm.executeTransaction(realm1 -> {
				storePremises(json, realm1);
			});
		}

		Log.d(this.getClass().toString(), "ended");
	}


}
