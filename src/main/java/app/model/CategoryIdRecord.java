package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import util.JsonFields;

import org.json.JSONObject;

/**
 * The type Category id record.
 */
public class CategoryIdRecord extends RealmObject {

    /**
     * This class wraps one category id. It can be built from a JSON object using the "categoryId"
     * key or from a plain string, and the no-argument constructor leaves the id null.
     */
    @PrimaryKey
    private String categoryId;

    /**
     * Instantiates a new Category id record.
     */
    public CategoryIdRecord() {}

    /**
     * Instantiates a new Category id record.
     *
     * @param object the json object
     */
    public CategoryIdRecord(JSONObject object) {
        setCategoryId(JsonFields.getString(object, "categoryId"));
    }

    /**
     * Instantiates a new Category id record.
     *
     * @param categoryId the category id
     */
    public CategoryIdRecord(String categoryId) {
        setCategoryId(categoryId);
    }

    public String realmGet$categoryId() {
        return categoryId;
    }



    /**
     * Gets category id.
     *
     * @return the category id
     */
    public String getCategoryId() {
        return this.realmGet$categoryId();
    }

    /**
     * Sets category id.
     *
     * @param categoryId the category id
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
