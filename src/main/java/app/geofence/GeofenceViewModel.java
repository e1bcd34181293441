/*
 * Holds geofence screen state in memory and publishes it through LiveData: the current geofence,
 * all geofences, and the events, locations and users for geofenceId. Load methods replace a list
 * with a fresh repository copy. Most add and delete methods write to the repository first and
 * change the in-memory list only when it reports success. Filters publish into the same LiveData
 * as the full lists, so the filtered view lasts until a load, refresh or add republishes the full
 * list. The constructor calls refresh, so the repository is read as soon as the model is built.
 */
package app.geofence;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import app.geofence.data.GeofenceRepository;
import uk.co.obsania.solacelivetracking.model.GeoFence;
import uk.co.obsania.solacelivetracking.model.GeofenceEvent;
import uk.co.obsania.solacelivetracking.model.GeofenceLocation;
import uk.co.obsania.solacelivetracking.model.GeofenceUser;
import uk.co.obsania.solacelivetracking.model.User;

public class GeofenceViewModel extends ViewModel {

    private final String tag = "GeofenceViewModel";

    /**
     * Public and reassignable; swapping it does not reload any list.
     */
    public GeofenceRepository repository;
    /**
     * Key for the current-geofence lookup and for the events, locations and users lists; each list
     * holds data for the id that was current when that list was last loaded.
     */
    String geofenceId;
    ArrayList<GeofenceEvent> allEvents;
    ArrayList<GeofenceEvent> filteredEvents;
    ArrayList<GeofenceUser> users;
    ArrayList<GeofenceUser> filteredUsers;
    ArrayList<GeofenceLocation> locations;
    ArrayList<GeoFence> geofences;

    GeofenceUser selectedGeofenceUser = null;
    GeoFence selectedGeofence = null;
    GeoFence currentGeofence;
    User selectedUser = null;

    androidx.lifecycle.MutableLiveData<GeoFence> currentGeofenceData;
    androidx.lifecycle.MutableLiveData<ArrayList<GeofenceEvent>> eventsData;
    androidx.lifecycle.MutableLiveData<ArrayList<GeofenceLocation>> locationsData;
    androidx.lifecycle.MutableLiveData<ArrayList<GeofenceUser>> usersData;
    androidx.lifecycle.MutableLiveData<ArrayList<GeoFence>> geofencesData;

    androidx.lifecycle.MutableLiveData<User> selectedUserData;
    androidx.lifecycle.MutableLiveData<GeoFence> selectedGeofenceData;
    androidx.lifecycle.MutableLiveData<GeofenceUser> selectedGeofenceUserData;
    /**
     * Created inline and exposed read-only through LiveData getters, while the constructor creates
     * the other holders and they are handed out as MutableLiveData.
     */
    androidx.lifecycle.MutableLiveData<GeofenceEvent> selectedEvent = new androidx.lifecycle.MutableLiveData<>();
    androidx.lifecycle.MutableLiveData<GeofenceLocation> selectedLocation = new androidx.lifecycle.MutableLiveData<>();

    public GeofenceViewModel(GeofenceRepository repository, String geofenceId) {

        this.repository = repository;
        this.geofenceId = geofenceId;

        currentGeofenceData = new androidx.lifecycle.MutableLiveData<GeoFence>();
        eventsData = new androidx.lifecycle.MutableLiveData<ArrayList<GeofenceEvent>>();
        locationsData = new androidx.lifecycle.MutableLiveData<ArrayList<GeofenceLocation>>();
        usersData = new androidx.lifecycle.MutableLiveData<ArrayList<GeofenceUser>>();
        geofencesData = new androidx.lifecycle.MutableLiveData<ArrayList<GeoFence>>();
        selectedUserData = new androidx.lifecycle.MutableLiveData<User>();
        selectedGeofenceData = new androidx.lifecycle.MutableLiveData<GeoFence>();
        selectedGeofenceUserData = new androidx.lifecycle.MutableLiveData<GeofenceUser>();

        // Reads everything from the repository immediately, so the repository must be usable by
        // the time the model is constructed.
        refresh();
    }

    public androidx.lifecycle.MutableLiveData<ArrayList<GeofenceEvent>> getEventsData() {
        return eventsData;
    }

    public LiveData<GeofenceEvent> getSelectedEvent() {
        return selectedEvent;
    }

    public LiveData<GeofenceLocation> getSelectedLocation() {
        return selectedLocation;
    }

    public androidx.lifecycle.MutableLiveData<User> getSelectedUserData() {
        return selectedUserData;
    }

    public void postGeofence(GeoFence geofence) {
        // Publishes without storing into currentGeofence, so a later refresh or
        // reloadCurrentGeofence replaces this value with the repository's copy.
        currentGeofenceData.setValue(geofence);
    }

    public void refresh() {
        loadAll();
        // loadAll has already published these values. Setting them again gives eventsData the
        // unfiltered allEvents, which clears any event filter an observer was seeing.
        currentGeofenceData.setValue(currentGeofence);
        geofencesData.setValue(geofences);
        eventsData.setValue(allEvents);
    }

    public void updateGeofence(GeoFence geofence) {

        // The list is refetched from the repository rather than patched, so the published list
        // matches storage.
        if (repository.addGeofence(geofence)) {
            geofences = repository.getAllGeofences();
            geofencesData.setValue(geofences);
        }
        else {
            Log.i(tag, "pushUpdatedGeofence: Unable to save geofence to local storage");
        }
    }

    public androidx.lifecycle.MutableLiveData<GeoFence> getSelectedGeofenceData() {
        return selectedGeofenceData;
    }

    /**
     * Order matters: reloadCurrentGeofence() runs first so later loads see the same geofenceId-keyed
     * state. It also loads events, so events are fetched twice here.
     */
    public void loadAll() {
        reloadCurrentGeofence();
        loadGeofences();
        loadEvents();
        loadLocations();
        loadUsers();
    }

    public boolean deleteGeofence(GeoFence geofence) {
        // The list and LiveData change only if the repository delete succeeds; remove finds the
        // entry through the model's equals.
        if (repository.deleteGeofence(geofence)) {
            geofences.remove(geofence);
            geofencesData.setValue(geofences);
            return true;
        }
        return false;
    }

    public boolean deleteLocation(GeofenceLocation location) {
        if (repository.deleteLocation(location)) {
            locations.remove(location);
            locationsData.setValue(locations);
            return true;
        }
        return false;
    }

    public boolean deleteUser(GeofenceUser user) {
        if (repository.deleteUser(user)) {
            users.remove(user);
            usersData.setValue(users);
            return true;
        }
        return false;
    }

    public void clearEvents() {
        // The local list is emptied before the repository is cleared, and the same list object is
        // republished.
        allEvents.clear();
        repository.clearEventsAll();
        eventsData.setValue(allEvents);
    }

    public void clearSelectedGeofence() {
        selectedGeofence = null;
        selectedGeofenceData.setValue(selectedGeofence);
    }

    public void clearLocations() {
        locations.clear();
        repository.clearLocationsAll();
        locationsData.setValue(locations);
    }

    public void clearSelectedGeofenceUser() {
        selectedGeofenceUser = null;
        selectedGeofenceUserData.setValue(null);
    }

    public void clearUsers() {
        users.clear();
        repository.clearUsersAll();
        usersData.setValue(users);
    }

    public void clearGeofences() {
        geofences.clear();
        repository.clearGeofencesAll();
        geofencesData.setValue(geofences);
    }

    public void loadEvents() {
        // Replaces allEvents with a new list, so any earlier filter is dropped and observers
        // receive every event for geofenceId.
        allEvents = repository.getEvents(geofenceId);
        eventsData.setValue(allEvents);
    }

    public void clearSelectedLocation() {
        selectedLocation.setValue(null);
    }

    public void clearSelectedUser() {
        selectedUser = null;
        selectedUserData.setValue(null);
    }

    public void setSelectedEvent(GeofenceEvent event) {
        selectedEvent.setValue(event);
    }

    public void setSelectedLocation(GeofenceLocation selectedLocation) {
        this.selectedLocation.setValue(selectedLocation);
    }

    public void setCurrentGeofence(GeoFence currentGeofence) {
        // Unlike postGeofence, this stores the value, which saveLocation and addUserToGeofence
        // later modify; reloadCurrentGeofence overwrites it with the repository's copy.
        this.currentGeofence = currentGeofence;
        currentGeofenceData.setValue(this.currentGeofence);
    }

    public void addEvents(ArrayList<GeofenceEvent> events) {
        // Events are stored under the model's geofenceId. allEvents grows only on success, so if a
        // filter was active, the full list rather than the filtered one is republished.
        if (repository.addEvents(events, geofenceId)) {
            allEvents.addAll(events);
            eventsData.setValue(allEvents);
        }
        else {
            Log.i(tag, "setGeofenceEvents: Unable to save geofence event locally");
        }
    }

    public void setSelectedGeofence(GeoFence selectedGeofence) {
        this.selectedGeofence = selectedGeofence;
        selectedGeofenceData.setValue(this.selectedGeofence);
    }

    public void setGeofenceId(String geofenceId) {
        // Only the field changes and nothing is reloaded, so call loadAll or a single load method
        // afterward to fetch data for the new id.
        this.geofenceId = geofenceId;
    }

    public void addLocation(GeofenceLocation location) {
        // After a successful save the list is refetched for geofenceId, whereas addLocations
        // appends the passed items in place.
        if (repository.addLocation(location)) {
            locations = repository.getLocations(geofenceId);
            locationsData.setValue(locations);
        }
    }

    public void addLocations(ArrayList<GeofenceLocation> locations) {
        if (repository.addLocations(locations)) {

            this.locations.addAll(locations);
            locationsData.setValue(this.locations);
        }
        else {
            Log.i(tag, "setGeofenceLocations: Unable to save geofence locations to local storage");
        }
    }

    public boolean saveGeofence(GeoFence geofence) {

        if (repository.addGeofence(geofence)) {

            // contains and indexOf use equals, so an existing entry is replaced in place and a new
            // one is appended. loadGeofences then replaces the list with the repository's copy and
            // publishes it.
            if (geofences.contains(geofence)) {
                int index = geofences.indexOf(geofence);
                geofences.set(index, geofence);
            }
            else {
                geofences.add(geofence);
            }
            loadGeofences();
            return true;
        }
        return false;
    }

    public void loadGeofences() {
        geofences = repository.getAllGeofences();
        geofencesData.setValue(geofences);
    }

    public void loadUsers() {
        users = repository.getUsers(geofenceId);
        usersData.setValue(users);
    }

    public void addUser(GeofenceUser user) {

        if (repository.addUser(user)) {
            users = repository.getUsers(geofenceId);
            usersData.setValue(users);
        }
    }

    public void saveLocation(GeofenceLocation location) {

        // Works only on memory and currentGeofence, with no repository write, so currentGeofence
        // must be set first. An equal location is replaced in place and the whole list is handed
        // to the geofence. A new one goes through setNewGeofenceLocation, and locations then
        // becomes the geofence's own list.
        if (locations.contains(location)) {
            int index = locations.indexOf(location);
            locations.set(index, location);
            currentGeofence.setGeofenceLocations(locations);
        }
        else {
            currentGeofence.setNewGeofenceLocation(location);
            locations = currentGeofence.getGeofenceLocations();
        }
        locationsData.setValue(locations);
    }

    public void loadLocations() {
        locations = repository.getLocations(geofenceId);
        locationsData.setValue(locations);
    }

    public void setSelectedGeofenceUser(GeofenceUser geofenceUser) {
        selectedGeofenceUser = geofenceUser;
        selectedGeofenceUserData.setValue(selectedGeofenceUser);
    }

    public void addUserToGeofence(User user) {

        // Falls back to the current geofence's id and keeps it in the field, so later loads use
        // that id too.
        if (geofenceId == null)
            geofenceId = currentGeofence.getId();

        // The new membership starts with status "Unknown" and the current time, so filterUsers
        // with status 1 or 2 leaves it out until its status changes.
        GeofenceUser geofenceUser = new GeofenceUser(geofenceId, user.getUserId().toString(),
                "Unknown", Calendar.getInstance().getTime(), user.getName(), user.getUsername(),
                user.getPhoneNumber());

        // Only currentGeofence and the in-memory list gain the user, with no repository write
        // here, so a later loadUsers returns only what the repository holds.
        currentGeofence.setNewGeofenceUser(geofenceUser);
        users.add(geofenceUser);
        usersData.setValue(users);
    }

    public void addUsers(ArrayList<GeofenceUser> users) {
        if (repository.addUsers(users)) {
            this.users.addAll(users);
            usersData.setValue(this.users);
        }
        else {
            Log.i(tag, "setGeofenceUsers: Unable to save geofence users locally");
        }
    }

    /**
     * Filters combine with AND, each pass narrowing the previous result. statusFilter 1 keeps
     * enter events, 2 keeps exit events, and any other value skips the status pass; a null string
     * or date skips its pass. For example, statusFilter 2 with userNameFilter "ann" keeps exit
     * events whose user name contains ann in any case, such as Joanne.
     */
    public void filterEvents(int statusFilter, String geofenceNameFilter, String userNameFilter,
                             Date createdAfter, Date createdBefore) {

        // Starts from allEvents rather than the last filtered list, so each call filters from
        // scratch.
        ArrayList<GeofenceEvent> filteredEvents = allEvents;
        Predicate<GeofenceEvent> hasStatus;
        if (statusFilter == 1) {
            hasStatus = GeofenceViewModel::isEnterEvent;
            filteredEvents = (ArrayList<GeofenceEvent>) filteredEvents.stream()
                    .filter(hasStatus)
                    .collect(Collectors.toList());
        }
        else if (statusFilter == 2) {
            hasStatus = GeofenceViewModel::isExitEvent;
            filteredEvents = (ArrayList<GeofenceEvent>) filteredEvents.stream()
                    .filter(hasStatus)
                    .collect(Collectors.toList());
        }

        if (geofenceNameFilter != null) {
            filteredEvents = (ArrayList<GeofenceEvent>) filteredEvents.stream().filter(x ->
                    matchesGeofenceName(geofenceNameFilter, x))
                    .collect(Collectors.toList());
        }

        if (userNameFilter != null) {
            filteredEvents = (ArrayList<GeofenceEvent>) filteredEvents.stream().filter(x ->
                    matchesUserName(userNameFilter, x))
                    .collect(Collectors.toList());
        }

        // Date.after and Date.before are strict, so an event created exactly at a bound is
        // dropped.
        if (createdAfter != null) {
            filteredEvents = (ArrayList<GeofenceEvent>) filteredEvents.stream().filter(x ->
                    createdAfter(createdAfter, x))
                    .collect(Collectors.toList());
        }

        if (createdBefore != null) {
            filteredEvents = (ArrayList<GeofenceEvent>) filteredEvents.stream().filter(x ->
                    createdBefore(createdBefore, x))
                    .collect(Collectors.toList());
        }
        this.filteredEvents = filteredEvents;
        eventsData.setValue(filteredEvents);
    }

    private static boolean isEnterEvent(GeofenceEvent geofenceEvent) {
        return geofenceEvent.getIsEnter();
    }

    private static boolean isExitEvent(GeofenceEvent geofenceEvent) {
        return !geofenceEvent.getIsEnter();
    }

    private static boolean matchesGeofenceName(String geofenceName, GeofenceEvent geofenceEvent) {
        // Lower-cases both sides and tests containment, so the filter "PARK" matches "Central
        // Park".
        return geofenceEvent.getGeofenceName().toLowerCase().contains(geofenceName.toLowerCase());
    }

    private static boolean matchesUserName(String userName, GeofenceEvent geofenceEvent) {
        return geofenceEvent.getUserName().toLowerCase().contains(userName.toLowerCase());
    }

    private static boolean createdAfter(Date afterDate, GeofenceEvent geofenceEvent) {
        return geofenceEvent.getCreatedOn().after(afterDate);
    }

    private static boolean createdBefore(Date beforeDate, GeofenceEvent geofenceEvent) {
        return geofenceEvent.getCreatedOn().before(beforeDate);
    }

    public void addGeofences(ArrayList<GeoFence> geofences) {

        if (repository.addGeofences(geofences)) {
            // On success the passed geofences are appended to the in-memory list instead of
            // refetching, unlike updateGeofence.
            this.geofences.addAll(geofences);
            geofencesData.setValue(this.geofences);
        }
        else {
            Log.i(tag, "setGeofences: Unable to save geofences locally");
        }
    }

    /**
     * statusFilter 1 keeps users whose status equals "Inside" and 2 keeps "Outside", matched
     * exactly and case-sensitively; other values skip the status pass. nameFilter then narrows the
     * result by a case-insensitive substring of the name. Each call starts from users, and the
     * result occupies usersData until loadUsers, an add or a delete republishes the full list.
     */
    public void filterUsers(int statusFilter, String nameFilter) {

        ArrayList<GeofenceUser> filteredUsers;
        filteredUsers = users;
        Predicate<GeofenceUser> hasStatus;
        if (statusFilter == 1 || statusFilter == 2) {
            String status;
            if (statusFilter == 1)
                status = "Inside";
            else
                status = "Outside";

            hasStatus = (GeofenceUser u) -> hasStatus(status, u);
            filteredUsers = (ArrayList<GeofenceUser>) users.stream()
                    .filter(hasStatus)
                    .collect(Collectors.toList());
        }

        if (nameFilter != null) {
            filteredUsers = (ArrayList<GeofenceUser>) filteredUsers.stream()
                    .filter((GeofenceUser u) -> hasName(nameFilter, u))
                    .collect(Collectors.toList());
        }
        this.filteredUsers = filteredUsers;
        usersData.setValue(filteredUsers);
    }

    private static boolean hasStatus(String status, GeofenceUser user) {
        return user.getStatus().equals(status);
    }

    private static boolean hasName(String name, GeofenceUser user) {
        return user.getName().toLowerCase().contains(name.toLowerCase());
    }

    public void setSelectedUser(User currentUser) {
        this.selectedUser = currentUser;
        selectedUserData.setValue(this.selectedUser);
    }

    public String getGeofenceId() {
        return geofenceId;
    }

    public androidx.lifecycle.MutableLiveData<ArrayList<GeofenceLocation>> getLocationsData() {
        return locationsData;
    }

    public androidx.lifecycle.MutableLiveData<GeoFence> getCurrentGeofenceData() {
        return currentGeofenceData;
    }

    public androidx.lifecycle.MutableLiveData<GeofenceUser> getSelectedGeofenceUserData() {
        return selectedGeofenceUserData;
    }

    public androidx.lifecycle.MutableLiveData<ArrayList<GeofenceUser>> getUsersData() {
        return usersData;
    }

    public androidx.lifecycle.MutableLiveData<ArrayList<GeoFence>> getGeofencesData() {
        return geofencesData;
    }

    /**
     * The geofence is looked up by geofenceId, and events are reloaded before the geofence is
     * published.
     */
    public void reloadCurrentGeofence() {
        currentGeofence = repository.getGeofence(geofenceId);
        loadEvents();
        currentGeofenceData.setValue(currentGeofence);
    }

    public GeofenceEvent loadEvent(String id) {
        // Returns the event with its location attached, looked up by the event's location id;
        // nothing is published to LiveData.
        GeofenceEvent event = repository.getEvent(id);
        event.setGeofenceLocation(repository.getLocation(event.getGeofenceLocationId()));
        return event;
    }
}
