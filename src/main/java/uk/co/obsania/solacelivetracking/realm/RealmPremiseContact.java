/*
 * Holds one premise contact as a Realm record, built either from a JSONObject or by copying a
 * PremiseContact model, while Realm itself uses the empty constructor when it creates managed
 * instances. There are no setters, so the values are fixed once a constructor has run and the
 * getters only read them back. The two filling constructors differ in where the primary key comes
 * from: the JSON path mints a new one, while the model path keeps the model's id.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.PremiseContact;

public class RealmPremiseContact extends RealmObject
{
   /**
    * Realm requires this value to be unique across all stored RealmPremiseContact rows.
    */
   @PrimaryKey
   private String id;
   private String premiseId;
   private String contactId;
   private String contactName;
   private String contactDescription;
   private String email;
   private String emailTypeId;
   private String phoneNumber;
   private String phoneNumberTypeId;
   private String customerId;
   private Date dateCreated;
   private boolean isSolaceUser;

   public RealmPremiseContact()
   {
   }

   public RealmPremiseContact(final JSONObject json)
         throws JSONException
   {
      // The key is a random UUID, not a JSON value, so parsing the same JSON object twice yields
      // two records with different ids.
      id = UUID.randomUUID().toString();
      premiseId = JsonUtil.optString(json, "premiseId");
      contactId = JsonUtil.optString(json, "contactId");
      contactName = JsonUtil.optString(json, "contactName");
      contactDescription = JsonUtil.optString(json, "contactDescription");
      email = JsonUtil.optString(json, "email");
      emailTypeId = JsonUtil.optString(json, "emailTypeId");
      phoneNumber = JsonUtil.optString(json, "phoneNumber");
      phoneNumberTypeId = JsonUtil.optString(json, "phoneNumberTypeId");
      customerId = JsonUtil.optString(json, "customerId");
      // Dates go through JsonUtil.optDate rather than optString, so the field holds a Date object,
      // not the raw JSON text.
      dateCreated = JsonUtil.optDate(json, "dateCreated");
      isSolaceUser = JsonUtil.optBoolean(json, "isSolaceUser");
   }

   public RealmPremiseContact(final PremiseContact premiseContact)
   {
      // Copying the model's id keeps the same primary key when a contact is converted from a
      // PremiseContact.
      id = premiseContact.getId();
      premiseId = premiseContact.getPremiseId();
      contactId = premiseContact.getContactId();
      contactName = premiseContact.getContactName();
      contactDescription = premiseContact.getContactDescription();
      email = premiseContact.getEmail();
      emailTypeId = premiseContact.getEmailTypeId();
      phoneNumber = premiseContact.getPhoneNumber();
      phoneNumberTypeId = premiseContact.getPhoneNumberTypeId();
      customerId = premiseContact.getCustomerId();
      dateCreated = premiseContact.getDateCreated();
      isSolaceUser = premiseContact.isSolaceUser();
   }

   public String getId()
   {
      return id;
   }

   public String getPremiseId()
   {
      return premiseId;
   }

   public String getContactId()
   {
      return contactId;
   }

   public String getContactName()
   {
      return contactName;
   }

   public String getContactDescription()
   {
      return contactDescription;
   }

   public String getEmail()
   {
      return email;
   }

   public String getEmailTypeId()
   {
      return emailTypeId;
   }

   public String getPhoneNumber()
   {
      return phoneNumber;
   }

   public String getPhoneNumberTypeId()
   {
      return phoneNumberTypeId;
   }

   public String getCustomerId()
   {
      return customerId;
   }

   public Date getDateCreated()
   {
      return dateCreated;
   }

   public boolean isSolaceUser()
   {
      return isSolaceUser;
   }
}
