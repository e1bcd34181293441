/*
 * Callback reporting an integer value's old and new values when it changes.
 */
package uk.co.obsania.solacelivetracking;

public interface ValueChangeListener {
    void onValueChanged(int oldValue, int newValue);
}
