package com.belbetra.thirdpartlogin;

/**
 * Callbacks for a third-party login result, the app-installed check and the user portrait URL.
 */
public interface ICldThirdSupportListener {
	

	 /**
     * 三方登录结果
	 * @param response 三方登录的结果
	 */
	public void onThirdLoginResult(String response); 
	  
    /**
     * 第三方App 安装检测返回结果
     * @param installed 是否安装
     */
	public void onInstallApp(boolean installed);
	
	/**
	 * 第三方用户照片信息回调
	 * @param strOpenId 第三方用户唯一标识
	 * @param strPhotoUrl 用户照片
	 */
	public void onThirdLoginUserPortrait(String strOpenId, String strPhotoUrl);
}
