package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GFetchOffersResponse extends GBaseResponseBean {

	/**
	 * The list starts empty, but setData accepts null, so getData() can still return null.
	 */
	@Expose
	@SerializedName("Data")
	private List<GOffers> data = new ArrayList<GFetchOffersResponse.GOffers>();

	public List<GOffers> getData() {
		return data;
	}

	public void setData(List<GOffers> data) {
		this.data = data;
	}
	
	public class GOffers{

		@Expose
		@SerializedName("message")
		private String message;
		
		@Expose
		@SerializedName("messageurl")
		private String messageURL;
		
		/**
		 * geoflag and messageid have no annotations. Their keys are their field names, and they
		 * are skipped if Gson reads only exposed fields. geoflag defaults to false.
		 */
		private boolean geoflag;
		
		private String messageid;

		/**
		 * @return the messageURL
		 */
		public String getMessageURL() {
			return messageURL;
		}

		/**
		 * @param messageURL the messageURL to set
		 */
		public void setMessageURL(String messageURL) {
			this.messageURL = messageURL;
		}

		/**
		 * @return the message
		 */
		public String getMessage() {
			return message;
		}

		/**
		 * @param message the message to set
		 */
		public void setMessage(String message) {
			this.message = message;
		}

		/**
		 * @return the geoflag
		 */
		public boolean isGeoflag() {
			return geoflag;
		}

		/**
		 * @param geoflag the geoflag to set
		 */
		public void setGeoflag(boolean geoflag) {
			this.geoflag = geoflag;
		}

		/**
		 * @return the messageid
		 */
		public String getMessageid() {
			return messageid;
		}

		/**
		 * @param messageid the messageid to set
		 */
		public void setMessageid(String messageid) {
			this.messageid = messageid;
		}
		
	}
}
