/*
 * Holds a user role as a Realm record, copied from a RoleRecord or parsed from a JSONObject, while
 * Realm uses the empty constructor itself. roleId is taken straight from the source instead of
 * being generated, so importing the same role again keeps its key.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.RoleRecord;

public class RealmRole extends RealmObject
{
   @PrimaryKey
   private String roleId;
   private String roleName;
   private String description;
   private boolean isActive;
   private String createdBy;
   private Date createdDate;
   private String modifiedBy;
   private Date modifiedDate;
   private int hierarchy;

   public RealmRole()
   {
   }

   public RealmRole(@Nonnull final RoleRecord role)
   {
      roleId = role.getRoleId();
      roleName = role.getRoleName();
      description = role.getDescription();
      isActive = role.isActive();
      createdBy = role.getCreatedBy();
      createdDate = role.getCreatedDate();
      modifiedBy = role.getModifiedBy();
      modifiedDate = role.getModifiedDate();
      hierarchy = role.getHierarchy();
   }

   public RealmRole(@Nonnull final JSONObject json) throws JSONException
   {
      roleId = JsonUtil.optString(json, "roleId");
      roleName = JsonUtil.optString(json, "roleName");
      description = JsonUtil.optString(json, "description");
      // isActive and hierarchy use org.json's getBoolean and getInt, which throw JSONException
      // when the key is absent or cannot be converted, so these two keys are required while the
      // others go through JsonUtil's opt helpers.
      isActive = json.getBoolean("isActive");
      createdBy = JsonUtil.optString(json, "createdBy");
      createdDate = JsonUtil.optDate(json, "createdDate");
      modifiedBy = JsonUtil.optString(json, "modifiedBy");
      modifiedDate = JsonUtil.optDate(json, "modifiedDate");
      // For example, a hierarchy given as the string "3" is converted to 3 by getInt, but a
      // missing hierarchy key aborts the whole constructor with an exception.
      hierarchy = json.getInt("hierarchy");
   }

   public String getRoleId()
   {
      return roleId;
   }

   public String getRoleName()
   {
      return roleName;
   }

   public String getDescription()
   {
      return description;
   }

   public boolean isActive()
   {
      return isActive;
   }

   public String getCreatedBy()
   {
      return createdBy;
   }

   public Date getCreatedDate()
   {
      return createdDate;
   }

   public String getModifiedBy()
   {
      return modifiedBy;
   }

   public Date getModifiedDate()
   {
      return modifiedDate;
   }

   public int getHierarchy()
   {
      return hierarchy;
   }
}
