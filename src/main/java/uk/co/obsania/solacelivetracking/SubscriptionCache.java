/*
 * Returns the user's subscription, built from the first SubscriptionSettings record in the
 * SolaceDB Realm. It falls back to UserSubscription.noSubscription() when there is no record or
 * Realm throws a RealmException. Every call re-reads the database and overwrites
 * cachedSubscription. Both methods are synchronized on the class, so two threads never write the
 * field at once.
 */
package uk.co.obsania.solacelivetracking;

import io.realm.exceptions.RealmException;
import io.realm.Realm;

import app.model.SubscriptionSettings;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import uk.co.obsania.solacelivetracking.model.UserSubscription;

public class SubscriptionCache {

    private static UserSubscription cachedSubscription;

    public synchronized static UserSubscription getSubscription(){
        // try-with-resources closes the Realm instance on both the normal path and the exception
        // path.
        try(Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            SubscriptionSettings settings = realm.where(SubscriptionSettings.class).findFirst();

            if(settings != null){
                cachedSubscription = new UserSubscription(settings);
            }else{
                cachedSubscription = UserSubscription.noSubscription();
            }
        } catch (RealmException e) {
            e.printStackTrace();
            cachedSubscription = UserSubscription.noSubscription();
        }

        return cachedSubscription;
    }

    public synchronized static void clearCache(){
        cachedSubscription = null;
    }
}
