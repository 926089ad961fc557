/*
 * Stores which gas-station brands and ATM banks the user filters by, using two fixed tables where
 * row i of mTypeDetail lists the sub-types of category mType[i]. Each choice is kept as a
 * TypeDetailBean row keyed by typeName. savePreference replaces the rows for a name, and the query
 * methods read the checked state back by typeName or by parentName. getAllTypeList builds one bean
 * per sub-type from the tables and makes a database query for each entry.
 */
package com.belbetra.cm.ui.navi.util;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;

import java.util.ArrayList;
import java.util.List;

public class CldNRPreUtil {
    /**
     * Index-aligned with the rows of mTypeDetail, so a new category needs its sub-type row at the
     * same index.
     */
    public static final String[] mType = { "加油站", "ATM"};
    public static final String[][] mTypeDetail = { { "中石化", "中石油", "壳牌" }, { "工商银行", "农业银行", "中国银行", "建设银行","交通银行", "招商银行", "邮政储蓄银行" } };

    /**
     *  存储筛选的类型
     */
    public static void savePreference(TypeDetailBean mTypeDetailBean) {
        List<TypeDetailBean> mList;
        try {
            // Rows found with the same typeName are deleted before saving, which leaves one
            // current row for the name. If the query throws a DbException, the deletion is skipped
            // but the save still runs.
            mList = CldDbUtils.getDbInstance().findAll(Selector.from(TypeDetailBean.class).where("typeName", "=", mTypeDetailBean.getTypeName()).limit(100));
            if (mList != null && mList.size() > 0) {
                for (int i = 0; i < mList.size(); i++) {
                    CldDbUtils.delete(mList.get(i));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        CldDbUtils.save(mTypeDetailBean);
    }

    /**
     *  获取上一级类型名称（加油站、ATM）
     */
    public static String getParentTypeName(String mTypeName) {
        // Returns the empty string when the name is in no row. For example, a bank name found in
        // row 1 gives mType[1], which is ATM.
        String parentName = "";
        for (int i = 0; i < mTypeDetail.length; i++) {
            for (int j = 0; j < mTypeDetail[i].length; j++) {
                if (mTypeDetail[i][j].equals(mTypeName)) {
                    parentName = mType[i];
                }
            }
        }
        return parentName;
    }

    /**
     * 获取对应 tag里面的类型列表数据
     */
    public static List<String> getSelectType(String mParentName) {
        List<String> mList = new ArrayList<String>();
        List<TypeDetailBean> list;
        try {
            // Collects the typeNames of checked rows for this parent. The result is an empty list,
            // never null, when no rows exist or the query fails.
            list = CldDbUtils.getDbInstance().findAll(Selector.from(TypeDetailBean.class).where("parentName", "=", mParentName).limit(100));
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isChecked()) {
                        mList.add(list.get(i).getTypeName());
                    }
                }
                return mList;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     *  判断是否有筛选
     *  
     */
    public static boolean isPreferenceChecked(String mTypeName) {
        boolean isSelected = false;
        List<TypeDetailBean> mList;
        try {
            // True if any stored row for the name is checked. False when no row exists or the
            // query fails.
            mList = CldDbUtils.getDbInstance().findAll(Selector.from(TypeDetailBean.class).where("typeName", "=", mTypeName).limit(100));
            if (mList != null && mList.size() > 0) {
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).isChecked()) {
                        isSelected = true;
                    }
                }
                return isSelected;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isSelected;
    }

    public static List<TypeDetailBean> getAllTypeList() {
        // Every sub-type in the tables is listed, even one that was never saved, and such a
        // sub-type is unchecked.
        List<TypeDetailBean> mList = new ArrayList<TypeDetailBean>();
        for (int i = 0; i < mTypeDetail.length; i++) {
            for (int j = 0; j < mTypeDetail[i].length; j++) {
                String mTypeName = mTypeDetail[i][j];
                TypeDetailBean mTypeDetailBean = new TypeDetailBean();
                mTypeDetailBean.setChecked(isPreferenceChecked(mTypeName));
                mTypeDetailBean.setTypeName(mTypeName);
                mTypeDetailBean.setParentName(getParentTypeName(mTypeName));
                mList.add(mTypeDetailBean);
            }
        }
        return mList;
    }

    /**
     * Mapped to a database table through the column annotations, with id as the key column.
     */
    static public class TypeDetailBean {
        @Column(column = "id")
        @Id
        private int id;

        @Column(column = "isChecked")
        private boolean isChecked;

        @Column(column = "parentName")
        private String parentName;

        @Column(column = "typeName")
        private String typeName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getParentName() {
            return parentName;
        }

        public void setParentName(String parentName) {
            this.parentName = parentName;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean ischecked) {
            this.isChecked = ischecked;
        }

    }

}
