package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Fields every request carries. It is sent on its own for the list calls that need nothing more.
 * Serializable so that subclasses passed through Intent extras keep these fields too.
 */
public class GBaseRequestBean implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("brand")
	private String brand;

	@Expose
	@SerializedName("source")
	private String source;

	@Expose
	@SerializedName("language")
	private String language;

	@Expose
	@SerializedName("status")
	private String status;

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
