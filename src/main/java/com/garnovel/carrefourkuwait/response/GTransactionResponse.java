/*
 * Gson maps the Data array to a list of invoices, each with its own list of lines, and every
 * amount, count and number stays text. Both nested classes are static, so Gson and callers create
 * them without an outer instance. Only pointearned has a setter, so it is the single invoice value
 * the app can replace after parsing.
 */
package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GTransactionResponse extends GBaseResponseBean {

	@Expose
	@SerializedName("Data")
	private List<GTransactionData> data;

	public List<GTransactionData> getData() {
		return data;
	}

	/**
	 * One invoice. date is "dd/MM/yyyy"; totaliteam (sic) is the item count.
	 */
	public static class GTransactionData {

		@Expose
		@SerializedName("date")
		private String date;

		@Expose
		@SerializedName("invoicenumber")
		private String invoicenumber;

		/**
		 * Amounts arrive as strings; parse them before any arithmetic, and expect the parse to
		 * fail on blank or missing values.
		 */
		@Expose
		@SerializedName("totalamount")
		private String totalamount;

		@Expose
		@SerializedName("totaliteam")
		private String totaliteam;

		@Expose
		@SerializedName("pointearned")
		private String pointearned;

		/**
		 * This is null when the transactions key is absent and an empty list when it is an empty
		 * array.
		 */
		@Expose
		@SerializedName("transactions")
		private List<Transaction> transactions;

		public String getDate() {
			return date;
		}

		public String getInvoicenumber() {
			return invoicenumber;
		}

		public String getTotalamount() {
			return totalamount;
		}

		public String getTotaliteam() {
			return totaliteam;
		}

		public String getPointearned() {
			return pointearned;
		}

		public void setPointearned(String pointearned) {
			this.pointearned = pointearned;
		}

		public List<Transaction> getTransactions() {
			return transactions;
		}

		/**
		 * One invoice line; prize (sic) is its price.
		 */
		public static class Transaction {

			@Expose
			@SerializedName("lineno")
			private String lineno;

			@Expose
			@SerializedName("name")
			private String name;

			@Expose
			@SerializedName("quantity")
			private String quantity;

			@Expose
			@SerializedName("prize")
			private String prize;

			public String getLineno() {
				return lineno;
			}

			public String getName() {
				return name;
			}

			public String getQuantity() {
				return quantity;
			}

			public String getPrize() {
				return prize;
			}

		}

	}

}
