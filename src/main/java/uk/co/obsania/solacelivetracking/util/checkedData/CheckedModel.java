/*
 * Supplies an optional title and icon for each row the checked adapter shows.
 */
package uk.co.obsania.solacelivetracking.util.checkedData;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public interface CheckedModel {
    @Nullable String getTitle();

    @Nullable Drawable getDrawable(Context context);
}
