// Stand-in for the ols partner (hotel, house, group buying) SDK's beans.
package com.belbetra.ols.module.bd;

import com.belbetra.ols.tools.base.bean.CldShapeCoords;

import java.util.ArrayList;
import java.util.List;

public class CldSapKBDevelopParm {
	public static class CldNearBean extends CldShapeCoords {
		private String id, name, addr, tel, type, grade = "0", price = "";
		private int book;
		private String[] detailsImages = new String[0];

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAddr() {
			return addr;
		}

		public void setAddr(String addr) {
			this.addr = addr;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getGrade() {
			return grade;
		}

		public void setGrade(String grade) {
			this.grade = grade;
		}

		public int getBook() {
			return book;
		}

		public void setBook(int book) {
			this.book = book;
		}

		public String[] getDetailsImages() {
			return detailsImages;
		}

		public void setDetailsImages(String[] detailsImages) {
			this.detailsImages = detailsImages;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}
	}

	public static class CldNearCoupon {
		private String title, src, price, value, wapLoc;
		private String[] wapimg_url = new String[0];
		private List<CldNearBean> shops = new ArrayList<CldNearBean>();

		public String getTitle() {
			return title;
		}

		public String getSrc() {
			return src;
		}

		public String getPrice() {
			return price;
		}

		public String getValue() {
			return value;
		}

		public String getWapLoc() {
			return wapLoc;
		}

		public String[] getWapimg_url() {
			return wapimg_url;
		}

		public List<CldNearBean> getShops() {
			return shops;
		}
	}

	public static class CldDataSource {
		private final int srcId;
		private final String srcName;
		private final String price;

		public CldDataSource(int srcId, String srcName, String price) {
			this.srcId = srcId;
			this.srcName = srcName;
			this.price = price;
		}

		public int getSrcId() {
			return srcId;
		}

		public String getSrcName() {
			return srcName;
		}

		public String getPrice() {
			return price;
		}
	}

	public static class HotelRoom {
		private final String typeName, price, rebate, bookUrl, fromName;
		private final int status;

		public HotelRoom(String typeName, String price, String rebate, int status, String bookUrl, String fromName) {
			this.typeName = typeName;
			this.price = price;
			this.rebate = rebate;
			this.status = status;
			this.bookUrl = bookUrl;
			this.fromName = fromName;
		}

		public String getTypeName() {
			return typeName;
		}

		public String getPrice() {
			return price;
		}

		public String getRebate() {
			return rebate;
		}

		public int getStatus() {
			return status;
		}

		public String getBookUrl() {
			return bookUrl;
		}

		public String getFromName() {
			return fromName;
		}
	}

	public static class CldBDImg {
		private String url;

		public String getUrl() {
			return url;
		}
	}

	public static class CldHouseDetail extends CldShapeCoords {
		private String name, address, tel, srcName, link, rentPrice, salePrice, updateTime;
		private List<CldBDImg> imgLst = new ArrayList<CldBDImg>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getSrcName() {
			return srcName;
		}

		public String getLink() {
			return link;
		}

		public String getRentPrice() {
			return rentPrice;
		}

		public String getSalePrice() {
			return salePrice;
		}

		public String getUpdateTime() {
			return updateTime;
		}

		public List<CldBDImg> getImgLst() {
			return imgLst;
		}
	}
}
