// Stand-in for the ols account SDK's user info update parameters (null/0 fields stay unchanged).
package com.belbetra.ols.module.account.bean;

public class CldUpdateUserInfoParm {
	public String useralias;
	public int sex;
	public String address;
	public byte[] photoData;
}
