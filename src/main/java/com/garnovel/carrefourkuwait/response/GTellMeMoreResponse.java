/*
 * Gson maps the response's Data object to GTellMeMoreData, one content string and four link
 * strings, which are read through getters only.
 */
package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GTellMeMoreResponse extends GBaseResponseBean {

	@Expose
	@SerializedName("Data")
	private GTellMeMoreData data;

	public GTellMeMoreData getData() {
		return data;
	}

	/**
	 * The about page as HTML and the links behind its buttons.
	 */
	public static class GTellMeMoreData {

		@Expose
		@SerializedName("content")
		private String content;

		/**
		 * Gson leaves any link null when its key is missing, so check each one before turning it
		 * into a button action or Uri.
		 */
		@Expose
		@SerializedName("websiteUrl")
		private String websiteUrl;

		@Expose
		@SerializedName("facebookUrl")
		private String facebookUrl;

		@Expose
		@SerializedName("twitterUrl")
		private String twitterUrl;

		@Expose
		@SerializedName("instagramUrl")
		private String instagramUrl;

		/**
		 * This is raw HTML, so render it as markup rather than plain text.
		 */
		public String getContent() {
			return content;
		}

		public String getWebsiteUrl() {
			return websiteUrl;
		}

		public String getFacebookUrl() {
			return facebookUrl;
		}

		public String getTwitterUrl() {
			return twitterUrl;
		}

		public String getInstagramUrl() {
			return instagramUrl;
		}

	}

}
