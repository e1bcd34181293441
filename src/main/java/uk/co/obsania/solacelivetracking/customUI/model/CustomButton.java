/*
 * A button in the custom UI, adding a title, title colour and icon id to the functionality
 * identifier and background colour it inherits from CustomView. It can be filled from a JSONObject
 * or from a stored RealmCustomButton. In both cases a missing title or icon falls back to the
 * FunctionList default for the button's functionality. Titles pass through handleWordWrapping,
 * which breaks long titles into lines. Each override calls the CustomView version first, so the
 * shared fields come first in every output.
 */
package uk.co.obsania.solacelivetracking.customUI.model;

import com.jalverex.android.util.JsonUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.FunctionList;
import uk.co.obsania.solacelivetracking.customUI.CustomUIJSONUtil;
import uk.co.obsania.solacelivetracking.realm.RealmCustomButton;

public class CustomButton extends CustomView {
    private static final String TITLE_JSON = "title";
    private static final String TITLE_COLOUR_JSON = "titleColour";
    private static final String ICON_ID_JSON = "iconId";

    protected String title = null;
    protected String titleColour = null;
    protected UUID iconId = null;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleColour() {
        return titleColour;
    }

    public void setTitleColour(String titleColour) {
        this.titleColour = titleColour;
    }

    public UUID getIconId() {
        return iconId;
    }

    public void setIconId(UUID iconId) {
        this.iconId = iconId;
    }

    @Override
    public String asJSONString() {
        // The text has no braces and keys are unquoted; CustomGridView adds the braces. For
        // example, title "SOS" with no colour or icon gives
        // ...,title:"SOS",titleColour:null,iconId:null.
        return super.asJSONString() + "," +
               TITLE_JSON + ":" + CustomUIJSONUtil.jsonStringField(title) + "," +
               TITLE_COLOUR_JSON + ":" + CustomUIJSONUtil.jsonStringField(titleColour) + "," +
               ICON_ID_JSON + ":" + CustomUIJSONUtil.jsonStringField(iconId != null ? iconId.toString() : null);
    }

    @Override
    public void writeToJSONObject(JSONObject jsonObject) throws JSONException {
        super.writeToJSONObject(jsonObject);
        jsonObject.put(TITLE_JSON, title);
        jsonObject.put(TITLE_COLOUR_JSON, titleColour);
        // In org.json, putting a null value removes the key, so null fields are absent from the
        // object.
        jsonObject.put(ICON_ID_JSON, iconId);
    }

    @Override
    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        super.readJSONObject(jsonObject);
        // handleWordWrapping returns null only for null input, so this tests whether the title is
        // missing. If both the title and the functionality are missing, the title stays null.
        if (handleWordWrapping(JsonUtil.optString(jsonObject, TITLE_JSON)) == null) {
            if (JsonUtil.optString(jsonObject, FUNCTIONALITY_IDENTIFIER_JSON) == null) {
                title = null;
            } else {
                // The default title is wrapped like an explicit one.
                title = handleWordWrapping(FunctionList.getDefaultTitle(JsonUtil.optString(jsonObject, FUNCTIONALITY_IDENTIFIER_JSON)));
            }
        } else {
            title = handleWordWrapping(JsonUtil.optString(jsonObject, TITLE_JSON));
        }

        // No fallback applies to the colour; it stays null when absent.
        titleColour = JsonUtil.optString(jsonObject, TITLE_COLOUR_JSON);

        if (JsonUtil.optUUID(jsonObject, ICON_ID_JSON) == null) {
            if (JsonUtil.optString(jsonObject, FUNCTIONALITY_IDENTIFIER_JSON) == null) {
                iconId = null;
            } else {
                // The default icon must be a UUID string, otherwise UUID.fromString throws.
                iconId = UUID.fromString(FunctionList.getDefaultIcon(JsonUtil.optString(jsonObject, FUNCTIONALITY_IDENTIFIER_JSON)));
            }
        } else {
            iconId = JsonUtil.optUUID(jsonObject, ICON_ID_JSON);
        }
    }

    @Override
    public void readObject(RealmCustomButton customButton) {
        super.readObject(customButton);

        // If the custom button is the sos
        if (customButton.isSosButton()) {
            // Set the title of the sos button to the title of RealmCustomButton, unwrapped
            title = customButton.getTitle();
        } else {
            // If the title of RealmCustomButton is null, set it to the default title of RealmCustomButton Functionality
            if (customButton.getTitle() == null) {
                if (customButton.getFunctionality() == null) {
                    title = null;
                } else {
                    // Same fallback as readJSONObject, driven here by the stored functionality.
                    title = handleWordWrapping(FunctionList.getDefaultTitle(customButton.getFunctionality()));
                }
            } else {
                // Otherwise, set the title of RealmCustomButton
                title = handleWordWrapping(customButton.getTitle());
            }
        }

        // The stored tint colour becomes the title colour.
        titleColour = customButton.getTintColor();

        if (customButton.getIconId() == null) {
            if (customButton.getFunctionality() == null) {
                iconId = null;
            } else {
                iconId = UUID.fromString(FunctionList.getDefaultIcon(customButton.getFunctionality()));
            }
        } else {
            // The stored id is a string and must parse as a UUID, otherwise
            // IllegalArgumentException is thrown.
            iconId = UUID.fromString(customButton.getIconId());
        }
    }

    /**
     * Titles of 10 characters or fewer are returned unchanged. Longer titles are split on single
     * spaces, and every word after the first starts a new line unless it is one character long, in
     * which case it stays joined by a space. For example, "Call my contact" becomes
     * "Call\nmy\ncontact", and "Plan B route" becomes "Plan B\nroute". Trailing spaces are dropped
     * by split.
     */
    public String handleWordWrapping(String title) {
        if (title == null) {
            return null;
        } else if (title.length() > 10) {
            String[] titleParts = title.split(" ");
            StringBuilder newTitle = new StringBuilder();

            for (int i = 0; i < titleParts.length; i++) {
                if (i == 0) {
                    newTitle.append(titleParts[i]);
                } else {
                    if (titleParts[i].length() > 1) {
                        newTitle.append("\n");
                        newTitle.append(titleParts[i]);
                    } else {
                        newTitle.append(" ");
                        newTitle.append(titleParts[i]);
                    }
                }
            }

            return newTitle.toString();
        } else {
            return title;
        }
    }
}
