/*
 * Holds one user linked to a premise as a Realm record, built from a JSONObject or copied from a
 * PremiseUser model, while Realm uses the empty constructor itself. The fields have no setters, so
 * each record keeps the values its constructor gave it.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.PremiseUser;

public class RealmPremiseUser extends RealmObject
{
   @PrimaryKey
   private String id;
   private String premiseId;
   private String userId;
   private String customerId;
   private String firstname;
   private String surname;
   private String email;
   private String phone;

   public RealmPremiseUser()
   {
   }

   public RealmPremiseUser(final JSONObject json) throws JSONException
   {
      // A new random UUID becomes the primary key on every JSON parse, so the same JSON read twice
      // produces two distinct ids.
      id = UUID.randomUUID().toString();
      premiseId = JsonUtil.optString(json, "premiseId");
      userId = JsonUtil.optString(json, "userId");
      customerId = JsonUtil.optString(json, "customerId");
      firstname = JsonUtil.optString(json, "firstname");
      surname = JsonUtil.optString(json, "surname");
      email = JsonUtil.optString(json, "email");
      phone = JsonUtil.optString(json, "phone");
   }

   public RealmPremiseUser(final PremiseUser premiseUser)
   {
      // Copying the model's id keeps the primary key the same across conversions.
      id = premiseUser.getId();
      premiseId = premiseUser.getPremiseId();
      userId = premiseUser.getUserId();
      customerId = premiseUser.getCustomerId();
      firstname = premiseUser.getFirstname();
      surname = premiseUser.getSurname();
      email = premiseUser.getEmail();
      // The model's getter is getPhoneNumber, but the field and getter here use the shorter name
      // phone, so a rename on either side must be matched here.
      phone = premiseUser.getPhoneNumber();
   }

   public String getId()
   {
      return id;
   }

   public String getPremiseId()
   {
      return premiseId;
   }

   public String getUserId()
   {
      return userId;
   }

   public String getCustomerId()
   {
      return customerId;
   }

   public String getFirstname()
   {
      return firstname;
   }

   public String getSurname()
   {
      return surname;
   }

   public String getEmail()
   {
      return email;
   }

   public String getPhone()
   {
      return phone;
   }
}
