// Stand-in for the ols logo/activity SDK's business layer: the web activity bean.
package com.belbetra.ols.module.logo;

public class CldBllKLogo {
	public static class CldWebActivity {
		private String id;
		private String title;
		private String url;
		private String imgUrl;
		private String desc;
		private long starttime;
		private long endtime;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public long getStarttime() {
			return starttime;
		}

		public long getEndtime() {
			return endtime;
		}

		public void setTime(long starttime, long endtime) {
			this.starttime = starttime;
			this.endtime = endtime;
		}
	}
}
