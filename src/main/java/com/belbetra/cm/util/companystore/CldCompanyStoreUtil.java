/*
 * Shared helper for the enterprise store screens, reached through a lazily created singleton. It
 * sorts store entities by distance in metres from the current location, sorts enterprises or
 * stores without a position by a pinyin key, uploads a new store with a progress dialog and toast
 * feedback, and answers whether the account may see the store drawer. The pinyin comparator reads
 * the isNoPosStores flag to decide whether it compares store names or enterprise names. For that
 * reason, sortAllEnterprise and sortNoPosStores set the flag before sorting. The upload callback
 * marks the unsigned list for refresh through the singleton.
 */
package com.belbetra.cm.util.companystore;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class CldCompanyStoreUtil {
    /**
     * Supplied from outside through the setter; this class only stores and returns it.
     */
    private EnterpriseStoreSelectedInterface enterpriseStoreSelectedInterface;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CldCompanyStoreUtil companyStoreUtil;

    /** 企业门店抽屉 */
    public final static String ENTERPRISE_STORE = "enterprise_store";
    /**
     * Set to true by a successful uploadStore callback; it is set back only through
     * setRefreshUnSignList.
     */
    private boolean isRefreshUnSignList = false;
    /**
     * Scratch values overwritten for each entry during sortEnterpriseList; afterwards they hold
     * the last measured entry's figures.
     */
    private int distance = 0;
    private int poix = 0;
    private int poiy = 0;
    private String searchKey = "";

    public boolean isRefreshUnSignList() {
        return isRefreshUnSignList;
    }

    public void setRefreshUnSignList(boolean isRefreshUnSignList) {
        this.isRefreshUnSignList = isRefreshUnSignList;
    }

    /**
     * 获取对象
     * <br/>
     * @return
     */
    public static CldCompanyStoreUtil getInstance() {
        if (companyStoreUtil == null) {
            companyStoreUtil = new CldCompanyStoreUtil();
        }
        return companyStoreUtil;
    }
    /**企业搜索类型**/
    public class CldEntStoreSearchType {
        /**查寻门店**/
        public final static int ENTERPRISE_STORE_SEARCH = 0;
        /**查询所有的企业及门店**/
        public final static int ALL_ENTERPRISE = 2;
        /**新增时下拉框查询**/
        public final static int KEYWORD_PULL = 3;
    }
    
    /**
     * @return enterpriseStoreSelectedInterface
     */
    public EnterpriseStoreSelectedInterface getEnterpriseStoreSelectedInterface() {
        return enterpriseStoreSelectedInterface;
    }

    /**
     * @param enterpriseStoreSelectedInterface 要设置的 enterpriseStoreSelectedInterface
     */
    public void setEnterpriseStoreSelectedInterface(
            EnterpriseStoreSelectedInterface enterpriseStoreSelectedInterface) {
        this.enterpriseStoreSelectedInterface = enterpriseStoreSelectedInterface;
    }


    /**
     * @return 是否展示企业门店抽屉 <br/>
     */
    public static boolean isShowEnterpriseStore() {
        // True only when the user is logged in and the account has at least one authorized
        // enterprise; the list is fetched before the login check.
        List<CldSapKDeliveryParam.CldDeliGroup> listGroups = CldKDeliveryAPI.getInstance().getAuthStoreCorpList();
        return CldKAccountUtil.getInstance().isLogined()
                && listGroups != null && listGroups.size() > 0;
    }

    /**
     * @return 授权企业是否多于一个 <br/>
     */
    public boolean isNewAddEnterprise() {
        // True when two or more authorized enterprises exist; false for a null or single-entry
        // list.
        List<CldSapKDeliveryParam.CldDeliGroup> listGroups = CldKDeliveryAPI.getInstance().getAuthStoreCorpList();
        return  listGroups != null && listGroups.size() > 1;
    }
    
    /**
     * 获取城市的名字
     */
    public String getLocationCityName() {
        // 2: 城市级别
        Integer tempDistrcitID = (Integer) CldSearchUtils.getSingleDistrict(
                CldLocator.getLocationDistrictID(),
                2)[0];
        // The district ID is the first element of the array returned for the located district at
        // city level. A missing short name becomes "", so callers never get null.
        String cityName = CldSearchUtils.getDistrictShortName(tempDistrcitID);
        if (TextUtils.isEmpty(cityName)) {
            cityName = "";
        }
        return cityName;
    }
    
    /**
     * 企业列表排序
     * 
     * @param list
     */
    public void sortEnterpriseList(List<CldDeliStoreEntity> list) {
        // Computes each entry's distance from the current position, stores it in the entry, and
        // reorders the list in place from nearest to farthest. An entry without a position is
        // measured from point (0, 0). Entries are kept only when the current position has positive
        // x and y and the math API exists; otherwise no entry is kept and the list ends up empty.
        HPDefine.HPWPoint mLoc =  CldModeUtils.getLocPosition().getPoint();
        HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
        List<CldDeliStoreEntity> lstDeliStoreEntities = new ArrayList<CldDeliStoreEntity>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                CldDeliStoreEntity deliStoreEntity = list.get(i);
                if (deliStoreEntity.pos != null) {
                    poix =  deliStoreEntity.pos.x;
                    poiy = deliStoreEntity.pos.y;
                } else {
                    poix = 0;
                    poiy = 0;
                }
                if (mLoc != null && mLoc.x > 0 && mLoc.y > 0 && mathAPI != null) {
                    distance = (int) mathAPI.getLengthByMeter((int) mLoc.x, (int) mLoc.y,
                            poix, poiy);
                    deliStoreEntity.distance = distance;
                    lstDeliStoreEntities.add(deliStoreEntity);
                }
            }
            DeliStoreComparator comparator = new DeliStoreComparator();
            Collections.sort(lstDeliStoreEntities, comparator);
            // The list is cleared and refilled rather than replaced, so callers holding the same
            // list object see the new order.
            list.clear();
            list.addAll(lstDeliStoreEntities);
        }
    }

    public static void uploadStore(CldSapKDeliveryParam.CldDeliUploadStoreParm param) {
        // The progress dialog is closed in the callback for every result code.
        CldProgress.showProgress("正在提交...");
        CldKDeliveryAPI.getInstance().uploadStore(param,
                new ICldResultListener() {

            @Override
            public void onGetResult(int arg0) {
                CldProgress.cancelProgress();
                // Result 0 sets the refresh flag, shows a success toast and leaves the current
                // mode through returnMode. Codes 10002 and 10003 get a retry message, and any
                // other code reports failure.
                if (arg0 == 0) {
                    CldCompanyStoreUtil.getInstance().setRefreshUnSignList(true);
                    ToastDialog.showToast(HFModesManager.getContext(), "提交成功");
                    HFModesManager.returnMode();
                } else if (arg0 == 10003 || arg0 == 10002) {
                    ToastDialog.showToast(HFModesManager.getContext(), "小凯开小差了，请稍后重试");
                } else {
                    ToastDialog.showToast(HFModesManager.getContext(), "提交失败");
                }
            }
        });
    }

    //企业门店的门店实体应用门店实体，需要有所要的企业的名字进行
    public static class CldDeliStoreEntity extends CldSapKDeliveryParam.CldDeliStore {
        /**
         * Position read by sortEnterpriseList; when it is null, the store is measured from point
         * (0, 0).
         */
        public CldSapKDeliveryParam.CldDeliStorePos pos;
        public  String storeId;
        public String storeName;
        public String corpId;
        public String storeCode;
        public String storeAddr;
        public String remark;
        /**
         * Metres to the current position, written by sortEnterpriseList and read by
         * DeliStoreComparator.
         */
        public int distance;
    }

    /**
     * 企业门店抽屉回调
     * 
     */
    public interface EnterpriseStoreSelectedInterface {

        /**
         * 父页面
         * 
         * @return 选择的企业(门店) <br/>
         */
        public CldDeliStoreEntity getSelectedEnterpriseList();
    }
    /**
     * Orders objects by the key from getPingYin, using String.compareTo. When isNoPosStores is
     * true it casts to CldDeliStoreEntity and compares storeName; otherwise it casts to
     * CldDeliGroup and compares corpName. The list element type must therefore match the flag.
     */
    public class PinyinComparator implements Comparator<Object> {
        @Override
        public int compare(Object object1, Object object2) {
            String tempString1 = null;
            String tempString2 = null;
            if (isNoPosStores) {
                tempString1 = ((CldDeliStoreEntity) object1).storeName;
                tempString2 = ((CldDeliStoreEntity) object2).storeName;
            } else {
                tempString1 = ((CldSapKDeliveryParam.CldDeliGroup) object1).corpName;
                tempString2 = ((CldSapKDeliveryParam.CldDeliGroup) object2).corpName;
            }
            
            tempString1 = getPingYin(tempString1);
            tempString2 = getPingYin(tempString2);
            return tempString1.compareTo(tempString2);
        }

        /**
         * 汉字转换为汉语拼音，英文字符不变
         * <br/> 
         * @param inputString
         * @return
         */
        public String getPingYin(String inputString) {
            // Builds a sort key. Each Han character in U+4E00 to U+9FA5 gets a lowercase reading
            // without tone marks, with ü written as v, followed by the character itself. For an
            // ASCII capital, the capital is appended, the whole key so far is lowercased, and then
            // the capital is appended again; other characters are copied as they are. Han
            // characters with no reading are skipped entirely. An exception stops the loop and
            // returns what was built so far. Example: "北京" gives "bei北jing京".
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);

            char[] input = inputString.trim().toCharArray();
            String output = "";
            if (input != null) {
                // An empty name returns "" here; a name of only spaces reaches the loop with no
                // characters and also returns "".
                if (TextUtils.isEmpty(inputString)) {
                    return output;
                }
                try {
                    for (int i = 0; i < input.length; i++) {
                        if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
                            String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                            if (temp == null) {
                                continue;
                            }
                            
                            // When the whole name starts with one of these characters, every Han
                            // character in it takes the first reading that starts with the chosen
                            // letter, not the default first reading; one without such a reading
                            // takes the default.
                            int lenBefore = output.length();
                            if (inputString.startsWith("长") || inputString.startsWith("重")) {
                                for (int k = 0; k < temp.length; k++) {
                                    if ((!TextUtils.isEmpty(temp[k]) 
                                            && (temp[k].startsWith("c") 
                                            || temp[k].startsWith("C")))) {
                                        output += temp[k];
                                        break;
                                    }
                                }
                            } else if (inputString.startsWith("广")) {
                                for (int k = 0; k < temp.length; k++) {
                                    if ((!TextUtils.isEmpty(temp[k]) 
                                            && (temp[k].startsWith("g") 
                                            || temp[k].startsWith("G")))) {
                                        output += temp[k];
                                        break;
                                    }
                                }
                            } else if (inputString.startsWith("无")) {
                                for (int k = 0; k < temp.length; k++) {
                                    if ((temp[k].startsWith("w") 
                                            || temp[k].startsWith("W"))) {
                                        output += temp[k];
                                        break;
                                    }
                                }
                            }else if (inputString.startsWith("佛")) {
                                for (int k = 0; k < temp.length; k++) {
                                    if ((!TextUtils.isEmpty(temp[k]) 
                                            && (temp[k].startsWith("f") 
                                            || temp[k].startsWith("F")))) {
                                        output += temp[k];
                                        break;
                                    }
                                }
                            } else if (inputString.startsWith("沈")) {
                                for (int k = 0; k < temp.length; k++) {
                                    if ((!TextUtils.isEmpty(temp[k]) 
                                            && (temp[k].startsWith("s") 
                                            || temp[k].startsWith("S")))) {
                                        output += temp[k];
                                        break;
                                    }
                                }
                            } else if (inputString.startsWith("哈")) {
                                for (int k = 0; k < temp.length; k++) {
                                    if ((!TextUtils.isEmpty(temp[k]) 
                                            && (temp[k].startsWith("h") 
                                            || temp[k].startsWith("H")))) {
                                        output += temp[k];
                                        break;
                                    }
                                }
                            } else {
                                output += temp[0];
                            }
                            if (output.length() == lenBefore) {
                                output += temp[0];
                            }
                        } else if (input[i] >= 'A' && input[i] <= 'Z') {
                            output = output + Character.toString(input[i]);
                            output = output.toLowerCase();
                        }
                        // Reached for every character not skipped above, so the original character
                        // follows any reading added for it.
                        output += Character.toString(input[i]);
                    }
                } catch (Exception e) {
                    CldLog.e("Exception", e.toString());
                }
            }

            return output;
        }
    }
    /**
     * Set by the last sort call and read by PinyinComparator during that sort.
     */
    public boolean isNoPosStores = false;
    /**
     * Sorts by ascending distance. Explicit comparisons are used instead of subtraction so that
     * large values cannot overflow into the wrong sign.
     */
    public class DeliStoreComparator implements Comparator<Object> {

        @Override
        public int compare(Object arg0, Object arg1) {
            int totalmethod1 = ((CldDeliStoreEntity) arg0).distance;
            int totalmethod2 = ((CldDeliStoreEntity) arg1).distance;
            if (totalmethod1 < totalmethod2) {
                return -1;
            } else if (totalmethod1 > totalmethod2) {
                return 1;
            } else {
                return 0;
            }
        }
    }
    
    /**
     * 将全部的企业或门店进行排序
     * <br/> 
     * @param listGroups
     */
    public void sortAllEnterprise(List<CldSapKDeliveryParam.CldDeliGroup> listGroups) {
        // Set before sorting so PinyinComparator compares the corpName of each group.
        isNoPosStores = false;
        if (listGroups != null && listGroups.size() > 0) {
            PinyinComparator comparatorLine = new PinyinComparator();
            Collections.sort(listGroups, comparatorLine);
        }
    }
    
    /**
     * 将门店或企业按拼音排序
     * <br/> 
     * @param deliStoreList
     */
    public void sortNoPosStores(List<CldDeliStoreEntity> deliStoreList) {
        // Set before sorting so PinyinComparator compares the storeName of each entity.
        isNoPosStores = true;
        if (deliStoreList != null && deliStoreList.size() > 0) {
            PinyinComparator comparatorLine = new PinyinComparator();
            Collections.sort(deliStoreList, comparatorLine);
        }
    }
    /**
     * 判断字符串是否为数字
     * <br/> 
     * @param strNum
     * @return
     */
    public boolean isDigit(String strNum) {
        // True only for one or more ASCII digits: "0123" is true, while "", "12a" and "-1" are
        // false.
        return strNum.matches("[0-9]{1,}");
    }
  
}
