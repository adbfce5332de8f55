/*
 * Response holding a list of monthly points rows, each read from the keys MonthPointsTotal,
 * MonthNumber and Month.
 */
package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GMyPointsDetailResponse extends GBaseResponseBean {

	private String status;
	/**
	 * Starts as an empty list, so getData is null only after setData(null) or a null Data value in
	 * the JSON.
	 */
	@Expose
	@SerializedName("Data")
	private List<GPointsData> data = new ArrayList<GMyPointsDetailResponse.GPointsData>();

	public List<GPointsData> getData() {
		return data;
	}

	public void setData(List<GPointsData> data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so creating one directly needs an enclosing GMyPointsDetailResponse
	 * instance.
	 */
	public class GPointsData {

		/**
		 * A boxed Float, so a missing MonthPointsTotal reads as null and unboxing it throws, while
		 * a missing MonthNumber reads as 0.
		 */
		@Expose
		@SerializedName("MonthPointsTotal")
		private Float monthPointsTotal;

		public int getMonthNumber() {
			return monthNumber;
		}

		public void setMonthNumber(int monthNumber) {
			this.monthNumber = monthNumber;
		}

		@Expose
		@SerializedName("MonthNumber")
		private int monthNumber;

		public String getMonth() {
			return month;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		@Expose
		@SerializedName("Month")
		private String month;

		public Float getMonthPointsTotal() {
			return monthPointsTotal;
		}

		public void setMonthPointsTotal(Float monthPointsTotal) {
			this.monthPointsTotal = monthPointsTotal;
		}

	}
}
