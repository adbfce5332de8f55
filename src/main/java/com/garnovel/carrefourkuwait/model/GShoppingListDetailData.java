package com.garnovel.carrefourkuwait.model;

/**
 * One new item for the shopping list wid. quantity, unit and completed are boxed so that an
 * unset value goes out as null (the body is written with serializeNulls); unit is an index into
 * the unit list.
 */
public class GShoppingListDetailData {

	private String countryId;

	private String title;

	private Integer quantity;

	private Integer unit;

	private Integer completed;

	private int wid;

	private String language;

	private boolean status;

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public void setUnit(Integer unit) {
		this.unit = unit;
	}

	public void setCompleted(Integer completed) {
		this.completed = completed;
	}

	public void setWid(int wid) {
		this.wid = wid;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

}
