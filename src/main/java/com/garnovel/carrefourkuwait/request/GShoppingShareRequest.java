package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Shares the shopping list wid with the chosen members, one ShareId entry per member.
 */
public class GShoppingShareRequest extends GBaseRequestBean {

	@Expose
	@SerializedName("wid")
	private int wid;

	@Expose
	@SerializedName("shareIds")
	private List<ShareId> shareIds;

	public void setWid(int wid) {
		this.wid = wid;
	}

	public void setShareIds(List<ShareId> shareIds) {
		this.shareIds = shareIds;
	}

	public class ShareId {

		@Expose
		@SerializedName("shareId")
		private String shareId;

		public void setShareId(String shareId) {
			this.shareId = shareId;
		}

	}

}
