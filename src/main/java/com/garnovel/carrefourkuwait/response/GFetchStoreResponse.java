package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Store list. The app also keeps it as JSON in the preferences to remember when each store
 * last raised a geofence notification.
 */
public class GFetchStoreResponse extends GBaseResponseBean {

	@Expose
	@SerializedName("Data")
	private List<GFetchStore> data;

	public List<GFetchStore> getData() {
		return data;
	}

	/**
	 * latitude, longitude and geofenceradius are decimal text. distance (metres from the user),
	 * lastNotificationTime (epoch ms, 0 = never), locationAvailable and headerName are filled on
	 * the device, not by the server.
	 */
	public static class GFetchStore {

		@Expose
		@SerializedName("id")
		private String id;

		@Expose
		@SerializedName("storename")
		private String storename;

		@Expose
		@SerializedName("latitude")
		private String latitude;

		@Expose
		@SerializedName("longitude")
		private String longitude;

		@Expose
		@SerializedName("geofenceradius")
		private String geofenceradius;

		@Expose
		@SerializedName("countryid")
		private String countryid;

		@Expose
		@SerializedName("countryname")
		private String countryname;

		@Expose
		@SerializedName("distance")
		private double distance;

		@Expose
		@SerializedName("lastNotificationTime")
		private long lastNotificationTime;

		@Expose
		@SerializedName("locationAvailable")
		private boolean locationAvailable;

		@Expose
		@SerializedName("headerName")
		private String headerName;

		public String getId() {
			return id;
		}

		public String getStorename() {
			return storename;
		}

		public String getLatitude() {
			return latitude;
		}

		public String getLongitude() {
			return longitude;
		}

		public String getGeofenceradius() {
			return geofenceradius;
		}

		public String getCountryid() {
			return countryid;
		}

		public String getCountryname() {
			return countryname;
		}

		public double getDistance() {
			return distance;
		}

		public void setDistance(double distance) {
			this.distance = distance;
		}

		public long getLastNotificationTime() {
			return lastNotificationTime;
		}

		public void setLastNotificationTime(long lastNotificationTime) {
			this.lastNotificationTime = lastNotificationTime;
		}

		public boolean isLocationAvailable() {
			return locationAvailable;
		}

		public String getHeaderName() {
			return headerName;
		}

	}

}
