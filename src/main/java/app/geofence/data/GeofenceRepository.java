package app.geofence.data;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.model.GeoFence;
import uk.co.obsania.solacelivetracking.model.GeofenceEvent;
import uk.co.obsania.solacelivetracking.model.GeofenceLocation;
import uk.co.obsania.solacelivetracking.model.GeofenceUser;

/**
 * Local store of the geofences and their users, locations and events, as the geofence view model
 * uses it. The add and delete methods report whether the store was changed.
 */
public interface GeofenceRepository {
    boolean addGeofence(GeoFence geofence);

    boolean addGeofences(ArrayList<GeoFence> geofences);

    boolean deleteGeofence(GeoFence geofence);

    GeoFence getGeofence(String geofenceId);

    ArrayList<GeoFence> getAllGeofences();

    void clearGeofencesAll();

    boolean addUser(GeofenceUser user);

    boolean addUsers(ArrayList<GeofenceUser> users);

    boolean deleteUser(GeofenceUser user);

    ArrayList<GeofenceUser> getUsers(String geofenceId);

    void clearUsersAll();

    boolean addLocation(GeofenceLocation location);

    boolean addLocations(ArrayList<GeofenceLocation> locations);

    boolean deleteLocation(GeofenceLocation location);

    GeofenceLocation getLocation(String id);

    ArrayList<GeofenceLocation> getLocations(String geofenceId);

    void clearLocationsAll();

    boolean addEvents(ArrayList<GeofenceEvent> events, String geofenceId);

    GeofenceEvent getEvent(String id);

    ArrayList<GeofenceEvent> getEvents(String geofenceId);

    void clearEventsAll();
}
