/*
 * Stores geofences, their locations, users and events in Realm and reads them back as the app's
 * model objects. Each single-item method opens its own Realm instance, runs one query or one write
 * transaction, and closes the instance before returning, so no Realm state is kept between calls.
 * Writes convert a model object to its record type and upsert it. Reads other than
 * getActiveGeofenceLocations wrap each record in a new model object. The bulk adders loop over the
 * single-item adders, and getGeofence builds a geofence from its record, its location rows and
 * getUsers. Most methods log or print an Exception and return false, null or an empty result,
 * while getAllGeofences, getLocation and getEvent let failures reach the caller.
 */
package app.geofence.data;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import app.model.GeofenceEventRecord;
import app.model.GeofenceLocationRecord;
import app.model.GeofenceRecord;
import app.model.GeofenceUserRecord;
import app.model.GeofenceZone;

import uk.co.obsania.solacelivetracking.model.GeoFence;
import uk.co.obsania.solacelivetracking.model.GeofenceEvent;
import uk.co.obsania.solacelivetracking.model.GeofenceLocation;
import uk.co.obsania.solacelivetracking.model.GeofenceUser;

/**
 * The class has no fields, so instances share nothing but the database opened inside each call.
 */
public final class RealmGeofenceRepository implements GeofenceRepository {
    /**
     * Upserts one event in its own transaction and returns true once the transaction has committed
     * and the instance has closed. Any Exception from opening, writing or closing is logged and
     * gives false. The record is built before the try, so a failure in its constructor reaches the
     * caller instead.
     */
    public boolean addEvent(final GeofenceEvent event) {
        final GeofenceEventRecord realmEvent = new GeofenceEventRecord(event);
        try {
            // Each getInstance must be matched by one close, and closeFinally does that on both
            // the failure path and the normal path.
            Realm realm = Realm.getInstance(SolaceDB.getConfig());
            try {
                realm.executeTransaction(transactionRealm -> insertEvent(realmEvent, transactionRealm));
            } catch (Throwable throwable) {
                // Close the realm while keeping the original failure, then rethrow it
                CloseableKt.closeFinally(realm, throwable);
                // Rethrowing lets the outer catch turn any Exception into false, but an Error is
                // not an Exception and still escapes to the caller.
                throw throwable;
            }

            // Closing with no pending cause means an exception thrown by close itself still
            // reaches the outer handler and gives false.
            CloseableKt.closeFinally(realm, null);
        } catch (Exception e) {
            String message = e.getMessage();
            if (message != null) {
                // An exception with no message is not logged at all, but the method still returns
                // false.
                Log.e("MainGeofenceRepository", message);
            }

            return false;
        }

        return true;
    }

    /**
     * Finds the zone whose id equals locationId and returns its geofence id. The caller can't tell
     * a missing zone from a failure, because both give null.
     */
    public final String getGeofenceId(final String locationId) {
        try {
            // Opens the default realm, not the one built from the app's configuration, so it reads
            // the same data only if that configuration is the default.
            Realm realm = Realm.getDefaultInstance();
            String geofenceId = null;
            try {
                GeofenceZone locationDetails = realm.where(GeofenceZone.class).equalTo("id", locationId).findFirst();
                if (locationDetails != null) {
                    // The id is read while the instance is still open, because a managed object's
                    // fields can't be read once its realm is closed.
                    geofenceId = locationDetails.getGeofenceId();
                }
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(realm, throwable);
                throw throwable;
            }

            CloseableKt.closeFinally(realm, null);
            return geofenceId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Collects every stored zone, with no filter. If an error occurs partway, the list holds
     * whatever was added before it, possibly nothing.
     */
    public ArrayList<GeofenceZone> getActiveGeofenceLocations() {
        Log.i("MainGeofenceRepository", "getActiveGeofenceLocations: Getting geofence locations for setup");
        final ArrayList<GeofenceZone> locations = new ArrayList<>();
        try {
            Realm realm = Realm.getDefaultInstance();
            try {
                RealmResults<GeofenceZone> results = realm.where(GeofenceZone.class).findAll();
                for (GeofenceZone l : results) {
                    locations.add(l);
                }
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(realm, throwable);
                throw throwable;
            }

            CloseableKt.closeFinally(realm, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locations;
    }

    @Override
    public boolean addLocations(ArrayList<GeofenceLocation> locations) {
        try {
            // A null list throws here, and the catch turns that into false.
            Iterator<GeofenceLocation> iterator = locations.iterator();

            while (iterator.hasNext()) {
                GeofenceLocation l = iterator.next();
                if (!this.addLocation(l)) {
                    Log.e("MainGeofenceRepository", "Failed to add location");
                    return false;
                }

                Log.i("MainGeofenceRepository", "Added location to local storage");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean deleteUser(final GeofenceUser user) {
        try {
            Realm realm = Realm.getInstance(SolaceDB.getConfig());
            try {
                realm.executeTransaction(transactionRealm -> removeUser(user, transactionRealm));
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(realm, throwable);
                throw throwable;
            }

            CloseableKt.closeFinally(realm, null);
        } catch (Exception e) {
            String message = e.getMessage();
            if (message != null) {
                Log.e("MainGeofenceRepository", message);
            }

            return false;
        }

        return true;
    }

    @Override
    public boolean addEvents(ArrayList<GeofenceEvent> events, String geofenceId) {
        try {
            Iterator<GeofenceEvent> iterator = events.iterator();

            while (iterator.hasNext()) {
                GeofenceEvent event = iterator.next();
                if (!this.addEvent(event)) {
                    Log.e("MainGeofenceRepository", "Failed to add event");
                    return false;
                }

                Log.i("MainGeofenceRepository", "Added event to local storage");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public GeoFence getGeofence(final String geofenceId) {
        GeoFence geofence = new GeoFence();
        Realm realm;

        try {
            // The instance is opened in its own try so that a failure can return early, with no
            // realm to close.
            realm = Realm.getInstance(SolaceDB.getConfig());
        } catch (Exception e) {
            e.printStackTrace();
            return geofence;
        }

        try {
            try {
                GeofenceRecord data = realm.where(GeofenceRecord.class).equalTo("id", geofenceId).findFirst();
                if (data != null) {
                    geofence = new GeoFence(data);
                }

                Iterator<GeofenceLocationRecord> locationIterator = realm.where(GeofenceLocationRecord.class).equalTo("geofenceId", geofenceId).findAll().iterator();

                while (locationIterator.hasNext()) {
                    GeofenceLocationRecord l = locationIterator.next();
                    geofence.setNewGeofenceLocation(new GeofenceLocation(l));
                }

                // getUsers opens and closes its own instance while this one is still open. It
                // returns the users in reverse natural order, which is the order they are attached
                // in here.
                Iterator<GeofenceUser> userIterator = getUsers(geofenceId).iterator();

                while (userIterator.hasNext()) {
                    GeofenceUser u = userIterator.next();
                    geofence.setNewGeofenceUser(u);
                }
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(realm, throwable);
                throw throwable;
            }

            CloseableKt.closeFinally(realm, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return geofence;
    }

    @Override
    public ArrayList<GeoFence> getAllGeofences() {
        ArrayList<GeoFence> geofences = new ArrayList<>();
        Realm realm = Realm.getInstance(SolaceDB.getConfig());

        try {
            Iterator<GeofenceRecord> iterator = realm.where(GeofenceRecord.class).findAll().iterator();

            while (iterator.hasNext()) {
                GeofenceRecord g = iterator.next();
                geofences.add(new GeoFence(g));
            }
        } catch (Throwable throwable) {
            CloseableKt.closeFinally(realm, throwable);
            throw throwable;
        }

        CloseableKt.closeFinally(realm, null);
        return geofences;
    }

    @Override
    public ArrayList<GeofenceUser> getUsers(final String geofenceId) {
        ArrayList<GeofenceUser> users = new ArrayList<>();
        if (geofenceId != null) {
            try {
                Realm realm = Realm.getInstance(SolaceDB.getConfig());
                try {
                    Iterator<GeofenceUserRecord> iterator = realm.where(GeofenceUserRecord.class).equalTo("geofenceId", geofenceId).findAll().iterator();

                    while (iterator.hasNext()) {
                        GeofenceUserRecord l = iterator.next();
                        users.add(new GeofenceUser(l));
                    }

                    // reverseOrder inverts the elements' natural ordering, so elements that
                    // compare as 1, 3, 2 come out as 3, 2, 1. GeofenceUser must therefore be
                    // comparable.
                    Comparator comparator = Collections.reverseOrder();
                    CollectionsKt.sortWith(users, comparator);
                } catch (Throwable throwable) {
                    CloseableKt.closeFinally(realm, throwable);
                    throw throwable;
                }

                CloseableKt.closeFinally(realm, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return users;
    }

    @Override
    public ArrayList<GeofenceLocation> getLocations(final String geofenceId) {
        ArrayList<GeofenceLocation> locations = new ArrayList<>();
        if (geofenceId != null) {
            try {
                Realm realm = Realm.getInstance(SolaceDB.getConfig());
                try {
                    Iterator<GeofenceLocationRecord> iterator = realm.where(GeofenceLocationRecord.class).equalTo("geofenceId", geofenceId).findAll().iterator();

                    while (iterator.hasNext()) {
                        GeofenceLocationRecord l = iterator.next();
                        locations.add(new GeofenceLocation(l));
                    }
                } catch (Throwable throwable) {
                    CloseableKt.closeFinally(realm, throwable);
                    throw throwable;
                }

                CloseableKt.closeFinally(realm, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return locations;
    }

    @Override
    public void clearUsersAll() {
        try {
            // Declared final because the lambda captures this instance and passes it to
            // clearUsers.
            final Realm realm = Realm.getDefaultInstance();
            try {
                realm.executeTransaction(transactionRealm -> clearUsers(realm, transactionRealm));
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(realm, throwable);
                throw throwable;
            }

            CloseableKt.closeFinally(realm, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearLocationsAll() {
        try {
            final Realm realm = Realm.getDefaultInstance();
            try {
                realm.executeTransaction(transactionRealm -> clearLocations(realm, transactionRealm));
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(realm, throwable);
                throw throwable;
            }

            CloseableKt.closeFinally(realm, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearGeofencesAll() {
        try {
            final Realm realm = Realm.getInstance(SolaceDB.getConfig());
            try {
                realm.executeTransaction(transactionRealm -> clearGeofences(realm, transactionRealm));
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(realm, throwable);
                throw throwable;
            }

            CloseableKt.closeFinally(realm, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean addGeofence(final GeoFence geofence) {
        final GeofenceRecord realmGeofence = new GeofenceRecord(geofence);

        try {
            Realm realm = Realm.getInstance(SolaceDB.getConfig());
            try {
                realm.executeTransaction(transactionRealm -> insertGeofence(realmGeofence, transactionRealm));
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(realm, throwable);
                throw throwable;
            }

            CloseableKt.closeFinally(realm, null);
        } catch (Exception e) {
            String message = e.getMessage();
            if (message != null) {
                Log.e("MainGeofenceRepository", message);
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean addGeofences(ArrayList<GeoFence> geofences) {
        try {
            Iterator<GeoFence> iterator = geofences.iterator();

            while (iterator.hasNext()) {
                GeoFence g = iterator.next();
                if (!this.addGeofence(g)) {
                    Log.e("MainGeofenceRepository", "Failed to add geofence");
                    return false;
                }

                Log.i("MainGeofenceRepository", "Added geofence to local storage");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public ArrayList<GeofenceEvent> getEvents(final String geofenceId) {
        ArrayList<GeofenceEvent> events = new ArrayList<>();
        Realm realm;
        try {
            realm = Realm.getInstance(SolaceDB.getConfig());
        } catch (Exception e) {
            e.printStackTrace();
            return events;
        }

        try {
            try {
                RealmResults<GeofenceEventRecord> results;
                if (geofenceId != null) {
                    results = realm.where(GeofenceEventRecord.class).equalTo("geofenceId", geofenceId).findAll();
                } else {
                    results = realm.where(GeofenceEventRecord.class).findAll();
                }

                Iterator<GeofenceEventRecord> iterator = results.iterator();

                while (iterator.hasNext()) {
                    GeofenceEventRecord record = iterator.next();
                    events.add(new GeofenceEvent(record));
                }

                Comparator comparator = Collections.reverseOrder();
                // If a comparison throws, the catch below prints it and the list is returned
                // without a guaranteed order.
                CollectionsKt.sortWith(events, comparator);
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(realm, throwable);
                throw throwable;
            }

            CloseableKt.closeFinally(realm, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return events;
    }

    @Override
    public boolean addUsers(ArrayList<GeofenceUser> users) {
        try {
            Iterator<GeofenceUser> iterator = users.iterator();

            while (iterator.hasNext()) {
                GeofenceUser u = iterator.next();
                if (!this.addUser(u)) {
                    Log.e("MainGeofenceRepository", "Failed to add user");
                    return false;
                }

                Log.i("MainGeofenceRepository", "Added user to local storage");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void clearEventsAll() {
        try {
            final Realm realm = Realm.getInstance(SolaceDB.getConfig());
            try {
                realm.executeTransaction(transactionRealm -> clearEvents(realm, transactionRealm));
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(realm, throwable);
                throw throwable;
            }

            CloseableKt.closeFinally(realm, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean deleteGeofence(final GeoFence geofence) {
        try {
            Realm realm = Realm.getInstance(SolaceDB.getConfig());
            try {
                // The three transactions share one instance, which is closed once, either after
                // the last step or after the first failure.
                realm.executeTransaction((transaction) -> {
                    RealmGeofenceRepository.removeGeofence(geofence, transaction);
                });
                realm.executeTransaction((transaction) -> {
                    deleteLocationsOf(geofence, transaction);
                });
                realm.executeTransaction((transaction) -> {
                    deleteUsersOf(geofence, transaction);
                });
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(realm, throwable);
                throw throwable;
            }

            CloseableKt.closeFinally(realm, null);
        } catch (Exception e) {
            String message = e.getMessage();
            if (message != null) {
                Log.e("MainGeofenceRepository", message);
            }

            return false;
        }

        return true;
    }

    @Override
    public boolean addLocation(final GeofenceLocation location) {
        final GeofenceLocationRecord realmLocation = new GeofenceLocationRecord(location);
        try {
            Realm realm = Realm.getInstance(SolaceDB.getConfig());
            try {
                realm.executeTransaction(transactionRealm -> RealmGeofenceRepository.insertLocation(realmLocation, transactionRealm));
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(realm, throwable);
                throw throwable;
            }
            CloseableKt.closeFinally(realm, null);
        } catch (Exception e) {
            String message = e.getMessage();
            if (message != null) {
                Log.e("GeofenceRepository", message);
            }

            return false;
        }

        return true;
    }

    @Override
    public GeofenceLocation getLocation(final String id) {
        Realm realm = Realm.getInstance(SolaceDB.getConfig());

        GeofenceLocation location = null;
        try {
            GeofenceLocationRecord record = realm.where(GeofenceLocationRecord.class).equalTo("id", id).findFirst();
            if (record != null) {
                location = new GeofenceLocation(record);
            }
        } catch (Throwable throwable) {
            CloseableKt.closeFinally(realm, throwable);
            throw throwable;
        }

        CloseableKt.closeFinally(realm, null);
        return location;
    }

    @Override
    public boolean addUser(final GeofenceUser user) {
        final GeofenceUserRecord realmGeofenceUser = new GeofenceUserRecord(user);

        try {
            Realm realm = Realm.getInstance(SolaceDB.getConfig());

            try {
                realm.executeTransaction(transactionRealm -> RealmGeofenceRepository.insertUser(realmGeofenceUser, transactionRealm));
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(realm, throwable);
                throw throwable;
            }

            CloseableKt.closeFinally(realm, null);
        } catch (Exception e) {
            String message = e.getMessage();
            if (message != null) {
                Log.e("MainGeofenceRepository", message);
            }

            return false;
        }

        return true;
    }

    @Override
    public GeofenceEvent getEvent(final String id) {
        Realm realm = Realm.getInstance(SolaceDB.getConfig());

        GeofenceEvent event;
        try {
            GeofenceEventRecord record = realm.where(GeofenceEventRecord.class).equalTo("id", id).findFirst();

            event = new GeofenceEvent(record);
        } catch (Throwable throwable) {
            CloseableKt.closeFinally(realm, throwable);
            throw throwable;
        }

        CloseableKt.closeFinally(realm, null);
        return event;
    }


    @Override
    public boolean deleteLocation(final GeofenceLocation location) {
        try {
            Realm realm = Realm.getInstance(SolaceDB.getConfig());

            try {
                realm.executeTransaction(transactionRealm -> RealmGeofenceRepository.removeLocation(location, transactionRealm));
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(realm, throwable);
                throw throwable;
            }

            CloseableKt.closeFinally(realm, null);
        } catch (Exception e) {
            String message = e.getMessage();
            if (message != null) {
                Log.e("MainGeofenceRepository", message);
            }

            return false;
        }

        return true;
    }

    /**
     * Runs inside deleteGeofence's first transaction. findFirst gives null when no record has that
     * id, and then the delete is skipped so the transaction still commits.
     */
    private static final void removeGeofence(GeoFence geofence, Realm transactionRealm) {
        RealmObject record = transactionRealm.where(GeofenceRecord.class).equalTo("id", geofence.getId()).findFirst();

        if (record != null) {
            record.deleteFromRealm();
        }
    }

    /**
     * Deletes every location row carrying the geofence's id. On an empty result it deletes nothing
     * and the transaction still commits.
     */
    private static final void deleteLocationsOf(GeoFence geofence, Realm transactionRealm) {
        RealmResults<GeofenceLocationRecord> results = transactionRealm.where(GeofenceLocationRecord.class).equalTo("geofenceId", geofence.getId()).findAll();
        results.deleteAllFromRealm();
    }

    /**
     * Deletes every user row carrying the geofence's id, in deleteGeofence's last transaction. A
     * geofence with no users deletes nothing here.
     */
    private static final void deleteUsersOf(GeoFence geofence, Realm transactionRealm) {
        RealmResults<GeofenceUserRecord> results = transactionRealm.where(GeofenceUserRecord.class).equalTo("geofenceId", geofence.getId()).findAll();
        results.deleteAllFromRealm();
    }


    /**
     * Matches on the location's own id rather than its geofence, so at most one location row is
     * removed.
     */
    private static final void removeLocation(GeofenceLocation location, Realm transactionRealm) {
        RealmObject record = transactionRealm.where(GeofenceLocationRecord.class).equalTo("id", location.getId()).findFirst();
        if (record != null) {
            record.deleteFromRealm();
        }
    }

    /**
     * Matches on the user's own id, so at most one user row is removed, and a missing one is
     * skipped.
     */
    private static final void removeUser(GeofenceUser user, Realm transactionRealm) {
        RealmObject record = transactionRealm.where(GeofenceUserRecord.class).equalTo("id", user.getId()).findFirst();
        if ((record != null)) {
            record.deleteFromRealm();
        }
    }

    // The clear helpers query through the repository's own realm instance, not the transaction argument
    private static final void clearEvents(Realm repositoryRealm, Realm transactionRealm) {
        // deleteAllFromRealm must run inside a write transaction on the same instance, which is
        // why this is called only from clearEventsAll's executeTransaction.
        RealmResults<GeofenceEventRecord> results = repositoryRealm.where(GeofenceEventRecord.class).findAll();
        results.deleteAllFromRealm();
    }

    private static final void clearLocations(Realm repositoryRealm, Realm transactionRealm) {
        // Runs only inside clearLocationsAll's transaction on the default realm, and removes
        // location rows of every geofence.
        RealmResults<GeofenceLocationRecord> results = repositoryRealm.where(GeofenceLocationRecord.class).findAll();
        results.deleteAllFromRealm();
    }

    private static final void clearUsers(Realm repositoryRealm, Realm transactionRealm) {
        // Runs only inside clearUsersAll's transaction on the default realm, and removes user rows
        // of every geofence.
        RealmResults<GeofenceUserRecord> results = repositoryRealm.where(GeofenceUserRecord.class).findAll();
        results.deleteAllFromRealm();
    }

    private static final void clearGeofences(Realm repositoryRealm, Realm transactionRealm) {
        // Runs only inside clearGeofencesAll's transaction. It removes geofence records only, not
        // their child rows.
        RealmResults<GeofenceRecord> results = repositoryRealm.where(GeofenceRecord.class).findAll();
        results.deleteAllFromRealm();
    }

    private static final void insertGeofence(GeofenceRecord realmGeofence, Realm transactionRealm) {
        // copyToRealmOrUpdate needs the record class to have a primary key. A record whose key
        // already exists overwrites the stored fields instead of adding a second row.
        transactionRealm.copyToRealmOrUpdate(realmGeofence);
    }

    private static final void insertLocation(GeofenceLocationRecord realmLocation, Realm transactionRealm) {
        // Same upsert for a location record, called inside addLocation's transaction.
        transactionRealm.copyToRealmOrUpdate(realmLocation);
    }


    private static final void insertUser(GeofenceUserRecord realmGeofenceUser, Realm transactionRealm) {
        // Same upsert for a user record, called inside addUser's transaction.
        transactionRealm.copyToRealmOrUpdate(realmGeofenceUser);
    }

    private static final void insertEvent(GeofenceEventRecord realmGeofenceEvent, Realm transactionRealm) {
        // Same upsert for an event record, so storing an event twice with one key keeps a single
        // row.
        transactionRealm.copyToRealmOrUpdate(realmGeofenceEvent);
    }


}
