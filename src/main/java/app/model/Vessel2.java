/*
 * Holds one vessel record that Realm stores, keyed by vesselDataId rather than vesselId. Every
 * field is filled from a JSON object through JsonFields.getString under a key equal to its name.
 * Every field is a String, including numeric-looking ones such as length, latitude and heading, so
 * callers must parse them before doing any arithmetic or ordering.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

import util.JsonFields;

public class Vessel2 extends RealmObject {

    /**
     * Only vesselDataId is a key, so several stored rows may share one vesselId while each
     * vesselDataId stays unique.
     */
    @PrimaryKey
    private String vesselDataId;
    private String vesselId;
    private String vesselName;
    private String vesselType;
    /**
     * length, width and draught are text as well, so an empty or non-numeric value is stored
     * without error.
     */
    private String length;
    private String width;
    private String vesselClass;
    private String draught;
    private String flagCountry;
    private String mmsi;
    private String vesselTypeCargo;
    private String imo;
    private String eta;
    private String callsign;
    private String source;
    /**
     * Both timestamps are kept as text, so comparing them orders them by characters, which matches
     * time order only if their format makes the two agree.
     */
    private String tsPosUtc;
    private String destination;
    private String tsStaticUtc;
    private String cog;
    /**
     * The coordinates are Strings here, unlike the double coordinates in Alert2 and Location2, so
     * they cannot be passed directly to code that expects numbers.
     */
    private String longitude;
    private String latitude;
    private String heading;
    private String sog;
    private String rot;
    private String navStatus;
    /**
     * A plain String with no Realm link to a Colour2 row.
     */
    private String colour;
    private String customerName;

    public Vessel2() {
    }

    /**
     * Reads all twenty-seven fields in declaration order. No value is converted or checked, so a
     * malformed number or date is kept as it was received.
     */
    public Vessel2 (JSONObject jobj) {
        setVesselDataId(JsonFields.getString(jobj,"vesselDataId"));
        setVesselId(JsonFields.getString(jobj,"vesselId"));
        setVesselName(JsonFields.getString(jobj,"vesselName"));
        setVesselType(JsonFields.getString(jobj,"vesselType"));
        setLength(JsonFields.getString(jobj,"length"));
        setWidth(JsonFields.getString(jobj,"width"));
        setVesselClass(JsonFields.getString(jobj,"vesselClass"));
        setDraught(JsonFields.getString(jobj,"draught"));
        setFlagCountry(JsonFields.getString(jobj,"flagCountry"));
        setMmsi(JsonFields.getString(jobj,"mmsi"));
        setVesselTypeCargo(JsonFields.getString(jobj,"vesselTypeCargo"));
        setImo(JsonFields.getString(jobj,"imo"));
        setEta(JsonFields.getString(jobj,"eta"));
        setCallsign(JsonFields.getString(jobj,"callsign"));
        setSource(JsonFields.getString(jobj,"source"));
        setTsPosUtc(JsonFields.getString(jobj,"tsPosUtc"));
        setDestination(JsonFields.getString(jobj,"destination"));
        setTsStaticUtc(JsonFields.getString(jobj,"tsStaticUtc"));
        setCog(JsonFields.getString(jobj,"cog"));
        setLongitude(JsonFields.getString(jobj,"longitude"));
        setLatitude(JsonFields.getString(jobj,"latitude"));
        setHeading(JsonFields.getString(jobj,"heading"));
        setSog(JsonFields.getString(jobj,"sog"));
        setRot(JsonFields.getString(jobj,"rot"));
        setNavStatus(JsonFields.getString(jobj,"navStatus"));
        setColour(JsonFields.getString(jobj,"colour"));
        setCustomerName(JsonFields.getString(jobj,"customerName"));
    }

    public String getCallsign() {
        return callsign;
    }

    public String getCog() {
        return cog;
    }

    public String getColour() {
        return colour;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDestination() {
        return destination;
    }

    public String getDraught() {
        return draught;
    }

    public String getEta() {
        return eta;
    }

    public String getFlagCountry() {
        return flagCountry;
    }

    public String getHeading() {
        return heading;
    }

    public String getImo() {
        return imo;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLength() {
        return length;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMmsi() {
        return mmsi;
    }

    public String getNavStatus() {
        return navStatus;
    }

    public String getRot() {
        return rot;
    }

    public String getSog() {
        return sog;
    }

    public String getSource() {
        return source;
    }

    public String getTsPosUtc() {
        return tsPosUtc;
    }

    public String getTsStaticUtc() {
        return tsStaticUtc;
    }

    public String getVesselClass() {
        return vesselClass;
    }

    public String getVesselDataId() {
        return vesselDataId;
    }

    public String getVesselId() {
        return vesselId;
    }

    public String getVesselName() {
        return vesselName;
    }

    public String getVesselType() {
        return vesselType;
    }

    public String getVesselTypeCargo() {
        return vesselTypeCargo;
    }

    public String getWidth() {
        return width;
    }

    public void setCallsign(String callsign) {
        this.callsign = callsign;
    }

    public void setCog(String cog) {
        this.cog = cog;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDraught(String draught) {
        this.draught = draught;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public void setFlagCountry(String flagCountry) {
        this.flagCountry = flagCountry;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setImo(String imo) {
        this.imo = imo;
    }

    /**
     * Takes the text as given, with no check that it parses as a number.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMmsi(String mmsi) {
        this.mmsi = mmsi;
    }

    public void setNavStatus(String navStatus) {
        this.navStatus = navStatus;
    }

    public void setRot(String rot) {
        this.rot = rot;
    }

    public void setSog(String sog) {
        this.sog = sog;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTsPosUtc(String tsPosUtc) {
        this.tsPosUtc = tsPosUtc;
    }

    public void setTsStaticUtc(String tsStaticUtc) {
        this.tsStaticUtc = tsStaticUtc;
    }

    public void setVesselClass(String vesselClass) {
        this.vesselClass = vesselClass;
    }

    /**
     * Realm rejects a change to the primary key of an object it already manages, so set this only
     * before the object is stored.
     */
    public void setVesselDataId(String vesselDataId) {
        this.vesselDataId = vesselDataId;
    }

    public void setVesselId(String vesselId) {
        this.vesselId = vesselId;
    }

    public void setVesselName(String vesselName) {
        this.vesselName = vesselName;
    }

    public void setVesselType(String vesselType) {
        this.vesselType = vesselType;
    }

    public void setVesselTypeCargo(String vesselTypeCargo) {
        this.vesselTypeCargo = vesselTypeCargo;
    }

    public void setWidth(String width) {
        this.width = width;
    }

}
