package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Offers lookup for a card. store is null for "all stores"; storeName travels only on the
 * geofence path, where the JSON is parsed back to name the store in the notification.
 */
public class GFetchMyOffersRequest extends GBaseRequestBean {

	@Expose
	@SerializedName("cardNumber")
	private String cardNumber;

	@Expose
	@SerializedName("store")
	private String store;

	@Expose
	@SerializedName("storeName")
	private String storeName;

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

}
