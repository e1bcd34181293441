package uk.co.obsania.solacelivetracking.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.CategoryRecord;

/**
 * An alert category (id and name), copied from its stored record. It is Parcelable so the filter
 * rows that hold it can be passed between screens.
 */
public class FeedCategory implements Parcelable {

    public static final Creator<FeedCategory> CREATOR = new Creator<FeedCategory>() {
        public FeedCategory createFromParcel(Parcel in) {
            return new FeedCategory(in);
        }

        public FeedCategory[] newArray(int size) {
            return new FeedCategory[size];
        }
    };

    private String categoryId;
    private String categoryName;

    public FeedCategory() {
    }

    public FeedCategory(CategoryRecord record) {
        categoryId = record.getCategoryId();
        categoryName = record.getCategoryName();
    }

    /**
     * Reads the id, then the name, as writeToParcel writes them.
     */
    private FeedCategory(Parcel in) {
        categoryId = in.readString();
        categoryName = in.readString();
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryId);
        dest.writeString(categoryName);
    }
}
