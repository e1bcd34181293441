/*
 * Stores a premise group as a Realm record holding its id, name and icon id. Both constructors
 * first set each field to an empty string, so an instance they build starts with no null fields.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmPremiseGroup extends RealmObject
{
   @PrimaryKey
   private String premiseGroupId;
   private String iconId;
   private String premiseGroupName;

   public RealmPremiseGroup()
   {
      setPremiseGroupId("");
      setPremiseGroupName("");
      setIconId("");
   }

   public RealmPremiseGroup(final JSONObject json)
         throws JSONException
   {
      setPremiseGroupId("");
      setPremiseGroupName("");
      setIconId("");

      // Each JSON value then replaces its default through the setter, so what ends up stored is
      // whatever JsonUtil.optString returns for that key.
      setPremiseGroupId(JsonUtil.optString(json, "premiseGroupId"));
      setPremiseGroupName(JsonUtil.optString(json, "premiseGroupName"));
      setIconId(JsonUtil.optString(json, "iconId"));
   }

   @SuppressWarnings("unused")
   public String getPrimaryKeyName()
   {
      return "premiseGroupId";
   }

   public Object getPrimaryKey()
   {
      return getPremiseGroupId();
   }

   public String getPremiseGroupId()
   {
      return premiseGroupId;
   }

   public void setPremiseGroupId(final String premiseGroupId)
   {
      this.premiseGroupId = premiseGroupId;
   }

   public String getPremiseGroupName()
   {
      return premiseGroupName;
   }

   public void setPremiseGroupName(final String premiseGroupName)
   {
      this.premiseGroupName = premiseGroupName;
   }

   public String getIconId()
   {
      return iconId;
   }

   public void setIconId(final String iconId)
   {
      this.iconId = iconId;
   }
}
