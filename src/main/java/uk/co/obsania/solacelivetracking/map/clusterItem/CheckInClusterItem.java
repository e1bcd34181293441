package uk.co.obsania.solacelivetracking.map.clusterItem;

import com.google.android.gms.maps.model.LatLng;

/**
 * This class is an implementation of the ClusterItem interface, allowing for the construction of
 * ClusterItem instances pertaining to check-ins.
 */
public class CheckInClusterItem extends AbstractClusterItem
{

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
    public CheckInClusterItem(LatLng LatLng, String title, String dateAndTimeOrDescription)
    {
        // A check-in item carries only the position, title and description held by the superclass.
        super(LatLng, title, dateAndTimeOrDescription);
    }

}
