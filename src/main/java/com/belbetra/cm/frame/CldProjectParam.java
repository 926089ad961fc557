package com.belbetra.cm.frame;

import com.belbetra.thirdpartlogin.CldThirdSupportBase;

/**
 * The project's start parameters, given by ICldProjectInit.getInitParams.
 */
public class CldProjectParam {
    /** Name of the app's folder under the storage root. */
    public String naviDir;
    /** 1 = common, 2 = truck. */
    public int projectType;
    /** The map engine's licence key. */
    public String authCode;
    public int appid;
    public int apptype;
    public String appname;
    public int bussinessid;
    public String mipushId;
    public String mipishKey;
    public CldThirdSupportBase.CldThirdSupParm thirdSupParm;
    /** Key of the usage statistics service. */
    public String statKey;
}
