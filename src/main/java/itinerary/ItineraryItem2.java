package itinerary;

import items.CheckableItem;

import java.util.ArrayList;
import java.util.List;

import app.model.Country2;

public class ItineraryItem2
{
    private String code;
    private String name;
    private List<CheckableItem<Country2>> segments;

    /**
     * Create itinerary item
     */
    public ItineraryItem2()
    {
        code = null;
        name = null;
        // Starts empty, but setSegments can replace it with any list, including null.
        segments = new ArrayList<>();
    }

    /**
     * @return the checkable countries of this item
     */
    public List<CheckableItem<Country2>> getSegments()
    {
        // Returns the live list, so changes by the caller alter this item.
        return segments;
    }

    /**
     * @return the name of this item
     */
    public String getName()
    {
        return name;
    }

    /**
     * Set the checkable countries of this item
     * @param segments the countries
     */
    public void setSegments(List<CheckableItem<Country2>> segments)
    {
        // The given list is stored as is, so later changes by the caller show through.
        this.segments = segments;
    }

    /**
     * Set the code of this item
     * @param code the code
     */
    public void setCode(String code)
    {
        this.code = code;
    }

    /**
     * Set the name of this item
     * @param name the name
     */
    public void setName(String name)
    {
        this.name = name;
    }
}
