package uk.co.obsania.solacelivetracking.map.clusterItem;

import com.google.android.gms.maps.model.LatLng;

import uk.co.obsania.solacelivetracking.model.Alert;

/**
 * This class is an implementation of the ClusterItem interface, allowing for the construction of
 * ClusterItem instances pertaining to Alert objects.
 */
public class AlertClusterItem extends AbstractClusterItem
{

    /**
     * Stays null until setAlert is called, because the constructor takes no Alert.
     */
    private Alert alert;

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
    public AlertClusterItem(LatLng LatLng, String title, String dateAndTimeOrDescription)
    {
        super(LatLng, title, dateAndTimeOrDescription);
        // Items whose alert is never set keep null here.
        this.alert = null;
    }

    /**
     * Accessor method of the instance's Alert object.
     *
     * @return Alert object relating to this AlertClusterItem instance.
     */
    public Alert getAlert()
    {
        // Returns null if setAlert was never called.
        return this.alert;
    }

    /**
     * Mutator method for instance's alert attribute.
     *
     * @param alert Alert object relating to this AlertClusterItem instance.
     */
    public void setAlert(Alert alert)
    {
        this.alert = alert;
    }

}
