package uk.co.obsania.solacelivetracking.filters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.FeedCategory;
import uk.co.obsania.solacelivetracking.util.Utilities;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedModel;

/**
 * A CheckedModel class representing a {@link FeedCategory}
 */
public class DrawableCategory implements Parcelable, CheckedModel {
    public final FeedCategory category;

    /**
     * Constructor
     * @param category the FeedCategory to create a DrawableCategory from
     */
    public DrawableCategory(FeedCategory category) {
        this.category = category;
    }

    /**
     * Getter method of the drawable category
     * @return a String
     */
    @Override
    public String getTitle() {
        return category.getCategoryName();
    }

    /**
     * Getter method for the drawable of the category
     * @param context a Context
     * @return a Drawable
     */
    @Override
    public Drawable getDrawable(Context context) {
        // Need to get the category drawable from the category ID
        int resourceId = Utilities.resourceIdForCategoryDrawable(context, category.getCategoryId());
        // A resource ID of 0 is treated as no match, and the question-mark icon is shown instead.
        if (resourceId != 0) {
            return ContextCompat.getDrawable(context, resourceId);
        } else {
            return ContextCompat.getDrawable(context, R.drawable.ic_question_mark);
        }
    }

    /**
     * Parcel constructor
     * @param in a Parcel
     */
    private DrawableCategory(Parcel in) {
        // Must mirror writeToParcel, which writes only the FeedCategory. It is read back with
        // FeedCategory's class loader.
        category = in.readParcelable(FeedCategory.class.getClassLoader());
    }

    /**
     * Creator for array of parcels
     */
    public static final Creator<DrawableCategory> CREATOR = new Creator<DrawableCategory>() {
        @Override
        public DrawableCategory createFromParcel(Parcel in) {
            return new DrawableCategory(in);
        }

        @Override
        public DrawableCategory[] newArray(int size) {
            return new DrawableCategory[size];
        }
    };

    /**
     * Returns 0 always
     * @return an int
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Method for writing this object to a Parcel
     * @param dest a Parcel
     * @param flags an int
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field written. Any new field must be written here and read in the
        // parcel constructor in the same order.
        dest.writeParcelable(category,0);
    }
}
