package app.travel;

import io.realm.RealmObject;

import util.JsonFields;

import org.json.JSONObject;

/**
 * An information source is the remote supplier of travel information,
 * given by a name and a URL.
 */
public class InfoSource extends RealmObject {

    /** Names the information source. */
    private String name;

    /** Identifies the source&rsquo;s web site. */
    private String url;

    /** A label for the information source. */
    private String label;

    public InfoSource() {
    }

    /**
     * Only name and url come from the JSON. label stays null until updateLabel is called, which
     * TravelAuthorization does with "restriction" and CountryReport never does.
     */
    public InfoSource(JSONObject json) {
        setName(JsonFields.getString(json, "name"));
        setUrl(JsonFields.getString(json, "url"));
    }

    public java.lang.String getName() {
        return realmGet$name();
    }

    public java.lang.String getLabel() {
        return realmGet$label();
    }

    public String getUrl() {
        return realmGet$url();
    }

    /** Postconditions: <code>name</code> names the information source. */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Postconditions:
     *
     *   • <strong>label</strong> labels this source.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /** Postconditions: <code>url</code> is the web site of the information source. */
    public void setUrl(String url) {
        this.url = url;
    }

    /** {@link #label label}. */
    public void updateLabel(String title) {
        // Has the same effect as setLabel.
        setLabel(title);
    }

    /**
     * {@link #name name}.
     */
    public String realmGet$name() {
        return name;
    }

    /**
     * {@link #label label}.
     */
    public String realmGet$label() {
        return label;
    }

    /**
     * {@link #url url}.
     */
    public String realmGet$url() {
        return url;
    }
}
