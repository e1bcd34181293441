package uk.co.obsania.solacelivetracking.widget;

/**
 * Simple data structure that holds the information for a given
 * page in a PagerView UI Component.
 */
public class Page {

    /**
     * The resource ID of the graphic displayed to represent this page.
     */
    public final int iconResourceId;

    /**
     * Text to display underneath the icon.
     */
    public final String name;

    /**
     * Create a page with the given text and graphic.
     * @param name Display text
     * @param iconResourceId Graphic
     */
    public Page(String name, int iconResourceId) {
        // Both fields are final, so a page cannot change after construction.
        this.iconResourceId = iconResourceId;
        this.name = name;
    }

}
