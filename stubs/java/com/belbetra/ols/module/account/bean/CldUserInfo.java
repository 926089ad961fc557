// Stand-in for the ols account SDK's user info bean.
package com.belbetra.ols.module.account.bean;

public class CldUserInfo {
	String userName = "";
	String userAlias = "";
	String email = "";
	String address = "";
	String photoPath = "";
	int sex = 1;
	int kBeans;
	CldLicenceInfo licenceInfo = new CldLicenceInfo();

	public CldUserInfo() {
	}

	public CldUserInfo(String userName, String userAlias, String email, String address,
			int sex, int kBeans, CldLicenceInfo licenceInfo, String photoPath) {
		this.userName = userName;
		this.userAlias = userAlias;
		this.email = email;
		this.address = address;
		this.sex = sex;
		this.kBeans = kBeans;
		this.licenceInfo = licenceInfo;
		this.photoPath = photoPath;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserAlias() {
		return userAlias;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public int getSex() {
		return sex;
	}

	public int getkBeans() {
		return kBeans;
	}

	public CldLicenceInfo getLicenceInfo() {
		return licenceInfo;
	}
}
