/*
 * Wraps one GUpdateModel in a field named Data, which Gson's default naming reads from the key
 * Data.
 */
package com.garnovel.carrefourkuwait.response;

import com.garnovel.carrefourkuwait.model.GUpdateModel;

public class GAppUpdateResponse extends GBaseResponseBean {
	private GUpdateModel Data;

	public GUpdateModel getData() {
		return Data;
	}

	public void setData(GUpdateModel data) {
		this.Data = data;
	}
}
