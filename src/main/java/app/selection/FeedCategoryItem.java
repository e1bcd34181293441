/*
 * Wraps a FeedCategory as a titled list item with an icon that can be sent in a Parcel. The title
 * is the category name. The icon is resolved from the category id and falls back to a
 * question-mark drawable when no resource id is found.
 */
package app.selection;

import app.geofence.AppUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import items.IconItem;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.FeedCategory;

public class FeedCategoryItem implements Parcelable, IconItem  {

    public final FeedCategory category;

    public FeedCategoryItem(FeedCategory category) {
        this.category = category;
    }

    private FeedCategoryItem(Parcel in) {
        // Reads back the single parcelable that writeToParcel writes, using FeedCategory's class
        // loader.
        this.category = in.readParcelable(FeedCategory.class.getClassLoader());
    }

    @Override
    public String getTitle() {
        return category.getCategoryName();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Drawable getIcon(Context context) {
        // Android never issues 0 as a resource id, so 0 means no icon matched and the fallback
        // drawable is used.
        int iconId = AppUtils.getCategoryIconRes(context, category.getCategoryId());
        return ContextCompat.getDrawable(context,
                iconId == 0 ? R.drawable.ic_question_mark : iconId);

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(category, 0);
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild items from a Parcel.
     */
    public static final Parcelable.Creator<FeedCategoryItem> CREATOR = new Parcelable.Creator<FeedCategoryItem>() {
        @Override
        public FeedCategoryItem createFromParcel(Parcel in) {
            return new FeedCategoryItem(in);
        }

        @Override
        public FeedCategoryItem[] newArray(int size) {
            return new FeedCategoryItem[size];
        }
    };
}
