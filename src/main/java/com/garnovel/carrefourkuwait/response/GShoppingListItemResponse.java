package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Items of one shopping list. It is also sent back as the body of item updates, with wid (the
 * list id) and language set.
 */
public class GShoppingListItemResponse extends GBaseResponseBean {

	@Expose
	@SerializedName("Data")
	private List<GShoppingListItem> data;

	@Expose
	@SerializedName("wid")
	private int wid;

	@Expose
	@SerializedName("language")
	private String language;

	public List<GShoppingListItem> getData() {
		return data;
	}

	public void setData(List<GShoppingListItem> data) {
		this.data = data;
	}

	public void setWid(int wid) {
		this.wid = wid;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Inner (not static) because new items are built with response.new GShoppingListItem().
	 * unit is an index into the unit list, completed is 1 or 0, created_at is
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	public class GShoppingListItem {

		@Expose
		@SerializedName("id")
		private String id;

		@Expose
		@SerializedName("title")
		private String title;

		@Expose
		@SerializedName("quantity")
		private String quantity;

		@Expose
		@SerializedName("unit")
		private String unit;

		@Expose
		@SerializedName("completed")
		private int completed;

		@Expose
		@SerializedName("created_at")
		private String createdAt;

		@Expose
		@SerializedName("status")
		private String status;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getQuantity() {
			return quantity;
		}

		public void setQuantity(String quantity) {
			this.quantity = quantity;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public int getCompleted() {
			return completed;
		}

		public void setCompleted(int completed) {
			this.completed = completed;
		}

		public String getCreatedAt() {
			return createdAt;
		}

		public void setStatus(String status) {
			this.status = status;
		}

	}

}
