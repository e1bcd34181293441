/*
 * Callback told when a segment control's selection moves between indexes.
 */
package ui.segment;

import com.jalverex.android.segmentControl.SegmentControl;

public interface SegmentListener
{
	void onSelectionChanged(SegmentControl segmentControl, int previousIndex, int currentIndex);
}
