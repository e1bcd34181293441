/*
 * Carries one vessel's descriptive and position details as plain strings, filled from a JSON
 * object, from a Vessel2 record, or field by field through setters after the empty constructor.
 * The JSON and Vessel2 constructors each set all 27 fields. JSON keys are spelt like the field
 * names, while the Vessel2 path reads that class's getters. No value is parsed, checked or
 * converted. Numbers, coordinates and timestamps pass through as the text they arrived as, and any
 * of them may be null.
 */
package uk.co.obsania.solacelivetracking.model;

import org.json.JSONObject;

import app.model.Vessel2;
import util.JsonFields;

public class VesselData {

    /**
     * Every field is held as a String, including numeric ones such as length, latitude or heading.
     * Any arithmetic on them needs a parse at the point of use, and a bad format only shows up
     * there.
     */
    private String vesselDataId;
    private String vesselId;
    private String vesselName;
    private String vesselType;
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
    private String tsPosUtc;
    private String destination;
    private String tsStaticUtc;
    private String cog;
    private String longitude;
    private String latitude;
    private String heading;
    private String sog;
    private String rot;
    private String navStatus;
    /**
     * Filled from the JSON key colourId but from Vessel2.getColour(), so the two sources name this
     * value differently.
     */
    private String colourId;
    /**
     * Starts with a capital letter, unlike its neighbours, and is read from the equally
     * capitalised JSON key CustomerName. The key string, not the field name, is what has to match
     * the incoming data.
     */
    private String CustomerName;

    /**
     * Leaves all 27 fields null, so the setters are the only way to fill an object built this way.
     */
    public VesselData() {
    }

    /**
     * Reads each field from the key of the same name through JsonFields.getString, in declaration
     * order. If a key is spelt differently in the incoming JSON, that field gets whatever
     * JsonFields.getString returns for an absent key.
     */
    public VesselData(JSONObject json) {

        this.vesselDataId = JsonFields.getString(json, "vesselDataId");
        this.vesselId = JsonFields.getString(json, "vesselId");
        this.vesselName = JsonFields.getString(json, "vesselName");
        this.vesselType = JsonFields.getString(json, "vesselType");
        this.length = JsonFields.getString(json, "length");
        this.width = JsonFields.getString(json, "width");
        this.vesselClass = JsonFields.getString(json, "vesselClass");
        this.draught = JsonFields.getString(json, "draught");
        this.flagCountry = JsonFields.getString(json, "flagCountry");
        this.mmsi = JsonFields.getString(json, "mmsi");
        this.vesselTypeCargo = JsonFields.getString(json, "vesselTypeCargo");
        this.imo = JsonFields.getString(json, "imo");
        this.eta = JsonFields.getString(json, "eta");
        this.callsign = JsonFields.getString(json, "callsign");
        this.source = JsonFields.getString(json, "source");
        this.tsPosUtc = JsonFields.getString(json, "tsPosUtc");
        this.destination = JsonFields.getString(json, "destination");
        this.tsStaticUtc = JsonFields.getString(json, "tsStaticUtc");
        this.cog = JsonFields.getString(json, "cog");
        this.longitude = JsonFields.getString(json, "longitude");
        this.latitude = JsonFields.getString(json, "latitude");
        this.heading = JsonFields.getString(json, "heading");
        this.sog = JsonFields.getString(json, "sog");
        this.rot = JsonFields.getString(json, "rot");
        this.navStatus = JsonFields.getString(json, "navStatus");
        this.colourId = JsonFields.getString(json, "colourId");
        this.CustomerName = JsonFields.getString(json, "CustomerName");
    }

    /**
     * Copies every value from the record one for one. A field added to this class needs a matching
     * getter on Vessel2 and a line here.
     */
    public VesselData(Vessel2 vessel) {

        this.vesselDataId = vessel.getVesselDataId();
        this.vesselId = vessel.getVesselId();
        this.vesselName = vessel.getVesselName();
        this.vesselType = vessel.getVesselType();
        this.length = vessel.getLength();
        this.width = vessel.getWidth();
        this.vesselClass = vessel.getVesselClass();
        this.draught = vessel.getDraught();
        this.flagCountry = vessel.getFlagCountry();
        this.mmsi = vessel.getMmsi();
        this.vesselTypeCargo = vessel.getVesselTypeCargo();
        this.imo = vessel.getImo();
        this.eta = vessel.getEta();
        this.callsign = vessel.getCallsign();
        this.source = vessel.getSource();
        this.tsPosUtc = vessel.getTsPosUtc();
        this.destination = vessel.getDestination();
        this.tsStaticUtc = vessel.getTsStaticUtc();
        this.cog = vessel.getCog();
        this.longitude = vessel.getLongitude();
        this.latitude = vessel.getLatitude();
        this.heading = vessel.getHeading();
        this.sog = vessel.getSog();
        this.rot = vessel.getRot();
        this.navStatus = vessel.getNavStatus();
        // The one mapping whose getter name differs from the field name: getColour feeds colourId.
        this.colourId = vessel.getColour();
        this.CustomerName = vessel.getCustomerName();
    }

    /**
     * Getters return the stored string as it is, null included, with no fallback or formatting.
     */
    public String getCallsign() {
        return callsign;
    }

    public String getCog() {
        return cog;
    }

    public String getColourId() {
        return colourId;
    }

    public String getCustomerName() {
        return CustomerName;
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

    /**
     * Setters store the argument without checking it, so null or text in any format is accepted
     * and simply replaces the previous value.
     */
    public void setCallsign(String callsign) {
        this.callsign = callsign;
    }

    public void setCog(String cog) {
        this.cog = cog;
    }

    public void setColourId(String colourId) {
        this.colourId = colourId;
    }

    /**
     * No this prefix is needed because the parameter's lowercase c keeps it distinct from the
     * capitalised field.
     */
    public void setCustomerName(String customerName) {
        CustomerName = customerName;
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

    public void setVesselDataId(String vesselDataId) {
        this.vesselDataId = vesselDataId;
    }

    /**
     * vesselId and vesselDataId are separate fields, and setting one leaves the other unchanged.
     */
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
