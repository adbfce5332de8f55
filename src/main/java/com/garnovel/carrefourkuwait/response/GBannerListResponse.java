package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Home banners plus the greeting shown to guests.
 */
public class GBannerListResponse extends GBaseResponseBean {

	@Expose
	@SerializedName("Data")
	private GBannerData data;

	public GBannerData getData() {
		return data;
	}

	/**
	 * title and message are the guest greeting; message may hold HTML.
	 */
	public static class GBannerData {

		@Expose
		@SerializedName("title")
		private String title;

		@Expose
		@SerializedName("message")
		private String message;

		@Expose
		@SerializedName("banners")
		private List<Banner> banners;

		public String getTitle() {
			return title;
		}

		public String getMessage() {
			return message;
		}

		public List<Banner> getBanners() {
			return banners;
		}

	}

	/**
	 * One banner page. With a video the page shows video_image and opens the video;
	 * otherwise it shows mobImg and acts on type (url for external banners). duration is the
	 * number of seconds the page stays before the pager moves on.
	 */
	public static class Banner {

		@Expose
		@SerializedName("title")
		private String title;

		@Expose
		@SerializedName("type")
		private String type;

		@Expose
		@SerializedName("url")
		private String url;

		@Expose
		@SerializedName("mobImg")
		private String mobImg;

		@Expose
		@SerializedName("video")
		private String video;

		@Expose
		@SerializedName("video_image")
		private String video_image;

		@Expose
		@SerializedName("duration")
		private String duration;

		public String getTitle() {
			return title;
		}

		public String getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getMobImg() {
			return mobImg;
		}

		public String getVideo() {
			return video;
		}

		public String getVideo_image() {
			return video_image;
		}

		public String getDuration() {
			return duration;
		}

	}

}
