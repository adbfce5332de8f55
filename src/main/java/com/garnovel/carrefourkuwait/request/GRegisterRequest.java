/*
 * Registration body, built up through successive setters and turned into JSON by Gson, which reads
 * the private fields by reflection. Only mobileno, emailid and fname have getters, so these are
 * the only values other code can read back from an instance. The inherited brand, source, language
 * and status keys are sent along with the fields declared here.
 */
package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Registration body, filled step by step across the registration screens and handed between
 * them as a Serializable Intent extra (REGISTER_REQUEST) before it is finally sent.
 */
public class GRegisterRequest extends GBaseRequestBean {

	/**
	 * This serialVersionUID is kept fixed so that an instance written into the Intent extra still
	 * reads back after compatible changes to the class. GBaseRequestBean declares its own
	 * serialVersionUID, which covers the inherited fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String, including the ids and the birth date. Any formatting of these
	 * values has to happen before the setters are called.
	 */
	@Expose
	@SerializedName("countryofresidenceid")
	private String countryofresidenceid;

	@Expose
	@SerializedName("mobileno")
	private String mobileno;

	@Expose
	@SerializedName("emailid")
	private String emailid;

	@Expose
	@SerializedName("fname")
	private String fname;

	@Expose
	@SerializedName("lname")
	private String lname;

	@Expose
	@SerializedName("title")
	private String title;

	@Expose
	@SerializedName("birthdate")
	private String birthdate;

	@Expose
	@SerializedName("systemid")
	private String systemid;

	@Expose
	@SerializedName("carrier")
	private String carrier;

	@Expose
	@SerializedName("osversion")
	private String osversion;

	@Expose
	@SerializedName("devicetype")
	private String devicetype;

	@Expose
	@SerializedName("deviceid")
	private String deviceid;

	@Expose
	@SerializedName("model")
	private String model;

	/**
	 * The JSON key is referrecode, spelled exactly as written. Renaming the Java field leaves the
	 * key unchanged, while editing the annotation changes what is sent.
	 */
	@Expose
	@SerializedName("referrecode")
	private String referrecode;

	@Expose
	@SerializedName("fbid")
	private String fbid;

	@Expose
	@SerializedName("fbcustomerpicurl")
	private String fbcustomerpicurl;

	/**
	 * The password is an ordinary field of a Serializable object. It is therefore written out with
	 * every other field whenever the request is serialized into an Intent extra.
	 */
	@Expose
	@SerializedName("password")
	private String password;

	@Expose
	@SerializedName("nationalityid")
	private String nationalityid;

	public void setCountryofresidenceid(String countryofresidenceid) {
		this.countryofresidenceid = countryofresidenceid;
	}

	public String getMobileno() {
		return mobileno;
	}

	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}

	public String getEmailid() {
		return emailid;
	}

	public void setEmailid(String emailid) {
		this.emailid = emailid;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public void setSystemid(String systemid) {
		this.systemid = systemid;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setReferrecode(String referrecode) {
		this.referrecode = referrecode;
	}

	public void setFbid(String fbid) {
		this.fbid = fbid;
	}

	public void setFbcustomerpicurl(String fbcustomerpicurl) {
		this.fbcustomerpicurl = fbcustomerpicurl;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNationalityid(String nationalityid) {
		this.nationalityid = nationalityid;
	}

}
