/*
 * Reads the user's subscription from the first RealmUserSubscription row in the app database. It
 * falls back to UserSubscription.noSubscription() when there is no row or Realm throws. Both
 * methods are static synchronized and share the class lock.
 */
package uk.co.obsania.solacelivetracking;

import androidx.annotation.NonNull;

import io.realm.Realm;
import io.realm.exceptions.RealmException;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.UserSubscription;
import uk.co.obsania.solacelivetracking.realm.RealmUserSubscription;

public class SubscriptionModel
{
    private static UserSubscription subscription = null;

    @NonNull
    public static synchronized UserSubscription getUserSubscription()
    {
        // The field is reassigned on every call from the current database state, whatever it held
        // before. The Realm instance is closed when the block ends.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            RealmUserSubscription realmUserSubscription = realm.where(RealmUserSubscription.class).findFirst();
            if (realmUserSubscription != null)
            {
                subscription = new UserSubscription(realmUserSubscription);
            }
            else
            {
                subscription = UserSubscription.noSubscription();
            }
        }
        catch (RealmException e)
        {
            e.printStackTrace();
            subscription = UserSubscription.noSubscription();
        }

        return subscription;
    }

    public static synchronized void updateUserSubscription()
    {
        subscription = null;
    }
}
