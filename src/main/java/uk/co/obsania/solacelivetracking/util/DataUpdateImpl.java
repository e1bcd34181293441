package uk.co.obsania.solacelivetracking.util;

/**
 * Interface used to handle when an update on the data changed
 */
public interface DataUpdateImpl {
    /**
     * @param result the result of the update
     */
    void onDataUpdateCompleted(Object result);
}
