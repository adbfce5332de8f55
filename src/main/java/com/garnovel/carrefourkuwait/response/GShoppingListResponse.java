package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's shopping lists.
 */
public class GShoppingListResponse extends GBaseResponseBean {

	@Expose
	@SerializedName("Data")
	private List<GShoppingListItem> data;

	public List<GShoppingListItem> getData() {
		return data;
	}

	/**
	 * id is the list id (numeric text), sent as wid by the item calls.
	 */
	public static class GShoppingListItem {

		@Expose
		@SerializedName("id")
		private String id;

		@Expose
		@SerializedName("title")
		private String title;

		@Expose
		@SerializedName("created_at")
		private String createdAt;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getCreatedAt() {
			return createdAt;
		}

	}

}
