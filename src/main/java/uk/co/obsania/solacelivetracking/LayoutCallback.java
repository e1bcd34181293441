package uk.co.obsania.solacelivetracking;

/**
 * Callback invoked once the size of items has been determined
 */
public interface LayoutCallback {
    /**
     * Called with the determined item size
     * @param itemWidth the desired width of items
     * @param itemHeight the desired height of items
     */
    void onSizeDetermined(int itemWidth, int itemHeight);
}
