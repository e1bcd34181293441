/*
 * Holds a location record that Realm stores. Its equality and hash depend only on id, so two
 * instances with equal ids match whatever their other fields hold.
 */
package app.model;

import io.realm.RealmObject;

public class Location2 extends RealmObject {

    private String id;
    private String name;
    private String label;
    private String type;
    private double latitude;
    private double longitude;
    private String code;
    private String time;
    private double speed;
    private String source;

    public Location2() {
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Location2 && ((Location2) obj).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.toString().hashCode();
    }
}
