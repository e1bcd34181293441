/*
 * Stores a risk (id, name, colour id) as a Realm record that can also be passed between Android
 * components as a Parcelable. Records come from JSON or, through CREATOR, from a Parcel written by
 * writeToParcel. The static helpers mint ids and look up a risk id by name in the database
 * configured by SolaceDB.
 */
package uk.co.obsania.solacelivetracking.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalverex.android.util.JsonUtil;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

public class RealmRisk extends RealmObject implements Parcelable
{
   @PrimaryKey
   private String riskId;
   private String riskName;
   private String colourId;

   public RealmRisk()
   {
   }

   public RealmRisk(final JSONObject json)
         throws JSONException
   {
      setRiskId(JsonUtil.optString(json, "riskId"));
      setRiskName(JsonUtil.optString(json, "riskName"));
      setColourId(JsonUtil.optString(json, "colourId"));
   }

   protected Object getKeyValues()
   {
      return getRiskId();
   }

   @SuppressWarnings("unused")
   public String getKeyColumns()
   {
      return "riskId";
   }

   public String getRiskId()
   {
      return riskId;
   }

   public void setRiskId(final String riskId)
   {
      this.riskId = riskId;
   }

   public String getRiskName()
   {
      return riskName;
   }

   public void setRiskName(final String riskName)
   {
      this.riskName = riskName;
   }

   public String getColourId()
   {
      return colourId;
   }

   public void setColourId(final String colourId)
   {
      this.colourId = colourId;
   }

   // Builds a dash-separated upper-case hex id from the current clock values
   public static String create()
   {
      // Padding with 32 zeros makes the string at least 32 characters long whatever the hex
      // lengths are, so substring(0, 32) cannot throw; the next line then keeps characters 0–2,
      // 4–6, 8–10, 12–18 and 20–30 of it.
      String guid = (Long.toHexString(System.currentTimeMillis()) + Long.toHexString(System.nanoTime()) + "00000000000000000000000000000000").substring(0, 32).toUpperCase();
      return (guid.substring(0, 3) + "-" + guid.substring(4, 7) + "-" + guid.substring(8, 11) + "-" + guid.substring(12, 19) + "-" + guid.substring(20, 31));
   }

   public static String getRiskIdForUniqueRiskName(final String riskName)
   {
      // try-with-resources closes the Realm instance on every exit path, so the id is read from
      // the managed object inside the block, before closing makes that object unusable.
      try (final Realm db = Realm.getInstance(SolaceDB.getConfig()))
      {
         // If several risks share the name, only the first match is used, and no match gives null.
         final RealmRisk risk = db.where(RealmRisk.class).equalTo("riskName", riskName).findFirst();
         if(risk == null)
         {
            return null;
         }

         return risk.getRiskId();
      }
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags)
   {
      // Writes riskId, riskName and colourId in this order, and the Parcel constructor reads them
      // back in the same order, so both must change together.
      dest.writeString(this.getRiskId());
      dest.writeString(this.getRiskName());
      dest.writeString(this.getColourId());
   }

   private RealmRisk(final Parcel parcel)
   {
      setRiskId(parcel.readString());
      setRiskName(parcel.readString());
      setColourId(parcel.readString());
   }

   public static final Creator<RealmRisk> CREATOR = new Creator<RealmRisk>()
   {
      @Override
      public RealmRisk createFromParcel(final Parcel source)
      {
         return new RealmRisk(source);
      }

      @Override
      public RealmRisk[] newArray(final int size)
      {
         return new RealmRisk[size];
      }
   };
}
