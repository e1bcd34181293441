package selection;

import android.view.View;

/**
 * Callbacks from a search or selection screen to the activity that hosts it.
 */
public interface ItemSelectContract
{
	interface ItemSelectListener<T>
	{
		void onItemSelected(View view, T item);

		void onCancelButtonClicked(View view);
	}
}
