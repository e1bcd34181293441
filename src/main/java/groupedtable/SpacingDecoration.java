package groupedtable;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Insets every item by a side margin and leaves a gap below it, both given in dp.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration
{
	private final int sidePx;
	private final int spacingPx;

	public SpacingDecoration(Context context, int sideDp, float spacingDp)
	{
		float density = context.getResources().getDisplayMetrics().density;
		sidePx = Math.round(sideDp * density);
		spacingPx = Math.round(spacingDp * density);
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
	{
		outRect.set(sidePx, 0, sidePx, spacingPx);
	}
}
