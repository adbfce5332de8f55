/*
 * Gson maps the response's Data object to GPictureData and its image key to a string, alongside
 * the status fields inherited from GBaseResponseBean.
 */
package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GPictureUploadResponse extends GBaseResponseBean {

	@Expose
	@SerializedName("Data")
	private GPictureData data;

	public GPictureData getData() {
		return data;
	}

	/**
	 * URL of the uploaded picture.
	 */
	public static class GPictureData {

		@Expose
		@SerializedName("image")
		private String image;

		public String getImage() {
			return image;
		}

	}

}
