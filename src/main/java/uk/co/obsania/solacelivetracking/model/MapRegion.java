/*
 * Immutable map camera target of a latitude, longitude and zoom that can pass between Android
 * components as a Parcelable and be turned into a Google Maps camera update.
 */
package uk.co.obsania.solacelivetracking.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

public class MapRegion implements Parcelable
{
	public static final Creator<MapRegion> CREATOR = new Creator<MapRegion>()
	{
		@Override
		public MapRegion createFromParcel(final Parcel parcel)
		{
			return new MapRegion(parcel);
		}


		@Override
		public MapRegion[] newArray(final int size)
		{
			return new MapRegion[size];
		}
	};

	public final double latitude;

	public final double longitude;

	public final float zoom;


	public MapRegion(final double latitude, final double longitude, final float zoom)
	{
		this.latitude = latitude;
		this.longitude = longitude;
		this.zoom = zoom;
	}


	/**
	 * Reads the values in the same order writeToParcel writes them, two doubles then a float;
	 * changing one order without the other scrambles the fields.
	 */
	private MapRegion(final Parcel parcel)
	{
		this.latitude = parcel.readDouble();
		this.longitude = parcel.readDouble();
		this.zoom = parcel.readFloat();
	}


	public CameraUpdate cameraUpdate()
	{
		return CameraUpdateFactory.newLatLngZoom(this.coordinate(), this.zoom);
	}


	public LatLng coordinate()
	{
		return new LatLng(this.latitude, this.longitude);
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	public boolean isValidCoordinate()
	{
		// Latitude is accepted in the closed range -90 to 90, and longitude in the half-open range
		// above -180 up to 180, so longitude -180 fails while 180 passes.
		final boolean latValid = this.latitude >= -90 && this.latitude <= 90;

		return latValid && this.longitude > -180 && this.longitude <= 180;
	}


	@Override
	public void writeToParcel(final Parcel parcel, final int flags)
	{
		parcel.writeDouble(this.latitude);
		parcel.writeDouble(this.longitude);
		parcel.writeFloat(this.zoom);
	}
}
