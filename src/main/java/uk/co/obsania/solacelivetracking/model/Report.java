/*
 * Parses one report entry from a JSON object into id, title, image, link, excerpt and date through
 * the JsonFields helpers, then exposes them through getters only.
 */
package uk.co.obsania.solacelivetracking.model;

import java.util.Date;

import util.JsonFields;

import org.json.JSONObject;

public class Report {

    private String id;
    private String title;
    private String image;
    private String link;
    private String excerpt;
    private Date date;

    /**
     * Reads each field in turn inside one try. If a read throws, the exception is only printed, so
     * every field after it stays null and the caller still gets a partly filled object.
     */
    public Report(JSONObject reportJSon) {
        try {
            id = JsonFields.getString(reportJSon, "id");
            title = JsonFields.getString(reportJSon, "title");
            image = JsonFields.getString(reportJSon, "image");
            link = JsonFields.getString(reportJSon, "link");
            excerpt = JsonFields.getString(reportJSon, "excerpt");
            date = JsonFields.getDate(reportJSon, "date");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Date getDate() {
        return date;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }


}
