/*
 * Wraps a single category id that is set directly, given as a string, or read from the
 * "categoryId" key of a JSON object.
 */
package uk.co.obsania.solacelivetracking.model;

import org.json.JSONObject;

import util.JsonFields;

public class UserCategory{
    public String categoryId;

    public UserCategory() {
        categoryId = "";
    }

    public UserCategory(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * The empty default is replaced by whatever JsonFields.getString returns for the key.
     */
    public UserCategory(JSONObject jsonObject){
        categoryId = "";
        categoryId = JsonFields.getString(jsonObject, "categoryId");
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
