package uk.co.obsania.solacelivetracking.map.clusterItem;

import com.google.android.gms.maps.model.LatLng;

import uk.co.obsania.solacelivetracking.model.Premise;

/**
 * This class is an implementation of the ClusterItem interface, allowing for the construction of
 * ClusterItem instances pertaining to Premise objects.
 */
public class PremiseClusterItem extends AbstractClusterItem
{

    /**
     * Stays null until setPremise is called, because the constructor takes no Premise.
     */
    private Premise premise;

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
    public PremiseClusterItem(LatLng LatLng, String title, String dateAndTimeOrDescription)
    {
        super(LatLng, title, dateAndTimeOrDescription);
        // Items whose premise is never set keep null here.
        this.premise = null;
    }

    /**
     * Accessor method of the instance's Premise object.
     *
     * @return Premise object relating to this PremiseClusterItem instance.
     */
    public Premise getPremise()
    {
        // Returns null if setPremise was never called.
        return this.premise;
    }

    /**
     * Mutator method for instance's Premise attribute.
     *
     * @param premise Premise object relating to this PremiseClusterItem instance.
     */
    public void setPremise(Premise premise)
    {
        this.premise = premise;
    }

}
