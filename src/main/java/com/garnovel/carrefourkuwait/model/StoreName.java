/*
 * Declares two private string fields and no methods to read or set them.
 */
package com.garnovel.carrefourkuwait.model;

public class StoreName {

	private String countryId;
	private String countRy;
}
