package com.garnovel.carrefourkuwait.response;

import com.garnovel.carrefourkuwait.model.GLeaflets;

public class GLeafLetResponseBean extends GBaseResponseBean {
	/**
	 * The field and its type are both named Data. The JSON nests as Data, then Leaflets, each
	 * matched by field name.
	 */
	private Data Data;

	/**
	 * @return the data
	 */
	public Data getData() {
		return Data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(Data data) {
		Data = data;
	}

	public class Data {
		/**
		 * @return the leaflets
		 */
		public GLeaflets getLeaflets() {
			return Leaflets;
		}

		/**
		 * @param leaflets
		 *            the leaflets to set
		 */
		public void setLeaflets(GLeaflets leaflets) {
			Leaflets = leaflets;
		}

		private GLeaflets Leaflets;

	}

}
