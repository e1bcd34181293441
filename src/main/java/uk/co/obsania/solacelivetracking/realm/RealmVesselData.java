/*
 * Maps one vessel's record from a JSON object into a Realm-persisted object whose every attribute
 * is stored as a String, keyed by vesselDataId. The JSON constructor copies each key through the
 * public setters. Each public getter and setter forwards to a matching realmGet$ or realmSet$
 * accessor, and only those accessors touch the fields. A Realm proxy subclass that overrides these
 * accessors therefore gets every read and write, while a plain unmanaged instance just uses its
 * own fields.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the IDE quiet about fields and methods that no shown code references directly; the
 * realmGet$ and realmSet$ accessors are reached through the public getters and setters or through
 * a proxy subclass.
 */
@SuppressWarnings("unused")
public class RealmVesselData extends RealmObject {

    /**
     * Realm requires primary key values to be unique within the table, and getPrimaryKeyName
     * returns this field's name as a literal, so renaming it means changing that string too.
     */
    @PrimaryKey
    private String vesselDataId;
    /**
     * Every attribute, including sizes, coordinates, timestamps and identifiers, is kept as text,
     * so callers must parse any value they need as a number and handle text that does not parse.
     */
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
    /**
     * Two timestamps are stored as separate strings, one for the position fields and one for the
     * static fields, and they are read independently, not combined.
     */
    private String tsPosUtc;
    private String destination;
    private String tsStaticUtc;
    private String cog;
    /**
     * Longitude and latitude are separate strings, so a caller building a position must parse both
     * and deal with either one missing.
     */
    private String longitude;
    private String latitude;
    private String heading;
    private String sog;
    private String rot;
    private String navStatus;
    private String colourId;
    /**
     * The capital C breaks the camelCase of the other fields, and the JSON key in the constructor
     * uses the same capitalisation, so the lookup is case-sensitive and depends on that exact
     * spelling.
     */
    private String CustomerName;

    /**
     * Realm builds instances reflectively, so the class must keep a public no-argument
     * constructor.
     */
    public RealmVesselData() { // Need zero constructor
        // When this object is actually a Realm-generated proxy subclass, this injects its object
        // context before anything else; a plain new instance skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Builds an unmanaged copy from one JSON record, for example
     * {"vesselDataId":"A1","vesselName":"X"} gives getVesselDataId() returning "A1" and
     * getVesselName() returning "X", and it must still be stored through Realm to be persisted.
     */
    public RealmVesselData(JSONObject obj) throws JSONException {
        // The context injection comes before the setters below, so on a proxy instance the writes
        // run with its context already set.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        // Each key is read with JsonUtil.optString and stored through the public setter, so the
        // value takes the same realmSet$ path as any later edit; what lands for an absent key is
        // whatever optString returns.
        setVesselDataId(JsonUtil.optString(obj, "vesselDataId"));
        setVesselId(JsonUtil.optString(obj, "vesselId"));
        setVesselName(JsonUtil.optString(obj, "vesselName"));
        setVesselType(JsonUtil.optString(obj, "vesselType"));
        setLength(JsonUtil.optString(obj, "length"));
        setWidth(JsonUtil.optString(obj, "width"));
        setVesselClass(JsonUtil.optString(obj, "vesselClass"));
        setDraught(JsonUtil.optString(obj, "draught"));
        setFlagCountry(JsonUtil.optString(obj, "flagCountry"));
        setMmsi(JsonUtil.optString(obj, "mmsi"));
        setVesselTypeCargo(JsonUtil.optString(obj, "vesselTypeCargo"));
        setImo(JsonUtil.optString(obj, "imo"));
        setEta(JsonUtil.optString(obj, "eta"));
        setCallsign(JsonUtil.optString(obj, "callsign"));
        setSource(JsonUtil.optString(obj, "source"));
        setTsPosUtc(JsonUtil.optString(obj, "tsPosUtc"));
        setDestination(JsonUtil.optString(obj, "destination"));
        setTsStaticUtc(JsonUtil.optString(obj, "tsStaticUtc"));
        setCog(JsonUtil.optString(obj, "cog"));
        setLongitude(JsonUtil.optString(obj, "longitude"));
        setLatitude(JsonUtil.optString(obj, "latitude"));
        setHeading(JsonUtil.optString(obj, "heading"));
        setSog(JsonUtil.optString(obj, "sog"));
        setRot(JsonUtil.optString(obj, "rot"));
        setNavStatus(JsonUtil.optString(obj, "navStatus"));
        setColourId(JsonUtil.optString(obj, "colourId"));
        // The key is "CustomerName" with a capital C, unlike every other key above, so a feed
        // sending "customerName" would not fill this field.
        setCustomerName(JsonUtil.optString(obj, "CustomerName"));
    }

    /**
     * Returns the same value as getVesselDataId, typed as Object so callers can handle the key
     * generically; getPrimaryKeyName gives the matching field name.
     */
    public Object getPrimaryKey() {
        return getVesselDataId();
    }

    /**
     * Every public getter in this class reads through its realmGet$ accessor and not the field
     * itself, so an override of that accessor decides the returned value.
     */
    public String getVesselDataId() {
        return realmGet$vesselDataId();
    }

    /**
     * Changing the primary key of an object already stored in Realm is not the same as setting it
     * on an unmanaged copy, so callers should set this before the object is persisted.
     */
    public void setVesselDataId(String vesselDataId) {
        realmSet$vesselDataId(vesselDataId);
    }

    public String getVesselId() {
        return realmGet$vesselId();
    }

    public void setVesselId(String vesselId) {
        realmSet$vesselId(vesselId);
    }

    public String getVesselName() {
        return realmGet$vesselName();
    }

    public void setVesselName(String vesselName) {
        realmSet$vesselName(vesselName);
    }

    public String getVesselType() {
        return realmGet$vesselType();
    }

    public void setVesselType(String vesselType) {
        realmSet$vesselType(vesselType);
    }

    public String getLength() {
        return realmGet$length();
    }

    public void setLength(String length) {
        realmSet$length(length);
    }

    public String getWidth() {
        return realmGet$width();
    }

    public void setWidth(String width) {
        realmSet$width(width);
    }

    public String getVesselClass() {
        return realmGet$vesselClass();
    }

    public void setVesselClass(String vesselClass) {
        realmSet$vesselClass(vesselClass);
    }

    public String getDraught() {
        return realmGet$draught();
    }

    public void setDraught(String draught) {
        realmSet$draught(draught);
    }

    public String getFlagCountry() {
        return realmGet$flagCountry();
    }

    public void setFlagCountry(String flagCountry) {
        realmSet$flagCountry(flagCountry);
    }

    public String getMmsi() {
        return realmGet$mmsi();
    }

    public void setMmsi(String mmsi) {
        realmSet$mmsi(mmsi);
    }

    public String getVesselTypeCargo() {
        return realmGet$vesselTypeCargo();
    }

    public void setVesselTypeCargo(String vesselTypeCargo) {
        realmSet$vesselTypeCargo(vesselTypeCargo);
    }

    public String getImo() {
        return realmGet$imo();
    }

    public void setImo(String imo) {
        realmSet$imo(imo);
    }

    public String getEta() {
        return realmGet$eta();
    }

    public void setEta(String eta) {
        realmSet$eta(eta);
    }

    public String getCallsign() {
        return realmGet$callsign();
    }

    public void setCallsign(String callsign) {
        realmSet$callsign(callsign);
    }

    public String getSource() {
        return realmGet$source();
    }

    public void setSource(String source) {
        realmSet$source(source);
    }

    public String getTsPosUtc() {
        return realmGet$tsPosUtc();
    }

    public void setTsPosUtc(String tsPosUtc) {
        realmSet$tsPosUtc(tsPosUtc);
    }

    public String getDestination() {
        return realmGet$destination();
    }

    public void setDestination(String destination) {
        realmSet$destination(destination);
    }

    public String getTsStaticUtc() {
        return realmGet$tsStaticUtc();
    }

    public void setTsStaticUtc(String tsStaticUtc) {
        realmSet$tsStaticUtc(tsStaticUtc);
    }

    public String getCog() {
        return realmGet$cog();
    }

    public void setCog(String cog) {
        realmSet$cog(cog);
    }

    public String getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(String longitude) {
        realmSet$longitude(longitude);
    }

    /**
     * Returns the raw string, for example "51.5" stays "51.5", and no parsing or range check is
     * done here.
     */
    public String getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(String latitude) {
        realmSet$latitude(latitude);
    }

    public String getHeading() {
        return realmGet$heading();
    }

    public void setHeading(String heading) {
        realmSet$heading(heading);
    }

    public String getSog() {
        return realmGet$sog();
    }

    public void setSog(String sog) {
        realmSet$sog(sog);
    }

    public String getRot() {
        return realmGet$rot();
    }

    public void setRot(String rot) {
        realmSet$rot(rot);
    }

    public String getNavStatus() {
        return realmGet$navStatus();
    }

    public void setNavStatus(String navStatus) {
        realmSet$navStatus(navStatus);
    }

    public String getColourId() {
        return realmGet$colourId();
    }

    public void setColourId(String colourId) {
        realmSet$colourId(colourId);
    }

    /**
     * The public names use camelCase while the field and its accessors keep the capital C, so the
     * getter and setter names differ from the field name.
     */
    public String getCustomerName() {
        return realmGet$CustomerName();
    }

    /**
     * The parameter is lowercase customerName while the field it ends up in is CustomerName, so no
     * this qualifier is needed in realmSet$CustomerName.
     */
    public void setCustomerName(String customerName) {
        realmSet$CustomerName(customerName);
    }

    public String getPrimaryKeyName() {
        return "vesselDataId";
    }

    /**
     * The realmGet$ accessors from here on read the field directly; a proxy subclass that
     * overrides one of them replaces this direct read for that attribute.
     */
    public String realmGet$CustomerName() {
        return CustomerName;
    }

    public String realmGet$callsign() {
        return callsign;
    }

    public String realmGet$cog() {
        return cog;
    }

    public String realmGet$colourId() {
        return colourId;
    }

    public String realmGet$destination() {
        return destination;
    }

    public String realmGet$draught() {
        return draught;
    }

    public String realmGet$eta() {
        return eta;
    }

    public String realmGet$flagCountry() {
        return flagCountry;
    }

    public String realmGet$heading() {
        return heading;
    }

    public String realmGet$imo() {
        return imo;
    }

    public String realmGet$latitude() {
        return latitude;
    }

    public String realmGet$length() {
        return length;
    }

    public String realmGet$longitude() {
        return longitude;
    }

    public String realmGet$mmsi() {
        return mmsi;
    }

    public String realmGet$navStatus() {
        return navStatus;
    }

    public String realmGet$rot() {
        return rot;
    }

    public String realmGet$sog() {
        return sog;
    }

    public String realmGet$source() {
        return source;
    }

    public String realmGet$tsPosUtc() {
        return tsPosUtc;
    }

    public String realmGet$tsStaticUtc() {
        return tsStaticUtc;
    }

    public String realmGet$vesselClass() {
        return vesselClass;
    }

    /**
     * The accessor behind getVesselDataId and getPrimaryKey, so both return whatever this yields.
     */
    public String realmGet$vesselDataId() {
        return vesselDataId;
    }

    public String realmGet$vesselId() {
        return vesselId;
    }

    public String realmGet$vesselName() {
        return vesselName;
    }

    public String realmGet$vesselType() {
        return vesselType;
    }

    public String realmGet$vesselTypeCargo() {
        return vesselTypeCargo;
    }

    public String realmGet$width() {
        return width;
    }

    /**
     * The realmSet$ accessors from here down write the field directly with no check, so null or
     * empty strings are stored as given.
     */
    public void realmSet$CustomerName(String customerName) {
        CustomerName = customerName;
    }

    public void realmSet$callsign(String callsign) {
        this.callsign = callsign;
    }

    public void realmSet$cog(String cog) {
        this.cog = cog;
    }

    public void realmSet$colourId(String colourId) {
        this.colourId = colourId;
    }

    public void realmSet$destination(String destination) {
        this.destination = destination;
    }

    public void realmSet$draught(String draught) {
        this.draught = draught;
    }

    public void realmSet$eta(String eta) {
        this.eta = eta;
    }

    public void realmSet$flagCountry(String flagCountry) {
        this.flagCountry = flagCountry;
    }

    public void realmSet$heading(String heading) {
        this.heading = heading;
    }

    public void realmSet$imo(String imo) {
        this.imo = imo;
    }

    public void realmSet$latitude(String latitude) {
        this.latitude = latitude;
    }

    public void realmSet$length(String length) {
        this.length = length;
    }

    public void realmSet$longitude(String longitude) {
        this.longitude = longitude;
    }

    public void realmSet$mmsi(String mmsi) {
        this.mmsi = mmsi;
    }

    public void realmSet$navStatus(String navStatus) {
        this.navStatus = navStatus;
    }

    public void realmSet$rot(String rot) {
        this.rot = rot;
    }

    public void realmSet$sog(String sog) {
        this.sog = sog;
    }

    public void realmSet$source(String source) {
        this.source = source;
    }

    public void realmSet$tsPosUtc(String tsPosUtc) {
        this.tsPosUtc = tsPosUtc;
    }

    public void realmSet$tsStaticUtc(String tsStaticUtc) {
        this.tsStaticUtc = tsStaticUtc;
    }

    public void realmSet$vesselClass(String vesselClass) {
        this.vesselClass = vesselClass;
    }

    /**
     * Sets the primary key field of an unmanaged object; the uniqueness rule is only enforced when
     * Realm stores the object.
     */
    public void realmSet$vesselDataId(String vesselDataId) {
        this.vesselDataId = vesselDataId;
    }

    public void realmSet$vesselId(String vesselId) {
        this.vesselId = vesselId;
    }

    public void realmSet$vesselName(String vesselName) {
        this.vesselName = vesselName;
    }

    public void realmSet$vesselType(String vesselType) {
        this.vesselType = vesselType;
    }

    public void realmSet$vesselTypeCargo(String vesselTypeCargo) {
        this.vesselTypeCargo = vesselTypeCargo;
    }

    /**
     * The last accessor in the class; every field declared above has one realmGet$ and one
     * realmSet$ pair, and a new field needs both added alongside its public getter and setter and
     * its JSON line in the constructor.
     */
    public void realmSet$width(String width) {
        this.width = width;
    }
}
