package com.garnovel.carrefourkuwait.model;

/**
 * Version check result: whether a newer version exists and where to get it.
 */
public class GUpdateModel {

	private boolean hasUpdate;

	private String url;

	public boolean isHasUpdate() {
		return hasUpdate;
	}

	public String getUrl() {
		return url;
	}

}
