/*
 * Stand-in for the Baidu map SDK's coordinate (com.baidu.mapapi.model.LatLng): a latitude/longitude
 * pair, Parcelable so it can travel in a Bundle.
 */
package com.baidu.mapapi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds an immutable latitude/longitude pair that goes into a Parcel as two doubles, latitude
 * first.
 */
public class LatLng implements Parcelable {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
		@Override
		public LatLng createFromParcel(Parcel source) {
			double lat = source.readDouble();
			double lng = source.readDouble();
			return new LatLng(lat, lng);
		}

		@Override
		public LatLng[] newArray(int size) {
			return new LatLng[size];
		}
	};

	@Override
	public String toString() {
		return "latitude: " + latitude + ", longitude: " + longitude;
	}
}
