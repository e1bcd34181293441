package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import util.JsonFields;

import org.json.JSONObject;

/**
 * The type Category record.
 */
public class CategoryRecord extends RealmObject implements Parcelable {

    @PrimaryKey
    private String categoryId;

    private String categoryName;

    private String categoryTypeId;

    /**
     * Instantiates a new Category record.
     */
    public CategoryRecord() {}

    /**
     * This reads the three strings back in the order writeToParcel writes them: id, name, type id.
     */
    private CategoryRecord(Parcel in) {
        setCategoryId(in.readString());
        setCategoryName(in.readString());
        setCategoryTypeId(in.readString());
    }

    /**
     * Instantiates a new Category record.
     *
     * @param object the json object
     */
    public CategoryRecord(JSONObject object) {
        // Each field is looked up through JsonFields.getString, using a JSON key spelled the same
        // as the field name.
        setCategoryId(JsonFields.getString(object, "categoryId"));
        setCategoryName(JsonFields.getString(object, "categoryName"));
        setCategoryTypeId(JsonFields.getString(object, "categoryTypeId"));
    }

    public String realmGet$categoryId() {
        return categoryId;
    }

    public String realmGet$categoryName() {
        return categoryName;
    }

    /**
     * Category type id has an accessor and a setter but no public getter in this class.
     */
    public String realmGet$categoryTypeId() {
        return categoryTypeId;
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
     * Gets category name.
     *
     * @return the category name
     */
    public String getCategoryName() {
        return this.realmGet$categoryName();
    }

    /**
     * Sets category id.
     *
     * @param categoryId the category id
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Sets category name.
     *
     * @param categoryName the category name
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Sets category type id.
     *
     * @param categoryTypeId the category type id
     */
    public void setCategoryTypeId(String categoryTypeId) {
        this.categoryTypeId = categoryTypeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This writes id, name and type id as strings. The order must match the private Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$categoryId());
        dest.writeString(realmGet$categoryName());
        dest.writeString(realmGet$categoryTypeId());
    }

    /**
     * The constant CREATOR.
     */
    public static final Creator<CategoryRecord> CREATOR = new Creator<CategoryRecord>() {
        public CategoryRecord createFromParcel(Parcel in) {
            return new CategoryRecord(in);
        }

        public CategoryRecord[] newArray(int size) {
            return new CategoryRecord[size];
        }
    };
}
