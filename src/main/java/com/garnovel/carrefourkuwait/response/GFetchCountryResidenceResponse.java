package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Countries of residence, each with its cities.
 */
public class GFetchCountryResidenceResponse extends GBaseResponseBean {

	@Expose
	@SerializedName("Data")
	private List<GCountry> data;

	public List<GCountry> getData() {
		return data;
	}

	/**
	 * countryCode is the dialling code of the country.
	 */
	public static class GCountry {

		@Expose
		@SerializedName("countryid")
		private String countryid;

		@Expose
		@SerializedName("countryname")
		private String countryname;

		@Expose
		@SerializedName("countryCode")
		private String countryCode;

		@Expose
		@SerializedName("city")
		private List<City> city;

		public String getCountryid() {
			return countryid;
		}

		public String getCountryname() {
			return countryname;
		}

		public String getCountryCode() {
			return countryCode;
		}

		public List<City> getCity() {
			return city;
		}

	}

	/**
	 * Inner (not static) because the edit profile screen creates its placeholder row with
	 * response.new City().
	 */
	public class City {

		@Expose
		@SerializedName("cityid")
		private String cityid;

		@Expose
		@SerializedName("cityname")
		private String cityname;

		public String getCityid() {
			return cityid;
		}

		public void setCityid(String cityid) {
			this.cityid = cityid;
		}

		public String getCityname() {
			return cityname;
		}

		public void setCityname(String cityname) {
			this.cityname = cityname;
		}

	}

}
