package uk.co.obsania.solacelivetracking.map.clusterItem;

import com.google.android.gms.maps.model.LatLng;

import uk.co.obsania.solacelivetracking.model.VesselData;

/**
 * This class is an implementation of the ClusterItem interface, allowing for the construction of
 * ClusterItem instances pertaining to VesselData objects.
 */
public class VesselClusterItem extends AbstractClusterItem
{

    /**
     * These fields shadow the superclass anchors. This class reads and writes only these, so the
     * superclass copies stay 0.
     */
    private float anchor_1;

    private float anchor_2;

    /**
     * Applied by CustomClusterRenderer as the marker rotation, in degrees clockwise. It defaults
     * to 0.
     */
    private float rotation;

    private VesselData vesselData;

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
    public VesselClusterItem(LatLng LatLng, String title, String dateAndTimeOrDescription)
    {
        super(LatLng, title, dateAndTimeOrDescription);
        // Items whose vessel data is never set keep null here.
        this.vesselData = null;
    }

    /**
     * Stores the anchor values on this instance's own anchor attributes.
     *
     * @param anchor_1 First anchor value.
     * @param anchor_2 Second anchor value.
     */
    @Override
    public void setAnchor(float anchor_1, float anchor_2)
    {
        // The renderer reads anchors through the getters, so it sees these values and not the
        // superclass fields.
        this.anchor_1 = anchor_1;
        this.anchor_2 = anchor_2;
    }

    /**
     * Accessor method of this instance's own anchor_1 attribute.
     *
     * @return anchor_1 attribute.
     */
    @Override
    public float getAnchor_1()
    {
        return this.anchor_1;
    }

    /**
     * Accessor method of this instance's own anchor_2 attribute.
     *
     * @return anchor_2 attribute.
     */
    @Override
    public float getAnchor_2()
    {
        return this.anchor_2;
    }

    /**
     * Accessor method of rotation value.
     *
     * @return rotation float value.
     */
    public float getRotation()
    {
        // Returns 0 if setRotation was never called.
        return this.rotation;
    }

    /**
     * Mutator method of rotation.
     *
     * @param rotation Rotation float value.
     */
    public void setRotation(float rotation)
    {
        this.rotation = rotation;
    }

    /**
     * Accessor method of the instance's VesselData object.
     *
     * @return VesselData object relating to this VesselClusterItem instance.
     */
    public VesselData getVesselData()
    {
        return this.vesselData;
    }

    /**
     * Mutator method for instance's VesselData attribute.
     *
     * @param vesselData VesselData object relating to this VesselClusterItem instance.
     */
    public void setVesselData(VesselData vesselData)
    {
        this.vesselData = vesselData;
    }

}
