/*
 * Replaces the stored contacts, their phone numbers and their emails with the server's contact
 * array, in one Realm transaction. Phone number types are resolved to ids from the stored
 * RealmPhoneNumberType rows before the transaction starts. Email types map to fixed or random ids.
 * A JSONException cancels the transaction and is swallowed after printing, so the old contacts
 * stay; any other runtime exception propagates.
 */
package com.jalverex.android.task.syncTasks;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.AbstractTask;

import io.realm.Realm;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.Person;
import uk.co.obsania.solacelivetracking.realm.RealmContact;
import uk.co.obsania.solacelivetracking.realm.RealmContactEmail;
import uk.co.obsania.solacelivetracking.realm.RealmContactPhoneNumber;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmPerson;
import uk.co.obsania.solacelivetracking.realm.RealmPhoneNumberType;

/**
 * Synchronise the contacts
 * <p>
 * Requires: userId, os
 */
public class ContactSyncTask extends AbstractTask {

    /**
     * The person is read once, when the task is built, and supplies the customerId written into
     * every contact.
     */
    private final Person mPerson;

    public ContactSyncTask(Context context) {
        super(context, "contacts/contacts");
        setQuery(String.format("userId=%s&os=Android", RealmLoginSession.getUserIdAsUUID().toString()));
        mPerson = RealmPerson.getPerson();
    }

    @Override
    protected void readJson(JSONArray object) {
        try (Realm realm = Realm.getDefaultInstance()) {

            // The four type ids are looked up once per sync and outside the transaction, then
            // reused for every phone number. Phone number types named exactly Work, Mobile, Office
            // and Home must already be stored.
            String workId = realm.where(RealmPhoneNumberType.class).equalTo("typeName", "Work").findFirst().getPhoneNumberTypeId();
            String mobileId = realm.where(RealmPhoneNumberType.class).equalTo("typeName", "Mobile").findFirst().getPhoneNumberTypeId();
            String officeId = realm.where(RealmPhoneNumberType.class).equalTo("typeName", "Office").findFirst().getPhoneNumberTypeId();
            String homeId = realm.where(RealmPhoneNumberType.class).equalTo("typeName", "Home").findFirst().getPhoneNumberTypeId();

            try {
            realm.executeTransaction(r -> {

                // All three tables are cleared together, so no phone number or email is left
                // pointing at a contact that no longer exists.
                r.where(RealmContact.class).findAll().deleteAllFromRealm();
                r.where(RealmContactEmail.class).findAll().deleteAllFromRealm();
                r.where(RealmContactPhoneNumber.class).findAll().deleteAllFromRealm();

                try {
                    // A JSONException stops this loop and cancels the whole transaction, so the
                    // previously stored contacts are kept.
                    for (int i = 0; i < object.length(); i++) {

                        // CONTACT

                        JSONObject rContact = new JSONObject();

                        // Only the id, name and description come from the server. The customerId
                        // comes from the local person, not from the response.
                        rContact.put("contactId", object.getJSONObject(i).getString("contactId"));
                        rContact.put("contactName", object.getJSONObject(i).getString("contactName"));
                        rContact.put("contactDescription", object.getJSONObject(i).getString("contactDescription"));
                        rContact.put("customerId", mPerson.getCustomerId());

                        r.copyToRealmOrUpdate(new RealmContact(rContact));

                        // PHONE NUMBER

                        JSONArray phoneNumbers = object.getJSONObject(i).getJSONArray("phoneNumbers");

                        for (int o = 0; o < phoneNumbers.length(); o++) {

                            JSONObject rPhoneNumber = new JSONObject();

                            rPhoneNumber.put("phoneNumber", phoneNumbers.getJSONObject(o).getString("value"));

                            String ts = phoneNumbers.getJSONObject(o).getString("type");
                            // The match is case-sensitive, and a type outside the four listed
                            // leaves phoneNumberTypeId unset for that number.
                            switch (ts) {
                                case "Work":
                                    rPhoneNumber.put("phoneNumberTypeId", workId);
                                    break;
                                case "Mobile":
                                    rPhoneNumber.put("phoneNumberTypeId", mobileId);
                                    break;
                                case "Office":
                                    rPhoneNumber.put("phoneNumberTypeId", officeId);
                                    break;
                                case "Home":
                                    rPhoneNumber.put("phoneNumberTypeId", homeId);
                                    break;

                            }
                            // Each number is tied to its contact by the contactId just stored.
                            rPhoneNumber.put("contactId", rContact.getString("contactId"));

                            r.copyToRealmOrUpdate(new RealmContactPhoneNumber(rPhoneNumber));
                        }

                        // EMAIL

                        JSONArray emails = object.getJSONObject(i).getJSONArray("emails");

                        for (int o = 0; o < emails.length(); o++) {

                            JSONObject rEmail = new JSONObject();

                            rEmail.put("email", emails.getJSONObject(o).getString("value"));

                            // Work and Personal emails get one of two fixed contactEmailId values,
                            // and every other type gets a new random id.
                            switch (emails.getJSONObject(o).getString("type")) {
                                case "Work":
                                    rEmail.put("contactEmailId", "6AF09E0A-E1E5-4B48-B901-0BAC13134E05");
                                    break;
                                case "Personal":
                                    rEmail.put("contactEmailId", "F31CA6E4-6637-4388-90C8-BEA471C0D8FC");
                                    break;
                                default:
                                    rEmail.put("contactEmailId", UUID.randomUUID().toString());
                                    break;
                            }
                            rEmail.put("contactId", rContact.getString("contactId"));

                            r.copyToRealmOrUpdate(new RealmContactEmail(rEmail));
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            });
            } catch (RuntimeException e) {
                // executeTransaction rethrows the wrapper built above, so JSON failures are
                // recognised by their cause. Only those are swallowed and everything else is
                // rethrown.
                if (!(e.getCause() instanceof JSONException)) {
                    throw e;
                }
                e.printStackTrace();
            }
        }
        // Logged after the Realm is closed, on every path that doesn't throw, including a
        // swallowed JSON failure.
        Log.d(this.getClass().toString(), "ended");
    }

    @Override
    protected void readJson(JSONObject object) {
        // do nothing
    }
}
