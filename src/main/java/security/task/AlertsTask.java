/*
 * Loads alerts on a background thread and passes them to a callback on completion. It reads every
 * stored category id and risk id from the Realm database, then selects the Alert2 records that
 * match both id sets, newest startDate first, and wraps each one as an Alert. The Realm instance
 * is opened and closed within doInBackground, and the result list is never null. The listener is
 * called at most once and then cleared.
 */
package security.task;

import android.os.AsyncTask;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayList;
import java.util.List;

import app.model.Alert2;
import app.model.CategoryIdRecord;
import app.model.Risk2;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import uk.co.obsania.solacelivetracking.model.Alert;

public class AlertsTask extends AsyncTask<Void, Void, List<Alert>> {

    public interface AlertsCallback {
        void onAlertsLoaded(List<Alert> alerts);
    }

    private AlertsCallback listener;

    public AlertsTask(AlertsCallback listener) {
        this.listener = listener;
    }

    @Override
    protected List<Alert> doInBackground(Void... voids) {
        List<Alert> result = new ArrayList<>();
        // The Realm is closed by try-with-resources. On a Realm error, the alerts gathered so far
        // are returned, which is an empty list if the failure happens before the final query.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            RealmResults<CategoryIdRecord> idResults = realm.where(CategoryIdRecord.class).findAll();
            String[] ids = new String[idResults.size()];
            for (int i = 0; i < idResults.size(); ++i) {
                CategoryIdRecord r = idResults.get(i);
                if(r != null) {
                    ids[i] = r.getCategoryId();
                }
            }
            RealmResults<Risk2> riskResults = realm.where(Risk2.class).findAll();
            String[] riskIds = new String[riskResults.size()];
            for (int i = 0; i < riskResults.size(); ++i) {
                Risk2 r = riskResults.get(i);
                if(r != null) {
                    riskIds[i] = r.getRiskId();
                }
            }
            // An alert must match one of the stored categories and one of the stored risks. For
            // example, if no Risk2 rows exist, riskIds is empty and the query returns no alerts.
            RealmResults<Alert2> alertResults = realm.where(Alert2.class).in("categoryId", ids).and().in("riskId", riskIds).sort("startDate", Sort.DESCENDING).findAll();
            for (Alert2 a : alertResults) {
                Alert alert = new Alert(a);
                result.add(alert);
            }
        }
        catch (RealmException | RealmFileException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<Alert> alerts) {
        super.onPostExecute(alerts);
        // Return the alerts to the caller.
        if(listener != null) {
            listener.onAlertsLoaded(alerts);
            // Clearing the listener releases the reference and stops a second delivery to the same
            // callback.
            listener = null;
        }
    }

    public void setListener(AlertsCallback listener)
    {
        this.listener = listener;
    }
}
