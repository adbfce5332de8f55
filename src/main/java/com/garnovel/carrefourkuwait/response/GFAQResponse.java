/*
 * Gson maps the response's Data object to GFAQData, whose content string is the page to show;
 * getData returns null when Data is absent.
 */
package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GFAQResponse extends GBaseResponseBean {

	@Expose
	@SerializedName("Data")
	private GFAQData data;

	public GFAQData getData() {
		return data;
	}

	/**
	 * The FAQ page as HTML.
	 */
	public static class GFAQData {

		@Expose
		@SerializedName("content")
		private String content;

		public String getContent() {
			return content;
		}

	}

}
