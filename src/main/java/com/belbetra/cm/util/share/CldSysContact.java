/*
 * Holds one phone contact as read by CldShareKUtil.getMobileContacts, which fills name, contact id
 * (stored in msgId), sort initial and number. The column annotations map each field onto a
 * database table, with msgId as the key. kuid, date and isReg are not set by getMobileContacts and
 * keep their defaults there.
 */
package com.belbetra.cm.util.share;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

public class CldSysContact {
    /**
     * Filled with the system contact id, which repeats for a contact with several numbers.
     */
    @Column(column = "msgId")
    @Id
    int msgId;
    @Column(column = "phone")
    String phone;
    @Column(column = "kuid")
    long kuid;
    @Column(column = "name")
    String name;
    @Column(column = "sortKey")
    String sortKey;
    @Column(column = "date")
    long date;
    @Column(column = "isReg")
    boolean isReg;

    /**
     * Prints every field on one line for log output.
     */
    @Override
    public String toString() {
        return "CldShareKuDB [msgId=" + msgId + ",phone=" + phone + ", kuid=" + kuid + ", name=" + name + ", sortKey=" + sortKey
                + ",date=" + date + ",isReg=" + isReg + "]";
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getKuid() {
        return kuid;
    }

    public void setKuid(long kuid) {
        this.kuid = kuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean getIsReg() {
        return isReg;
    }

    public void setIsReg(boolean isReg) {
        this.isReg = isReg;
    }
}
