/*
 * Static helpers over the CldSysContact table reached through CldDbUtils: look up a name or kuid
 * by phone, list a capped number of rows, save a dialed contact with a timestamp, delete rows by
 * kuid, or clear the table. saveRecentlyContacts stores a numeric yyyyMMddHHmmss date that
 * getRecentlyContacts orders on. Database errors are caught and printed, so callers get a fallback
 * value ("", -1, an empty list or false) and no exception.
 */
package com.belbetra.cm.util.share;

import android.text.TextUtils;

import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldNumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CldContactDB {
    private static final String TAG = "CldContactDB";

    /**
     * Row cap for getRecentlyContacts, passed to limit(), so at most 10 rows come back.
     */
    private static final int perPage = 10;

    /**
     * 从数据库里获得联系人的名称
     * 
     * @param phone
     * @return
     */
    public static String getUserNameFromDB(String phone) {
        String name = "";
        // A phone that CldShareKUtil.checkPhoneNum rejects returns "" without touching the
        // database.
        if (!CldShareKUtil.checkPhoneNum(phone)) {
            return "";
        } else {
            try {
                List<CldSysContact> lstDb = CldDbUtils.getDbInstance().findAll(
                    Selector.from(CldSysContact.class).where("phone", "=", phone));
                if (lstDb != null) {
                    // Each match overwrites name, so with several rows for one phone the last one
                    // returned wins; with none the result stays "".
                    for (int i = 0; i < lstDb.size(); i++) {
                        CldSysContact msg = lstDb.get(i);
                        name = msg.getName();
                    }
                }
            }
            catch (DbException e) {
                e.printStackTrace();
            }
        }
        return name;
    }
    /**
     * 从数据库里获得联系人的KUID
     * 
     * @param phone
     * @return
     */
    public static long getKuidsFromDB(String phone) {
        // -1 is the result when no row matches or the query fails; unlike getUserNameFromDB the
        // phone is not validated first.
        long kuids = -1;
        try {
            List<CldSysContact> lstDb = CldDbUtils.getDbInstance().findAll(
                Selector.from(CldSysContact.class).where("phone", "=", phone));
            if (lstDb != null) {
                for (int i = 0; i < lstDb.size(); i++) {
                    CldSysContact msg = lstDb.get(i);
                    // As with names, the kuid of the last matching row is returned.
                    kuids = msg.getKuid();
                }
            }
        }
        catch (DbException e) {
            e.printStackTrace();
        }
        return kuids;
    }

    /**
     * 从数据库里查询最近的联系人
     * 
     * @return
     */
    public static List<CldSysContact> getRecentlyContacts() {
        List<CldSysContact> lst = new ArrayList<CldSysContact>();
        try {
            // Rows are ordered by the date column with the flag set to true and capped at perPage,
            // then copied into a fresh list that is never null.
            List<CldSysContact> lstDb = CldDbUtils.getDbInstance().findAll(
                Selector.from(CldSysContact.class).orderBy("date", true).limit(perPage));
            if (lstDb != null) {
                for (int i = 0; i < lstDb.size(); i++) {
                    CldSysContact msg = lstDb.get(i);
                    lst.add(msg);
                }
            }
        }
        catch (DbException e) {
            e.printStackTrace();
        }
        return lst;
    }



    /**
     * 向数据库里插入拨打过的电话
     * 
     * @param phone
     * @param name
     * @param kuid
     */
    public static void saveRecentlyContacts(String phone, String name, long kuid) {
        // Without both a phone and a name nothing is logged or saved.
        if ((TextUtils.isEmpty(phone) || TextUtils.isEmpty(name))) {
            return;
        }
        CldLog.p("CldContactDBphone:" + phone + "--name:" + name + "--kuid:" + kuid);
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
            // The digits run from year down to second, so comparing the parsed longs orders rows
            // by time.
            String datetime = sf.format(new Date(System.currentTimeMillis()));
            CldSysContact temp = new CldSysContact();
            temp.setKuid(kuid);
            temp.setPhone(phone);
            temp.setName(name);
            temp.setDate(CldNumber.parseLong(datetime));
            CldDbUtils.save(temp);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
     
    
    /**
     * 从数据库里删除指定KUID的联系人
     * 
     * @param kuid
     */
    public static void deletRecentlyContacts(long kuid) {
        try {
            List<CldSysContact> lstDb = CldDbUtils.getDbInstance().findAll(
                Selector.from(CldSysContact.class).where("kuid", "=", kuid));
            if (lstDb != null) {
                // Every row carrying this kuid is deleted one by one; no match deletes nothing.
                for(CldSysContact c :lstDb){
                    CldDbUtils.delete(c);
                }
            }
        }
        catch (DbException e) {
            e.printStackTrace();
        }
    }

    
    public static boolean clearRecentlyContacts() {
        try {
            // The WhereBuilder has no conditions added, so the delete is not narrowed to any rows;
            // false is returned only when DbException is thrown.
            CldDbUtils.getDbInstance().delete(CldSysContact.class,
                    WhereBuilder.b());
        }
        catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
}
