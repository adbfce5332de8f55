/*
 * Response whose Data field holds a list of GCoupon, and with no initializer getData returns null
 * until a list is set.
 */
package com.garnovel.carrefourkuwait.response;

import com.garnovel.carrefourkuwait.model.GCoupon;

import java.util.ArrayList;

public class GCouponResponseBean extends GBaseResponseBean {
	private ArrayList<GCoupon> Data;

	public ArrayList<GCoupon> getData() {
		return Data;
	}

	public void setData(ArrayList<GCoupon> data) {
		Data = data;
	}

}
