package com.garnovel.carrefourkuwait.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One leaflet: a cover and its page images. Serializable because it is passed to
 * GLeafletActivity as the LEAFLETS Intent extra.
 */
public class GLeaflet implements Serializable {

	private static final long serialVersionUID = 1L;

	private String coverName;

	private String coverImage;

	private String description;

	private ArrayList<String> images;

	public String getCoverName() {
		return coverName;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<String> getImages() {
		return images;
	}

}
