package com.garnovel.carrefourkuwait.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The Facebook Graph "me" fields the app uses. Serializable because it is passed on as the
 * FACE_BOOK_VALUES Intent extra.
 */
public class GFaceBookUserData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String email;

	@SerializedName("last_name")
	private String lastName;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLastName() {
		return lastName;
	}

}
