/*
 * Builds a read-only view of one WordPress media item from a JSON object, reducing rendered HTML
 * to plain text and picking out image URLs by size. All the work happens in the constructor, and
 * the getters only return what it stored since there are no setters. Required keys throw
 * JSONException when absent, while the caption, medium_large and large entries are optional.
 */
package uk.co.obsania.solacelivetracking.model;

import android.text.Html;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonFields;

public class WordPressMedia {

    private int id;
    private Date date_gmt;
    private String link;
    private String mime_type;
    private int post;
    private String title;
    private String description;
    private boolean caption;
    private String mediumLargeURL;
    private String largeURL;
    private String thumbnailURL;

    /**
     * Throws JSONException if id, link, mime_type, post, title, description, media_details, its
     * sizes or sizes.thumbnail is missing or of the wrong type, so a partial item yields no object
     * at all.
     */
    public WordPressMedia(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.date_gmt = JsonFields.getDate(json, "date_gmt");
        this.link = json.getString("link");
        this.mime_type = json.getString("mime_type");
        this.post = json.getInt("post");
        // Html.fromHtml parses the rendered HTML and toString drops the styling, leaving plain
        // text with the tags removed and entities decoded.
        this.title = Html.fromHtml(json.getJSONObject("title").getString("rendered")).toString();
        this.description = Html.fromHtml(json.getJSONObject("description").getString("rendered")).toString();

        JSONObject caption = json.optJSONObject("caption");
        if (caption != null) {
            // True only for an exact match, including the paragraph tags and the trailing newline.
            // A missing caption object leaves the flag at its default false, but a caption object
            // without rendered throws.
            this.caption = "<p>cover</p>\n".equals(caption.getString("rendered"));
        }

        JSONObject sizes = json.getJSONObject("media_details").getJSONObject("sizes");
        // optJSONObject yields null instead of throwing, so a missing medium_large or large size
        // leaves that URL null, whereas thumbnail is read unconditionally.
        JSONObject size = sizes.optJSONObject("medium_large");
        if (size != null) {
            this.mediumLargeURL = size.getString("source_url");
        }
        size = sizes.optJSONObject("large");
        if (size != null) {
            this.largeURL = size.getString("source_url");
        }
        this.thumbnailURL = sizes.getJSONObject("thumbnail").getString("source_url");
    }

    public Date getDate_gmt() {
        return date_gmt;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getLargeURL() {
        return largeURL;
    }

    public String getLink() {
        return link;
    }

    public String getMediumLargeURL() {
        return mediumLargeURL;
    }

    public String getMimeType() {
        return mime_type;
    }

    public int getPost() {
        return post;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCaption() {
        return caption;
    }
}
