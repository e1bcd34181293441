package app.travel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;
import java.util.UUID;

import util.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

//
// A <em>travel authorization</em> describes whether and how travel from an
// origin to a destination is allowed, together with its requirements.
//
public class TravelAuthorization extends RealmObject {

    /**
     * Set to a new random UUID on every JSON parse, so parsing the same payload twice gives two
     * objects with different ids.
     */
    @PrimaryKey
    private String id;

    private Place2 origin;

    private Place2 destination;

    private String authorizationStatus;

    private String summary;

    private String details;

    private String startDate;

    private String updatedAt;

    private RealmList<Restriction> requirements;

    private InfoSource infoSource;

    /**
     * Realm requires a public no-argument constructor. This one leaves every field null,
     * requirements included.
     */
    public TravelAuthorization() {}

    /**
     * Preconditions:
     *
     *   • <code>json</code> describes a travel authorization.
     */
    public TravelAuthorization(JSONObject json) throws JSONException {
        // The id never comes from the JSON. Each call draws a fresh random UUID.
        setId(UUID.randomUUID().toString());

        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves the field null. A present value that is not an object makes getJSONObject throw
        // JSONException, and the whole constructor fails.
        if (!json.isNull("origin"))
            setOrigin(new Place2(json.getJSONObject("origin")));

        if (!json.isNull("destination"))
            setDestination(new Place2(json.getJSONObject("destination")));

        if (!json.isNull("authorization_status"))
            setAuthorizationStatus(JsonFields.getString(json, "authorization_status"));

        if (!json.isNull("summary"))
            setSummary(JsonFields.getString(json, "summary"));

        if (!json.isNull("details"))
            setDetails(JsonFields.getString(json, "details"));

        if (!json.isNull("start_date"))
            setStartDate(JsonFields.getString(json, "start_date"));

        if (!json.isNull("updated_at"))
            setUpdatedAt(JsonFields.getString(json, "updated_at"));

        // Without this key, requirements stays null rather than empty, so callers of
        // getRequirements must handle null.
        if (!json.isNull("requirements")) {
            setRequirements(new RealmList<Restriction>());

            // The array is looked up again on every pass. A non-object element throws
            // JSONException and discards everything parsed so far.
            for (int i = 0; i < json.getJSONArray("requirements").length(); i++) {
                JSONObject restrictionJSON = json.getJSONArray("requirements").getJSONObject(i);
                // Relies on setRequirements above having created the list, because
                // realmGet$requirements() returns that field.
                realmGet$requirements().add(new Restriction(restrictionJSON));
            }
        }

        if (!json.isNull("info_source")) {
            setInfoSource(new InfoSource(json.getJSONObject("info_source")));
            // Tags the source with the label "restriction". This must follow setInfoSource,
            // because realmGet$infoSource() returns the field it sets. CountryReport sets no label on
            // its source.
            realmGet$infoSource().updateLabel("restriction");
        }
    }
    public String getAuthorizationStatus() {
        return realmGet$authorizationStatus();
    }

    public app.travel.Place2 getDestination() {
        return realmGet$destination();
    }

    public String getDetails() {
        return realmGet$details();
    }

    public app.travel.Place2 getOrigin() {
        return realmGet$origin();
    }

    public String getStartDate() {
        return realmGet$startDate();
    }

    public String getSummary() {
        return realmGet$summary();
    }

    public List<Restriction> getRequirements() {
        // Null when the JSON had no requirements key. Empty when the array was empty.
        return realmGet$requirements();
    }

    public app.travel.InfoSource getInfoSource() {
        return realmGet$infoSource();
    }

    public String getUpdatedAt() {
        return realmGet$updatedAt();
    }

    /**
     * Postconditions:
     *
     *   • <strong>authorizationStatus</strong> describes the current basic
     *     authorization state.
     */
    public void setAuthorizationStatus(String authorizationStatus) {
        this.authorizationStatus = authorizationStatus;
    }
    /**
     * Preconditions:
     *
     *   • <strong>destination</strong> is the place to which the traveller is going.
     */
    public void setDestination(Place2 destination) {
        this.destination = destination;
    }

    /**
     * Postconditions:
     *
     *   • <strong>details</strong> describes the current travel authorization
     *     in some more detail.
     */
    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * {@link #id id}.
     */
    public String realmGet$id() {
        return id;
    }

    /**
     * {@link #origin origin}.
     */
    public app.travel.Place2 realmGet$origin() {
        return origin;
    }

    /**
     * Postconditions:
     *
     *   • <strong>id</strong> identifies this object.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * {@link #authorizationStatus authorizationStatus}.
     */
    public String realmGet$authorizationStatus() {
        return authorizationStatus;
    }

    /**
     * Postconditions:
     *
     *   • <code>origin</code> is the place from which the traveller is going.
     */
    public void setOrigin(Place2 origin) {
        this.origin = origin;
    }

    /**
     * Postconditions:
     *
     *   • <strong>startDate</strong> is the date from which the authorization applies.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * {@link #updatedAt updatedAt}.
     */
    public String realmGet$updatedAt() {
        return updatedAt;
    }

    /**
     * {@link #requirements requirements}.
     */
    public void setRequirements(RealmList requirements) {
        this.requirements = requirements;
    }

    /**
     * Postconditions:
     *
     *   • <strong>summary</strong> describes the current travel authorization in
     *     broad terms.
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * {@link #destination destination}.
     */
    public app.travel.Place2 realmGet$destination() {
        return destination;
    }

    /**
     * {@link #infoSource infoSource}.
     */
    public void setInfoSource(InfoSource infoSource) {
        this.infoSource = infoSource;
    }

    /**
     * {@link #updatedAt updatedAt}.
     */
    public void setUpdatedAt(String updatedAt) { this.updatedAt = updatedAt; }

    /**
     * {@link #requirements requirements}.
     */
    public RealmList realmGet$requirements() {
        return requirements;
    }

    /**
     * {@link #startDate startDate}.
     */
    public String realmGet$startDate() {
        return startDate;
    }

    /**
     * {@link #infoSource infoSource}.
     */
    public app.travel.InfoSource realmGet$infoSource() {
        return infoSource;
    }

    /**
     * {@link #details details}.
     */
    public String realmGet$details() {
        return details;
    }

    /**
     * {@link #summary summary}.
     */
    public String realmGet$summary() {
        return summary;
    }

}
