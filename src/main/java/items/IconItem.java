package items;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A selectable row that shows a title beside an icon.
 */
public interface IconItem
{
	String getTitle();

	Drawable getIcon(Context context);
}
