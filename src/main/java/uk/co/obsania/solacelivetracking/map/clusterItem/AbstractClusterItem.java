package uk.co.obsania.solacelivetracking.map.clusterItem;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * This class is an abstraction of the ClusterItem interface that contains code to be used by all
 * subclasses.
 */
public abstract class AbstractClusterItem implements ClusterItem
{

    /**
     * Position, title and description are fixed at construction. Icon and anchor can change later.
     */
    private final LatLng mPosition;
    private final String title;
    private final String description;
    private BitmapDescriptor icon;
    /**
     * Both anchors stay 0 until setAnchor is called. CustomClusterRenderer always applies them, so
     * an unset item anchors at the icon's top-left corner.
     */
    private float anchor_1;
    private float anchor_2;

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
    public AbstractClusterItem(LatLng LatLng, String title, String dateAndTimeOrDescription)
    {
        this.mPosition = LatLng;
        this.title = title;
        this.description = dateAndTimeOrDescription;

        // Null means no custom icon, and the renderer then leaves the marker icon alone.
        this.icon = null;
    }

    /**
     * May return null. The renderer checks for this before using it.
     */
    public BitmapDescriptor getIcon()
    {
        return this.icon;
    }

    public void setIcon(BitmapDescriptor icon)
    {
        this.icon = icon;
    }

    /**
     * Accessor method of LatLng.
     *
     * @return LatLng of the location of clusterItem
     */
    @Override
    public LatLng getPosition()
    {
        return mPosition;
    }

    /**
     * Accessor method of title.
     *
     * @return Title of clusterItem.
     */
    @Override
    public String getTitle()
    {
        return title;
    }

    /**
     * Accessor method of description.
     *
     * @return Description of clusterItem.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Accessor method of snippet.
     *
     * The snippet is always equal to the description attribute. It is provided to conform to the
     * ClusterItem interface of the Google Maps Android API utility library.
     *
     * @return Snippet of clusterItem.
     */
    @Override
    public String getSnippet()
    {
        // Always returns the same string as getDescription.
        return description;
    }

    /**
     * Mutator method of anchor_1 and anchor_2.
     *
     * This method has the ability to set the anchor point for the marker relating to this clusterItem.
     *
     * @param anchor_1 First anchor parameter. (x-axis)
     * @param anchor_2 Second anchor parameter. (y-axis)
     */
    public void setAnchor(float anchor_1, float anchor_2)
    {
        // Values are fractions of the icon's width and height; for example 0.5, 1.0 anchors at the
        // bottom centre. Subclasses may override this to store the values elsewhere, so read them
        // through the getters.
        this.anchor_1 = anchor_1;
        this.anchor_2 = anchor_2;
    }

    /**
     * Accessor method of instance's anchor_1 property.
     *
     * @return anchor_1 float value.
     */
    public float getAnchor_1()
    {
        return anchor_1;
    }

    /**
     * Accessor method of instance's anchor_2 property.
     *
     * @return anchor_2 float value.
     */
    public float getAnchor_2()
    {
        return anchor_2;
    }

}
