/*
 * Response whose Data field holds a list of GVoucher, and with no initializer getData returns null
 * until a list is set.
 */
package com.garnovel.carrefourkuwait.response;

import com.garnovel.carrefourkuwait.model.GVoucher;

import java.util.ArrayList;

public class GVoucherResponseBean extends GBaseResponseBean {
	private ArrayList<GVoucher> Data;

	public ArrayList<GVoucher> getData() {
		return Data;
	}

	public void setData(ArrayList<GVoucher> data) {
		Data = data;
	}

}
