package uk.co.obsania.solacelivetracking.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import uk.co.obsania.solacelivetracking.map.clusterItem.AbstractClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.VesselClusterItem;

/**
 * This ClusterRenderer object is a custom object to modify how Marker instances are rendered and
 * how Clusters are rendered.
 */
public class CustomClusterRenderer extends DefaultClusterRenderer<AbstractClusterItem>
{

    /**
     * When false, every cluster is drawn as its separate item markers. The constructor starts it
     * as true.
     */
    private boolean clusteringEnabled;

    /**
     * Class constructor.
     *
     * @param context Context object reference.
     * @param map GoogleMap object reference.
     * @param clusterManager ClusterManager object reference.
     */
    public CustomClusterRenderer(Context context, GoogleMap map, ClusterManager<AbstractClusterItem> clusterManager)
    {
        super(context, map, clusterManager);
        this.clusteringEnabled = true;
    }

    /**
     * Overriding the shouldRenderAsCluster method from the superclass to take into account whether
     * clustering is enabled or not, and only render the cluster if it is.
     *
     * @param cluster Cluster object.
     * @return True if clusters should be rendered, false otherwise.
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster<AbstractClusterItem> cluster)
    {
        // The flag is read on every decision, so a change applies the next time the superclass
        // renders clusters.
        if (this.clusteringEnabled)
        {
            // if clustering is enabled, then delegate call to superclass
            return super.shouldRenderAsCluster(cluster);
        }
        else
        {
            // Returning false makes the superclass draw each item in the cluster as its own
            // marker.
            return false;
        }
    }

    /**
     * Overriding the onBeforeClusterItemRendered method to do modifications to its marker before
     * it is clustered or rendered if not in a cluster.
     *
     * @param clusterItem ClusterItem instance relating to this particular marker.
     * @param markerOptions MarkerOptions object.
     */
    @Override
    protected void onBeforeClusterItemRendered(AbstractClusterItem clusterItem, MarkerOptions markerOptions)
    {
        // if the clusterItem is an instance of VesselClusterItem, set the markerOptions rotation
        if (clusterItem instanceof VesselClusterItem)
        {
            // Only vessel items carry a rotation. Other item types keep the marker's default
            // rotation.
            VesselClusterItem item = (VesselClusterItem) clusterItem;
            markerOptions.rotation(item.getRotation());
        }

        // set the marker anchor
        markerOptions.anchor(clusterItem.getAnchor_1(), clusterItem.getAnchor_2());

        // if there is a custom icon set, then use it
        if (clusterItem.getIcon() != null)
        {
            // With no custom icon, the marker keeps the icon the options already hold.
            markerOptions.icon(clusterItem.getIcon());
        }

        // Delegates only after rotation, anchor and icon have been applied to the options.
        super.onBeforeClusterItemRendered(clusterItem, markerOptions);
    }

    /**
     * Accessor method of the clusteringEnabled attribute.
     *
     * @return True if clustering is enabled, false otherwise.
     */
    public boolean isClusteringEnabled()
    {
        return this.clusteringEnabled;
    }

    /**
     * Mutator method of the clusteringEnabled attribute.
     *
     * @param isClusteringEnabled True to enable clustering, false otherwise.
     */
    public void setClusteringEnabled(boolean isClusteringEnabled)
    {
        // This only stores the flag. Nothing is redrawn here.
        this.clusteringEnabled = isClusteringEnabled;
    }

}
