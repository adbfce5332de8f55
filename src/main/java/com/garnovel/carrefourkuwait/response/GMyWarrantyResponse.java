/*
 * Response carrying a list of warranty rows, each holding eleven strings read from lowercase JSON
 * keys that match the field names. Nothing here parses or checks a value, so dates, quantities and
 * amounts arrive as text. Each row carries invoiceid and lineno, the same two keys that
 * GUpdateWarrantyImageRequest sends back.
 */
package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GMyWarrantyResponse extends GBaseResponseBean {

	/**
	 * Starts as an empty list, so callers can iterate without a null check unless setData(null) is
	 * called or the JSON gives Data as null.
	 */
	@Expose
	@SerializedName("Data")
	private List<GMyWarrantyData> data = new ArrayList<GMyWarrantyResponse.GMyWarrantyData>();

	public List<GMyWarrantyData> getData() {
		return data;
	}

	public void setData(List<GMyWarrantyData> data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so building one in code needs an enclosing instance, as in
	 * response.new GMyWarrantyData().
	 */
	public class GMyWarrantyData {

		@Expose
		@SerializedName("invoiceid")
		private String invoiceid;

		@Expose
		@SerializedName("invoicedate")
		private String invoicedate;

		@Expose
		@SerializedName("itemcode")
		private String itemcode;

		/**
		 * Quantity and amount are strings, so totals need parsing first: "2" and "3" give 5 after
		 * Integer.parseInt, but concatenating them gives "23".
		 */
		@Expose
		@SerializedName("quantity")
		private String quantity;

		@Expose
		@SerializedName("amount")
		private String amount;

		/**
		 * The warranty value is kept exactly as the JSON gives it and is never interpreted here.
		 */
		@Expose
		@SerializedName("warranty")
		private String warranty;

		@Expose
		@SerializedName("warrantyimageurl")
		private String warrantyimageurl;
		
		@Expose
		@SerializedName("itemname")
		private String itemname;
		
		/**
		 * The expiry date is raw text in the server's format, so it must be parsed in that format
		 * before any date comparison.
		 */
		@Expose
		@SerializedName("warrantyexpirydate")
		private String warrantyexpirydate;
		
		@Expose
		@SerializedName("itemserialnumber")
		private String itemserialnumber;
		
		/**
		 * A string, so it can be passed unchanged to GUpdateWarrantyImageRequest.setLineno along
		 * with invoiceid.
		 */
		@Expose
		@SerializedName("lineno")
		private String lineno;

		public String getInvoiceid() {
			return invoiceid;
		}

		public void setInvoiceid(String invoiceid) {
			this.invoiceid = invoiceid;
		}

		public String getInvoicedate() {
			return invoicedate;
		}

		public void setInvoicedate(String invoicedate) {
			this.invoicedate = invoicedate;
		}

		public String getItemcode() {
			return itemcode;
		}

		public void setItemcode(String itemcode) {
			this.itemcode = itemcode;
		}

		public String getQuantity() {
			return quantity;
		}

		public void setQuantity(String quantity) {
			this.quantity = quantity;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getWarranty() {
			return warranty;
		}

		public void setWarranty(String warranty) {
			this.warranty = warranty;
		}

		public String getWarrantyimageurl() {
			return warrantyimageurl;
		}

		public void setWarrantyimageurl(String warrantyimageurl) {
			this.warrantyimageurl = warrantyimageurl;
		}

		public String getItemname() {
			return itemname;
		}

		public void setItemname(String itemname) {
			this.itemname = itemname;
		}

		public String getWarrantyexpirydate() {
			return warrantyexpirydate;
		}

		public void setWarrantyexpirydate(String warrantyexpirydate) {
			this.warrantyexpirydate = warrantyexpirydate;
		}

		/**
		 * @return the itemserialnumber
		 */
		public String getItemserialnumber() {
			return itemserialnumber;
		}

		/**
		 * @param itemserialnumber
		 *            the itemserialnumber to set
		 */
		public void setItemserialnumber(String itemserialnumber) {
			this.itemserialnumber = itemserialnumber;
		}

		public String getLineno() {
			return lineno;
		}

		public void setLineno(String lineno) {
			this.lineno = lineno;
		}

		

	}

}
