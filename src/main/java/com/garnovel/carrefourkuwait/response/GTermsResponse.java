/*
 * Response whose Data key holds a single object with four text fields: heading, general, group and
 * warranty.
 */
package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GTermsResponse extends GBaseResponseBean {

	/**
	 * One object, not a list, and with no initializer, so getData returns null when the JSON has
	 * no Data.
	 */
	@Expose
	@SerializedName("Data")
	private GTermsData data;

	public GTermsData getData() {
		return data;
	}

	public void setData(GTermsData data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so code that builds one directly needs an enclosing GTermsResponse
	 * instance.
	 */
	public class GTermsData {

		@Expose
		@SerializedName("heading")
		private String heading;

		@Expose
		@SerializedName("general")
		private String general;

		@Expose
		@SerializedName("group")
		private String group;

		@Expose
		@SerializedName("warranty")
		private String warranty;

		public String getHeading() {
			return heading;
		}

		public void setHeading(String heading) {
			this.heading = heading;
		}

		public String getGeneral() {
			return general;
		}

		public void setGeneral(String general) {
			this.general = general;
		}

		public String getGroup() {
			return group;
		}

		public void setGroup(String group) {
			this.group = group;
		}

		public String getWarranty() {
			return warranty;
		}

		public void setWarranty(String warranty) {
			this.warranty = warranty;
		}

	}

}
