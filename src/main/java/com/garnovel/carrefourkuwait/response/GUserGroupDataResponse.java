package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response carrying a list of group rows, each with a name, a card number and a group card number,
 * a state code, two point totals and a selected flag. The flag can be changed in place with
 * setSelected after parsing. Point totals are primitive doubles and every other value except the
 * flag is a string.
 */
public class GUserGroupDataResponse extends GBaseResponseBean {

	/**
	 * Starts empty, so getData is non-null unless setData(null) is called or the JSON sets Data to
	 * null.
	 */
	@Expose
	@SerializedName("Data")
	private List<GUserGroupData> data = new ArrayList<GUserGroupDataResponse.GUserGroupData>();

	public List<GUserGroupData> getData() {
		return data;
	}

	public void setData(List<GUserGroupData> data) {
		this.data = data;
	}

	public class GUserGroupData {

		@Expose
		@SerializedName("name")
		private String name;

		/**
		 * A primitive double, so a missing or null pointstotal reads as 0.0 and cannot be told
		 * apart from a real zero.
		 */
		@Expose
		@SerializedName("pointstotal")
		private double pointstotal;

		/**
		 * Same as pointstotal: a missing grouppointstotal reads as 0.0.
		 */
		@Expose
		@SerializedName("grouppointstotal")
		private double grouppointstotal;

		@Expose
		@SerializedName("cardnumber")
		private String cardnumber;

		@Expose
		@SerializedName("statecode")
		private String statecode;

		@Expose
		@SerializedName("groupcardnumber")
		private String groupcardnumber;
		
		/**
		 * Defaults to false and is also read from the selected key, so an entry is unselected
		 * unless the JSON or setSelected marks it.
		 */
		@Expose
		@SerializedName("selected")
		private boolean selected = false;
		/**
		 * @return the selected
		 */
		public boolean isSelected() {
			return selected;
		}

		/**
		 * @param selected the selected to set
		 */
		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public double getPointstotal() {
			return pointstotal;
		}

		public void setPointstotal(double pointstotal) {
			this.pointstotal = pointstotal;
		}

		public double getGrouppointstotal() {
			return grouppointstotal;
		}

		public void setGrouppointstotal(double grouppointstotal) {
			this.grouppointstotal = grouppointstotal;
		}

		public String getCardnumber() {
			return cardnumber;
		}

		public void setCardnumber(String cardnumber) {
			this.cardnumber = cardnumber;
		}

		public String getStatecode() {
			return statecode;
		}

		public void setStatecode(String statecode) {
			this.statecode = statecode;
		}

		public String getGroupcardnumber() {
			return groupcardnumber;
		}

		public void setGroupcardnumber(String groupcardnumber) {
			this.groupcardnumber = groupcardnumber;
		}

	}
}
