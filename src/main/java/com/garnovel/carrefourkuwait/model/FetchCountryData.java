package com.garnovel.carrefourkuwait.model;

/**
 * One nationality of the FetchNationality list.
 */
public class FetchCountryData {

	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
