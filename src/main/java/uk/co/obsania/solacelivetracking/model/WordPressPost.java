/*
 * Holds the id, GMT date, link, plain-text title and optional excerpt of one WordPress post. All
 * of them are taken from a JSON object in the constructor.
 */
package uk.co.obsania.solacelivetracking.model;

import android.text.Html;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonFields;

public class WordPressPost {

    private int id;
    private Date date_gmt;
    private String link;
    private String title;
    /**
     * Stays null when the JSON has no excerpt object, so users of getExcerpt must allow for null.
     */
    private String excerpt = null;

    public WordPressPost(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.date_gmt = JsonFields.getDate(json, "date_gmt");
        this.link = json.getString("link");
        this.title = Html.fromHtml(json.getJSONObject("title").getString("rendered")).toString();

        // optJSONObject returns null rather than throwing, unlike the getJSONObject call used for
        // the required title.
        JSONObject excerpt = json.optJSONObject("excerpt");
        if (excerpt != null) {
            this.excerpt = Html.fromHtml(excerpt.getString("rendered")).toString();
        }
    }

    public Date getDate_gmt() {
        return date_gmt;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public int getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
