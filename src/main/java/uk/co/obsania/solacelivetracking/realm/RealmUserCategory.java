/*
 * Stores a single category id as a Realm record, built from a plain id string or from the
 * "categoryId" key of a JSON object.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmUserCategory extends RealmObject {
    @PrimaryKey
    private String categoryId;

    public RealmUserCategory() {
    }

    public RealmUserCategory(String categoryId) {
        this.categoryId = categoryId;
    }

    public RealmUserCategory(JSONObject jsonObject) throws JSONException {
        this.categoryId = JsonUtil.optString(jsonObject, "categoryId");
    }

    /**
     * Returns the name of the primary-key field as text, so it must be changed together with any
     * rename of categoryId.
     */
    public String getPrimaryKeyName(){
        return "categoryId";
    }
    /**
     * Returns the key value itself, the same value getCategoryId gives.
     */
    public Object getPrimaryKey(){
        return categoryId;
    }
    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
