package com.jalverex.android.tableView;

/**
 * Indicates that a class can provide a string which represents itself.
 *
 * Commonly if you have your own class such as a Date, you could wrap that object in a class which can implement
 * Stringable by outputing the toString() override output.
 */
public interface Stringable {
    /**
     * Returns the text used to display this object.
     */
    String asString();
}
