/*
 * A grid of custom buttons with a number of columns per row, defaulting to 3, built on
 * CustomView's shared fields. It writes itself and each CustomButton either into a JSONObject,
 * with the buttons as a JSON array, or into the brace-less text of asJSONString. Reading creates a
 * CustomButton for each array entry. The button list is held by reference: the getter returns the
 * live list and the setter stores the caller's list.
 */
package uk.co.obsania.solacelivetracking.customUI.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomGridView extends CustomView {
    private static final String N_COLUMNS_PER_ROW_JSON = "nColumnsPerRow";
    // Default number of columns in each row of the custom grid view
    private static final int DEFAULT_N_COLUMNS_PER_ROW = 3;

    private static final String CUSTOM_GRID_VIEW_BUTTONS_JSON = "customGridViewButtons";


    protected int nColumnsPerRow = DEFAULT_N_COLUMNS_PER_ROW;
    protected ArrayList<CustomButton> customGridViewButtons = new ArrayList<CustomButton>();

    public int getNColumnsPerRow() {
        return nColumnsPerRow;
    }

    public void setNColumnsPerRow(int nColumnsPerRow) {
        this.nColumnsPerRow = nColumnsPerRow;
    }

    public ArrayList<CustomButton> getCustomGridViewButtons() {
        return customGridViewButtons;
    }

    public void setCustomGridViewButtons(ArrayList<CustomButton> customGridViewButtons) {
        this.customGridViewButtons = customGridViewButtons;
    }

    @Override
    public String asJSONString() {
        // Appends the column count in quotes, then each button's fields wrapped in braces inside a list
        StringBuilder sb = new StringBuilder();
        sb.append(super.asJSONString());
        sb.append(',');

        sb.append(N_COLUMNS_PER_ROW_JSON);
        sb.append(':');
        // The count is quoted, so it reads as a string, for example nColumnsPerRow:"3".
        // writeToJSONObject stores it as a number instead.
        sb.append('"');
        sb.append(nColumnsPerRow);
        sb.append('"');
        sb.append(',');

        sb.append(CUSTOM_GRID_VIEW_BUTTONS_JSON);
        sb.append(':');
        sb.append('[');

        // index only places commas between entries: two buttons give [{...},{...}] and none gives
        // [].
        int index = 0;
        for (CustomButton customButton : customGridViewButtons) {
            if (index > 0) {
                sb.append(',');
            }

            sb.append('{');
            sb.append(customButton.asJSONString());
            sb.append('}');

            index++;
        }

        sb.append(']');
        return sb.toString();
    }

    @Override
    public void writeToJSONObject(JSONObject jsonObject) throws JSONException {
        super.writeToJSONObject(jsonObject);
        jsonObject.put(N_COLUMNS_PER_ROW_JSON, nColumnsPerRow);

        JSONArray jsonArray = new JSONArray();
        for (CustomButton customButton : customGridViewButtons) {
            JSONObject customButtonJSON = new JSONObject();
            customButton.writeToJSONObject(customButtonJSON);
            jsonArray.put(customButtonJSON);
        }
        jsonObject.put(CUSTOM_GRID_VIEW_BUTTONS_JSON, jsonArray);
    }

    @Override
    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        super.readJSONObject(jsonObject);

        // optInt returns 3 when the key is missing or cannot be read as an int.
        nColumnsPerRow = jsonObject.optInt(N_COLUMNS_PER_ROW_JSON, DEFAULT_N_COLUMNS_PER_ROW);

        // Unlike the optional reads, getJSONArray throws JSONException when the key is missing.
        JSONArray jsonArray = jsonObject.getJSONArray(CUSTOM_GRID_VIEW_BUTTONS_JSON);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject customButtonJSON = jsonArray.getJSONObject(i);
            CustomButton customButton = new CustomButton();
            customButton.readJSONObject(customButtonJSON);
            // Buttons are appended to the current list, so reading into a grid that already has
            // buttons keeps the old ones first.
            customGridViewButtons.add(customButton);
        }
    }
}
