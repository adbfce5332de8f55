package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GNotificationResponse extends GBaseResponseBean {

	/**
	 * Initialised empty, so getData is null only after setData(null) or a null Data value in the
	 * JSON.
	 */
	@Expose
	@SerializedName("Data")
	private List<GNotification> data = new ArrayList<GNotification>();

	public List<GNotification> getData() {
		return data;
	}

	public void setData(List<GNotification> data) {
		this.data = data;
	}

	public class GNotification {
		
		/**
		 * Declared as Object, so Gson picks the Java type from the JSON value: a number such as 3
		 * becomes the Double 3.0 and a string stays a String. Callers must check the type before
		 * casting.
		 */
		@Expose
		@SerializedName("quantity")
		private Object quantity;
		
		@Expose
		@SerializedName("card")
		private String card;

		@Expose
		@SerializedName("message")
		private String message;

		@Expose
		@SerializedName("mtype")
		private String mtype;

		@Expose
		@SerializedName("memberCard")
		private String memberCard;

		@Expose
		@SerializedName("created_at")
		private String createdAt;

		@Expose
		@SerializedName("adminCard")
		private String adminCard;
		
		@Expose
		@SerializedName("mid")
		private String mid;

		public String getMid() {
			return mid;
		}

		public void setMid(String mid) {
			this.mid = mid;
		}

		public String getCard() {
			return card;
		}

		public void setCard(String card) {
			this.card = card;
		}

		public Object getQuantity() {
			return quantity;
		}

		public void setQuantity(Object quantity) {
			this.quantity = quantity;
		}

		

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getMtype() {
			return mtype;
		}

		public void setMtype(String mtype) {
			this.mtype = mtype;
		}

		public String getMemberCard() {
			return memberCard;
		}

		public void setMemberCard(String memberCard) {
			this.memberCard = memberCard;
		}

		public String getCreatedAt() {
			return createdAt;
		}

		public void setCreatedAt(String createdAt) {
			this.createdAt = createdAt;
		}

		public String getAdminCard() {
			return adminCard;
		}

		public void setAdminCard(String adminCard) {
			this.adminCard = adminCard;
		}

	}

}
