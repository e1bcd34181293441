/*
 * Upgrades a stored Realm schema step by step from an older version number to the one returned by
 * getLatestSchemaVersion, by creating classes and adding fields through the dynamic schema. Realm
 * calls migrate with the version stored on disk. Each numbered step holds the changes for one
 * version, and every later step runs after it. Each step sits in its own try block, so an
 * exception ends only that step and the following steps are still tried.
 */
package uk.co.obsania.solacelivetracking.realm;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * Holds no fields, so one instance keeps no state between calls to migrate.
 */
public class Migration implements RealmMigration {
    public Migration() {
    }

    /**
     * Returns 4, the same number as the last case label in migrate, so a realm already at this
     * version passes through that switch unchanged.
     */
    public static int getLatestSchemaVersion() {
        return 4;
    }

    /**
     * The starting step is the one after oldVersion, and each later case also runs through
     * fall-through. For example, oldVersion 1 runs cases 2, 3 and 4, and oldVersion 0 runs all
     * four. An oldVersion of 4 or above, or one that lands outside these after the int cast,
     * matches no case and changes nothing.
     */
    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {
        // Classes and fields are named here by string, and these names match the model classes'
        // field names: the ten fields RealmAirport declares are the ten added in case 1.
        RealmSchema schema = realm.getSchema();

        // Each step falls through to the following ones; failures are ignored.
        switch ((int) (oldVersion + 1)) {
            case 1:
                // An exception from any call below, whether creating a class or adding a field,
                // skips every later statement of this block. For example, a failure at
                // RealmCountryDetail leaves RealmAlert and the rest of this step unchanged; the
                // exception is dropped and case 2 still runs.
                try {
                    schema.create("RealmAirport")
                            .addField("airportId", String.class, FieldAttribute.PRIMARY_KEY)
                            .addField("name", String.class)
                            .addField("ident", String.class)
                            .addField("iataCode", String.class)
                            .addField("latitudeDeg", double.class)
                            .addField("longitudeDeg", double.class)
                            .addField("elevationFt", double.class)
                            .addField("continentCode", String.class)
                            .addField("countryCode", String.class)
                            .addField("countryId", String.class);

                    schema.create("RealmCountryDetail")
                            .addField("countryDetailTypeId", String.class, FieldAttribute.PRIMARY_KEY)
                            .addField("countryDetailTypeName", String.class)
                            .addField("isSelected", boolean.class);

                    // Gives RealmAlert the createdDate field that the RealmAlert class stores as a
                    // Date.
                    schema.get("RealmAlert")
                            .addField("createdDate", Date.class);

                    schema.get("RealmItineraryItem")
                            .addField("isHotel", boolean.class)
                            .addField("departureCityId", String.class)
                            .addField("departureAirportId", String.class)
                            .addField("arrivalCityId", String.class)
                            .addField("arrivalAirportId", String.class)
                            .addField("airlineId", String.class);

                    schema.create("RealmContactEmailType")
                            .addField("emailTypeId", String.class, FieldAttribute.PRIMARY_KEY)
                            .addField("typeName", String.class);

                    schema.create("RealmRole")
                            .addField("roleId", String.class, FieldAttribute.PRIMARY_KEY)
                            .addField("roleName", String.class)
                            .addField("description", String.class)
                            .addField("isActive", boolean.class)
                            .addField("createdBy", String.class)
                            .addField("createdDate", Date.class)
                            .addField("modifiedBy", String.class)
                            .addField("modifiedDate", Date.class)
                            .addField("hierarchy", int.class);

                    schema.create("RealmUserGroup")
                            .addField("userGroupId", String.class, FieldAttribute.PRIMARY_KEY)
                            .addField("userGroupName", String.class)
                            .addField("isActive", boolean.class)
                            .addField("customerId", String.class)
                            .addField("sosPhoneNumbers", String.class)
                            .addField("sosEmails", String.class)
                            .addField("sosNotifyAllMembers", String.class)
                            .addField("userCount", int.class);

                    schema.create("RealmLog")
                            .addField("logId", String.class, FieldAttribute.PRIMARY_KEY)
                            .addField("body", String.class)
                            .addField("timeStamp", Date.class);

                    // A second change to RealmAlert in the same step; it runs only if every
                    // earlier call in this block succeeded.
                    schema.get("RealmAlert")
                            .addField("isIntelligenceAlert", boolean.class);
                } catch (Exception e) {
                }
            // Reached directly when oldVersion is 1, and by fall-through from case 1.
            case 2:
                try {
                    schema.create("RealmUserPremiseGroup")
                            .addField("premiseGroupId", String.class, FieldAttribute.PRIMARY_KEY);

                    schema.create("RealmPremiseUser")
                            .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                            .addField("premiseId", String.class)
                            .addField("userId", String.class)
                            .addField("customerId", String.class)
                            .addField("firstname", String.class)
                            .addField("surname", String.class)
                            .addField("email", String.class)
                            .addField("phone", String.class);

                    schema.create("RealmPremiseContact")
                            .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                            .addField("premiseId", String.class)
                            .addField("contactId", String.class)
                            .addField("contactName", String.class)
                            .addField("contactDescription", String.class)
                            .addField("email", String.class)
                            .addField("emailTypeId", String.class)
                            .addField("phoneNumber", String.class)
                            .addField("phoneNumberTypeId", String.class)
                            .addField("customerId", String.class)
                            .addField("dateCreated", Date.class)
                            .addField("isSolaceUser", boolean.class);

                    schema.get("RealmMedia")
                            .addField("premiseId", String.class);

                    // enhancedLocations is also added in case 3; from oldVersion 1 both attempts
                    // run, and case 3's own try block keeps an exception there from stopping case
                    // 4.
                    schema.get("RealmUserSubscription")
                            .addField("enhancedLocations", boolean.class);
                } catch (Exception e) {
                }
            case 3:
                // Reached directly when oldVersion is 2, and then this is the only place that adds
                // enhancedLocations for that starting version.
                try {
                    schema.get("RealmUserSubscription")
                            .addField("enhancedLocations", boolean.class);
                } catch (Exception e) {
                }
            // The last step, reached directly when oldVersion is 3; like the others, it stops at
            // its first failing call and drops the exception.
            case 4:
                try {
                    schema.get("RealmPremise")
                            .addField("customerId", String.class)
                            .addField("riskId", String.class)
                            .addField("alertRadius", int.class)
                            .addField("noOfStaff", int.class)
                            .addField("countryId", String.class);

                    schema.get("RealmItineraryItem")
                            .addField("premiseId", String.class);
                } catch (Exception e) {
                }
            default:
        }
    }
}
