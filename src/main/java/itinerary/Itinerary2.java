package itinerary;

import java.util.ArrayList;
import java.util.List;

public class Itinerary2
{
    private String code;
    private String name;
    private List<ItineraryItem2> items;

    /**
     * Create travel itinerary
     */
    public Itinerary2()
    {
        code = null;
        name = null;
        // There is no setter for items, so the list is never null.
        items = new ArrayList<>();
    }

    /**
     * @return the name of the itinerary
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the items of the itinerary
     */
    public List<ItineraryItem2> getItems()
    {
        // Returns the live list, so changes by the caller alter this itinerary.
        return items;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
