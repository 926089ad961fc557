/*
 * Stores and reads the voice type under the "Voice_Type" key in CldSetting. When no value has been
 * stored, VoiceType.MANARDIN, which is 10, is returned.
 */
package com.belbetra.cm.util.setting;

import com.belbetra.setting.CldSetting;

/**
 * 设置-系统：偏好设置工具
 * 
 */
public class CldSettingPreUtil {
    
    /**
     * 设置系统-语音类型
     * 
     * @param index
     */
    public static void setSettingVoicePreference(int index) {
        CldSetting.put("Voice_Type", index);
    }

    /**
     * 获取系统-语音类型
     * 
     * @return
     */
    public static int getSettingVoicePreference() {
        return CldSetting.getInt("Voice_Type", VoiceType.MANARDIN);
    }
    
    /**
     * 语音类型
     * 
     */
    public static final class VoiceType {
        public static final int MANARDIN = 10;
    }
    
}
