/*
 * Gson fills GUserData from the response's Data object; the class has getters only, so a changed
 * profile arrives as a newly parsed response. The card number and session id it carries are the
 * values the request classes send as cardnumber and uniquesessionid. Its keys overlap with the
 * update requests but do not match them: it has title, email, countryofresidence, religion,
 * occupation, annualincome and address3, which GUpdateProfileRequest cannot send.
 */
package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Profile of the signed-in member, returned by login, registration, profile fetch and update.
 */
public class GUserDataResponse extends GBaseResponseBean {

	@Expose
	@SerializedName("Data")
	private GUserData data;

	public GUserData getData() {
		return data;
	}

	/**
	 * Every value is text as received, including the point totals.
	 */
	public static class GUserData {

		@Expose
		@SerializedName("cardnumber")
		private String cardnumber;

		/**
		 * GResetPasswordRequest, GVoucherRequestBean, GShareVoucherRequestBean and the update
		 * requests send this session id back under uniquesessionid.
		 */
		@Expose
		@SerializedName("uniquesessionid")
		private String uniquesessionid;

		@Expose
		@SerializedName("fname")
		private String fname;

		@Expose
		@SerializedName("lname")
		private String lname;

		@Expose
		@SerializedName("title")
		private String title;

		/**
		 * This is read under the key email, whereas GUpdateEmailMobileRequest and
		 * GValidateProfileRequest send the address as emailid; the two keys are not
		 * interchangeable.
		 */
		@Expose
		@SerializedName("email")
		private String email;

		@Expose
		@SerializedName("mobileno")
		private String mobileno;

		@Expose
		@SerializedName("password")
		private String password;

		@Expose
		@SerializedName("profilerurl")
		private String profilerurl;

		/**
		 * Points are strings, e.g. "1250"; parse them before comparing or adding, since string
		 * comparison would put "900" after "1250".
		 */
		@Expose
		@SerializedName("pointstotal")
		private String pointstotal;

		/**
		 * The group total is text separate from the member's own pointstotal, and nothing here
		 * relates the two.
		 */
		@Expose
		@SerializedName("grouppointstotal")
		private String grouppointstotal;

		@Expose
		@SerializedName("referralcode")
		private String referralcode;

		/**
		 * deviceid is the only device field read back; GUpdateProfileRequest also sends osversion,
		 * carrier, model and deviceType.
		 */
		@Expose
		@SerializedName("deviceid")
		private String deviceid;

		@Expose
		@SerializedName("facebookid")
		private String facebookid;

		@Expose
		@SerializedName("nationality")
		private String nationality;

		@Expose
		@SerializedName("countryofresidence")
		private String countryofresidence;

		/**
		 * Birthdate and anniversary come as text in whatever format the server uses, and this
		 * class does no date parsing.
		 */
		@Expose
		@SerializedName("birthdate")
		private String birthdate;

		@Expose
		@SerializedName("gender")
		private String gender;

		@Expose
		@SerializedName("maritalstatus")
		private String maritalstatus;

		@Expose
		@SerializedName("anniversary")
		private String anniversary;

		/**
		 * numberofchildren is text too, e.g. "2", so converting it to a number is the caller's
		 * job.
		 */
		@Expose
		@SerializedName("numberofchildren")
		private String numberofchildren;

		@Expose
		@SerializedName("religion")
		private String religion;

		@Expose
		@SerializedName("occupation")
		private String occupation;

		@Expose
		@SerializedName("annualincome")
		private String annualincome;

		@Expose
		@SerializedName("address1")
		private String address1;

		@Expose
		@SerializedName("address2")
		private String address2;

		@Expose
		@SerializedName("address3")
		private String address3;

		@Expose
		@SerializedName("city")
		private String city;

		@Expose
		@SerializedName("zipCode")
		private String zipCode;

		@Expose
		@SerializedName("homelandline")
		private String homelandline;

		/**
		 * Every getter returns the parsed field as is, and null when its key was missing from
		 * Data.
		 */
		public String getCardnumber() {
			return cardnumber;
		}

		public String getUniquesessionid() {
			return uniquesessionid;
		}

		public String getFname() {
			return fname;
		}

		public String getLname() {
			return lname;
		}

		public String getTitle() {
			return title;
		}

		public String getEmail() {
			return email;
		}

		public String getMobileno() {
			return mobileno;
		}

		public String getPassword() {
			return password;
		}

		public String getProfilerurl() {
			return profilerurl;
		}

		public String getPointstotal() {
			return pointstotal;
		}

		public String getGrouppointstotal() {
			return grouppointstotal;
		}

		public String getReferralcode() {
			return referralcode;
		}

		public String getDeviceid() {
			return deviceid;
		}

		public String getFacebookid() {
			return facebookid;
		}

		public String getNationality() {
			return nationality;
		}

		public String getCountryofresidence() {
			return countryofresidence;
		}

		public String getBirthdate() {
			return birthdate;
		}

		public String getGender() {
			return gender;
		}

		public String getMaritalstatus() {
			return maritalstatus;
		}

		public String getAnniversary() {
			return anniversary;
		}

		public String getNumberofchildren() {
			return numberofchildren;
		}

		public String getReligion() {
			return religion;
		}

		public String getOccupation() {
			return occupation;
		}

		public String getAnnualincome() {
			return annualincome;
		}

		public String getAddress1() {
			return address1;
		}

		public String getAddress2() {
			return address2;
		}

		public String getAddress3() {
			return address3;
		}

		public String getCity() {
			return city;
		}

		public String getZipCode() {
			return zipCode;
		}

		public String getHomelandline() {
			return homelandline;
		}

	}

}
