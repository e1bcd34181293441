/*
 * Loads alerts from the local Realm database on a background thread, keeping only those whose
 * category and risk both appear among the categories and risks the user has stored, newest start
 * date first. Each RealmAlert row is converted to an Alert while the Realm instance is still open,
 * and the instance is closed before returning. The list is delivered once to the callback on the
 * main thread, after which the reference is dropped. SelectLocalAlertsTask builds on
 * doInBackground to filter this list further.
 */
package uk.co.obsania.solacelivetracking.task;

import android.os.AsyncTask;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.Alert;
import uk.co.obsania.solacelivetracking.realm.RealmAlert;
import uk.co.obsania.solacelivetracking.realm.RealmUserCategory;
import uk.co.obsania.solacelivetracking.realm.RealmUserRisk;

/**
 * Performs an async query to obtain a list of alerts from the local DB.
 */
public class SelectAlertsTask extends AsyncTask<Void, Void, List<Alert>> {

    public interface SelectAlertsCallback {
        void onSelectAlertsTaskComplete(List<Alert> alertList);
    }

    /**
     * May stay null, in which case the results are discarded after loading.
     */
    private SelectAlertsCallback mCallback = null;

    public SelectAlertsTask() {}

    public SelectAlertsTask(SelectAlertsCallback callback) {
        mCallback = callback;
    }

    public SelectAlertsCallback getCallback() {
        return mCallback;
    }

    public void setCallback(SelectAlertsCallback callback) {
        mCallback = callback;
    }

    @Override
    protected List<Alert> doInBackground(Void... voids) {
        List<Alert> alertList = new ArrayList<>();

        // Try-with-resources closes the Realm on every path; on a Realm or file exception the
        // trace is printed and whatever list was built so far, possibly empty, is returned, never
        // null.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            // Get a composite list of user category IDs of interest:
            RealmResults<RealmUserCategory> userCategories = realm.where(RealmUserCategory.class).findAll();
            // Sized to the result count, so a null row leaves a null slot in the array rather than
            // shortening it.
            String[] userCategoryIds = new String[userCategories.size()];
            for (int i = 0; i < userCategories.size(); i++) {
                RealmUserCategory ucat = userCategories.get(i);
                if (ucat != null)
                    userCategoryIds[i] = ucat.getCategoryId();
            }

            // Get user chosen risks:
            RealmResults<RealmUserRisk> userRisks = realm.where(RealmUserRisk.class).findAll();
            String[] userRiskIds = new String[userRisks.size()];
            for (int i = 0; i < userRisks.size(); i++) {
                RealmUserRisk urisk = userRisks.get(i);
                if (urisk != null)
                    userRiskIds[i] = urisk.getRiskId();
            }

            // Query alerts wrt to user categories and risk choices, newest first
            final RealmResults<RealmAlert> results = realm.where(RealmAlert.class)
                    .in("categoryId", userCategoryIds).and()
                    .in("riskId", userRiskIds)
                    .sort("startDate", Sort.DESCENDING)
                    .findAll();

            // Conversion must happen inside the try, because the RealmResults are tied to the
            // Realm instance closed at the end of the block.
            final Iterator<RealmAlert> realmAlertIterator = results.iterator();
            while (realmAlertIterator.hasNext()) {
                alertList.add(new Alert(realmAlertIterator.next()));
            }
        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
        }

        return alertList;
    }

    @Override
    protected void onPostExecute(List<Alert> alertList) {
        super.onPostExecute(alertList);

        if (mCallback != null) {
            mCallback.onSelectAlertsTaskComplete(alertList);

            // Remove callback reference as soon as its invoked
            mCallback = null;
        }
    }
}
