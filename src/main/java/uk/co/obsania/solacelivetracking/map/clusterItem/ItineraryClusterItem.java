package uk.co.obsania.solacelivetracking.map.clusterItem;

import com.google.android.gms.maps.model.LatLng;

import uk.co.obsania.solacelivetracking.model.ItineraryItem;

/**
 * This class is an implementation of the ClusterItem interface, allowing for the construction of
 * ClusterItem instances pertaining to ItineraryItem objects.
 */
public class ItineraryClusterItem extends AbstractClusterItem
{

    /**
     * Stays null until setItineraryItem is called, because the constructor takes no ItineraryItem.
     */
    private ItineraryItem itineraryItem;

    /**
     * Constructor, taking in the position of the clusterItem, the title for the marker associated
     * with the clusterItem, and the date and time string of the clusterItem moment, or the
     * alternate description String.
     *
     * @param LatLng The position of the clusterItem.
     * @param title A title for the marker associated with the clusterItem.
     * @param dateAndTimeOrDescription The date and time of the clusterItem moment or an alternate
     * description.
     */
    public ItineraryClusterItem(LatLng LatLng, String title, String dateAndTimeOrDescription)
    {
        super(LatLng, title, dateAndTimeOrDescription);
        // Items whose itinerary item is never set keep null here.
        this.itineraryItem = null;
    }

    /**
     * Accessor method of the instance's ItineraryItem object.
     *
     * @return ItineraryItem object relating to this ItineraryClusterItem instance.
     */
    public ItineraryItem getItineraryItem()
    {
        // Returns null if setItineraryItem was never called.
        return this.itineraryItem;
    }

    /**
     * Mutator method for instance's ItineraryItem attribute.
     *
     * @param itineraryItem ItineraryItem object relating to this ItineraryClusterItem instance.
     */
    public void setItineraryItem(ItineraryItem itineraryItem)
    {
        this.itineraryItem = itineraryItem;
    }

}
