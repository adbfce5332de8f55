/*
 * Collects twenty-five string fields that Gson writes as the JSON body of a profile update, each
 * under the key in its @SerializedName. Every value is text, numbers and dates included. The class
 * has setters only, so values leave it solely through serialization. With Gson's default settings
 * a field left null is omitted, which lets one instance carry just the device fields or just the
 * edited profile fields.
 */
package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Profile update. Keys mirror GUserDataResponse.GUserData. The device fields are sent after a
 * login when the device token changed; the rest by the edit profile screen.
 */
public class GUpdateProfileRequest extends GBaseRequestBean {

	/**
	 * Card number and session id identify whose profile the other fields change.
	 */
	@Expose
	@SerializedName("cardnumber")
	private String cardnumber;

	@Expose
	@SerializedName("uniquesessionid")
	private String uniquesessionid;

	@Expose
	@SerializedName("mobileno")
	private String mobileno;

	@Expose
	@SerializedName("fname")
	private String fname;

	@Expose
	@SerializedName("lname")
	private String lname;

	@Expose
	@SerializedName("address1")
	private String address1;

	@Expose
	@SerializedName("address2")
	private String address2;

	/**
	 * The key is camel-case zipCode, unlike the all-lowercase keys around it, and it must match
	 * GUserData's zipCode exactly.
	 */
	@Expose
	@SerializedName("zipCode")
	private String zipCode;

	/**
	 * Sent as a string, e.g. "2" rather than 2, so the JSON value is quoted.
	 */
	@Expose
	@SerializedName("numberofchildren")
	private String numberofchildren;

	/**
	 * Dates travel as plain text; this class applies no format, so the caller's string is sent
	 * unchanged.
	 */
	@Expose
	@SerializedName("birthdate")
	private String birthdate;

	@Expose
	@SerializedName("anniversary")
	private String anniversary;

	@Expose
	@SerializedName("gender")
	private String gender;

	@Expose
	@SerializedName("nationality")
	private String nationality;

	@Expose
	@SerializedName("homelandline")
	private String homelandline;

	@Expose
	@SerializedName("city")
	private String city;

	@Expose
	@SerializedName("maritalstatus")
	private String maritalstatus;

	/**
	 * The key is spelled profilerurl, the same spelling GUserData reads back.
	 */
	@Expose
	@SerializedName("profilerurl")
	private String profilerurl;

	@Expose
	@SerializedName("referralcode")
	private String referralcode;

	@Expose
	@SerializedName("facebookid")
	private String facebookid;

	@Expose
	@SerializedName("password")
	private String password;

	/**
	 * GUserData returns deviceid but none of osversion, carrier, model or deviceType, so those
	 * four values are only ever sent and never read back.
	 */
	@Expose
	@SerializedName("osversion")
	private String osversion;

	@Expose
	@SerializedName("carrier")
	private String carrier;

	@Expose
	@SerializedName("model")
	private String model;

	@Expose
	@SerializedName("deviceid")
	private String deviceid;

	/**
	 * The key is camel-case deviceType while the other device keys are lowercase; renaming the
	 * field keeps the key, but editing the annotation changes the wire name.
	 */
	@Expose
	@SerializedName("deviceType")
	private String deviceType;

	public void setCardnumber(String cardnumber) {
		this.cardnumber = cardnumber;
	}

	public void setUniquesessionid(String uniquesessionid) {
		this.uniquesessionid = uniquesessionid;
	}

	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setNumberofchildren(String numberofchildren) {
		this.numberofchildren = numberofchildren;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public void setAnniversary(String anniversary) {
		this.anniversary = anniversary;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public void setHomelandline(String homelandline) {
		this.homelandline = homelandline;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setMaritalstatus(String maritalstatus) {
		this.maritalstatus = maritalstatus;
	}

	public void setProfilerurl(String profilerurl) {
		this.profilerurl = profilerurl;
	}

	public void setReferralcode(String referralcode) {
		this.referralcode = referralcode;
	}

	public void setFacebookid(String facebookid) {
		this.facebookid = facebookid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

}
