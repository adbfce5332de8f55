/*
 * Response that maps the JSON key Data to a list of FetchCountryData.
 */
package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnovel.carrefourkuwait.model.FetchCountryData;

import java.util.List;

public class GFetchCountryResponse  extends GBaseResponseBean {
	/**
	 * Has no initializer, unlike GMyWarrantyResponse, so getData returns null when Data is absent
	 * from the JSON.
	 */
	@Expose
	@SerializedName("Data")
	private List<FetchCountryData> data;

	public List<FetchCountryData> getData() {
		return data;
	}

	public void setData(List<FetchCountryData> data) {
		this.data = data;
	}

	}
