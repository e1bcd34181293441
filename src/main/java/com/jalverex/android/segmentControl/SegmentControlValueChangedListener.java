/*
 * Callback for a change of selected segment, given both the new and the old index.
 */
package com.jalverex.android.segmentControl;

public interface SegmentControlValueChangedListener {
    void onSelectedIndexChanged(SegmentControl segmentControl, int selectedIndex, int oldSelectedIndex);
}
