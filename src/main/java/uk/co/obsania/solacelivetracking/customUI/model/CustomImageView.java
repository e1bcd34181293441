/*
 * An image element of the custom UI that adds an optional icon id to CustomView's functionality
 * identifier and background colour, with the same serialization paths. Unlike CustomButton, it
 * applies no default icon when the id is missing.
 */
package uk.co.obsania.solacelivetracking.customUI.model;

import com.jalverex.android.util.JsonUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.customUI.CustomUIJSONUtil;

public class CustomImageView extends CustomView {

    private static final String ICON_ID_JSON = "iconId";

    protected UUID iconId = null;

    public UUID getIconId() {
        return iconId;
    }

    public void setIconId(UUID iconId) {
        this.iconId = iconId;
    }

    @Override
    public String asJSONString() {
        // A null id is written as a bare null, otherwise the UUID text is quoted.
        return super.asJSONString() + "," +
               ICON_ID_JSON + ":" + CustomUIJSONUtil.jsonStringField(iconId != null ? iconId.toString() : null);
    }

    @Override
    public void writeToJSONObject(JSONObject jsonObject) throws JSONException {
        super.writeToJSONObject(jsonObject);
        // A null id removes the key from the object.
        jsonObject.put(ICON_ID_JSON, iconId);
    }

    @Override
    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        super.readJSONObject(jsonObject);
        iconId = JsonUtil.optUUID(jsonObject, ICON_ID_JSON);
    }


}
