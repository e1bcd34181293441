/*
 * Holds a source's name, URL and type, copied from an InfoSource; the JSON constructor reads
 * nothing.
 */
package uk.co.obsania.solacelivetracking.model.tripSafe;

import org.json.JSONObject;

import app.travel.InfoSource;

public class TravelSafeSourceInfo {
    private String url, type, name;

    // The JSON object is not read; all fields stay unset
    public TravelSafeSourceInfo(JSONObject jo){
        this.name= name;

    }

    public TravelSafeSourceInfo(InfoSource infoSource){

        // Returning here on null leaves name, url and type all null, which lets callers pass a
        // source without checking it.
        if(infoSource == null)
            return;

        name = infoSource.getName();
        url = infoSource.getUrl();
        // The type field takes the source's label.
        type = infoSource.getLabel();
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
