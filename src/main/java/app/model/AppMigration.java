/*
 * Upgrades a stored Realm database schema step by step until it reaches the version
 * getSchemaVersion reports. Realm calls migrate with the stored version and the target version.
 * The switch jumps to the first step the stored file lacks and falls through every later step,
 * creating new object types and adding fields to existing ones. Each step catches and discards its
 * own exceptions, so a failing call ends only the rest of that step, and the following steps still
 * run.
 */
package app.model;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.Date;

public class AppMigration implements RealmMigration {
    /**
     * Must match the highest case below; a database already at this version enters the switch at 5
     * and reaches only default.
     */
    public static int getSchemaVersion() {
        return 4;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // The switch below picks the first missing step from oldVersion + 1: from 0 all four steps
        // run, from 2 only steps 3 and 4 run. newVersion is not read.
        RealmSchema schema = realm.getSchema();
        // Each step falls through, so the later steps run as well.
        switch ((int) oldVersion + 1) {
            case 1:
                // If any call in this block throws, the calls after it in the same block are
                // skipped, and control still falls into case 2.
                try {
                    // Double.TYPE fields are primitive and so required in Realm, defaulting to 0,
                    // while the String fields may hold null.
                    schema.create("RealmAirport").addField("airportId", String.class, FieldAttribute.PRIMARY_KEY).addField("name", String.class).addField("ident", String.class).addField("iataCode", String.class).addField("latitudeDeg", Double.TYPE).addField("longitudeDeg", Double.TYPE).addField("elevationFt", Double.TYPE).addField("continentCode", String.class).addField("countryCode", String.class).addField("countryId", String.class);
                    schema.create("RealmCountryDetail").addField("countryDetailTypeId", String.class, FieldAttribute.PRIMARY_KEY).addField("countryDetailTypeName", String.class).addField("isSelected", Boolean.TYPE);
                    // RealmSchema.get returns null for an unknown type, so RealmAlert and
                    // RealmItineraryItem must already exist; otherwise the NullPointerException
                    // from addField ends this step.
                    schema.get("RealmAlert").addField("createdDate", Date.class);
                    schema.get("RealmItineraryItem").addField("isHotel", Boolean.TYPE).addField("departureCityId", String.class).addField("departureAirportId", String.class).addField("arrivalCityId", String.class).addField("arrivalAirportId", String.class).addField("airlineId", String.class);
                    schema.create("RealmContactEmailType").addField("emailTypeId", String.class, FieldAttribute.PRIMARY_KEY).addField("typeName", String.class);
                    schema.create("RealmRole").addField("roleId", String.class, FieldAttribute.PRIMARY_KEY).addField("roleName", String.class).addField("description", String.class).addField("isActive", Boolean.TYPE).addField("createdBy", String.class).addField("createdDate", Date.class).addField("modifiedBy", String.class).addField("modifiedDate", Date.class).addField("hierarchy", Integer.TYPE);
                    schema.create("RealmUserGroup").addField("userGroupId", String.class, FieldAttribute.PRIMARY_KEY).addField("userGroupName", String.class).addField("isActive", Boolean.TYPE).addField("customerId", String.class).addField("sosPhoneNumbers", String.class).addField("sosEmails", String.class).addField("sosNotifyAllMembers", String.class).addField("userCount", Integer.TYPE);
                    schema.create("RealmLog").addField("logId", String.class, FieldAttribute.PRIMARY_KEY).addField("body", String.class).addField("timeStamp", Date.class);
                    schema.get("RealmAlert").addField("isIntelligenceAlert", Boolean.TYPE);
                } catch (Exception e) {
                }
            case 2:
                try {
                    schema.create("RealmUserPremiseGroup").addField("premiseGroupId", String.class, FieldAttribute.PRIMARY_KEY);
                    // An empty FieldAttribute array, as on premiseId here, adds a plain field
                    // exactly as leaving out the argument does.
                    schema.create("RealmPremiseUser").addField("id", String.class, FieldAttribute.PRIMARY_KEY).addField("premiseId", String.class, new FieldAttribute[0]).addField("userId", String.class).addField("customerId", String.class).addField("firstname", String.class).addField("surname", String.class).addField("email", String.class).addField("phone", String.class);
                    schema.create("RealmPremiseContact").addField("id", String.class, FieldAttribute.PRIMARY_KEY).addField("premiseId", String.class).addField("contactId", String.class).addField("contactName", String.class).addField("contactDescription", String.class).addField("email", String.class).addField("emailTypeId", String.class).addField("phoneNumber", String.class).addField("phoneNumberTypeId", String.class).addField("customerId", String.class).addField("dateCreated", Date.class).addField("isSolaceUser", Boolean.TYPE);
                    schema.get("RealmMedia").addField("premiseId", String.class);
                    schema.get("RealmUserSubscription").addField("enhancedLocations", Boolean.TYPE, new FieldAttribute[0]);
                } catch (Exception e2) {
                }
            // Runs alone for a database stored at version 2, and after the earlier steps for older
            // ones.
            case 3:
                try {
                    schema.get("RealmUserSubscription").addField("enhancedLocations", Boolean.TYPE);
                } catch (Exception e3) {
                }
            // Extends the premise and itinerary item types; every migration that starts below
            // version 4 reaches this step.
            case 4:
                try {
                    schema.get("RealmPremise").addField("customerId", String.class).addField("riskId", String.class).addField("alertRadius", Integer.TYPE).addField("noOfStaff", Integer.TYPE).addField("countryId", String.class);
                    schema.get("RealmItineraryItem").addField("premiseId", String.class);
                } catch (Exception e4) {
                }
            // Versions at 4 or above land here and change nothing.
            default:
        }
    }
}
