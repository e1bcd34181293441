package com.jalverex.android.tableView;

/**
 * Indicates that a class can provide a boolean of whether it should be selected or not.
 *
 * If you have a class say that contains a user's name, then you might want to implement this interface to know if the user should be selected or not.
 */
public interface Selectable {
    /**
     * Returns true when the object should be shown as selected.
     */
    boolean isSelected();
}
