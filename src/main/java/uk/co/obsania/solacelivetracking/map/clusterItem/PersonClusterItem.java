package uk.co.obsania.solacelivetracking.map.clusterItem;

import com.google.android.gms.maps.model.LatLng;

import uk.co.obsania.solacelivetracking.realm.RealmLoneWorkerPerson;

/**
 * This class is an implementation of the ClusterItem interface, allowing for the construction of
 * ClusterItem instances pertaining to Person objects.
 */
public class PersonClusterItem extends AbstractClusterItem
{

    /**
     * Stays null until setPerson is called. The accessors are named getPerson and setPerson, not
     * after the field.
     */
    private RealmLoneWorkerPerson loneWorkerPerson;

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
    public PersonClusterItem(LatLng LatLng, String title, String dateAndTimeOrDescription)
    {
        super(LatLng, title, dateAndTimeOrDescription);
        // Items whose person is never set keep null here.
        this.loneWorkerPerson = null;
    }

    /**
     * Accessor method of the instance's Person object.
     *
     * @return Person object relating to this PersonClusterItem instance.
     */
    public RealmLoneWorkerPerson getPerson()
    {
        // Returns null if setPerson was never called.
        return this.loneWorkerPerson;
    }

    /**
     * Mutator method for instance's LoneWorkerPerson attribute.
     *
     * @param loneWorkerPerson LoneWorkerPerson object relating to this PersonClusterItem instance.
     */
    public void setPerson(RealmLoneWorkerPerson loneWorkerPerson)
    {
        this.loneWorkerPerson = loneWorkerPerson;
    }

}
