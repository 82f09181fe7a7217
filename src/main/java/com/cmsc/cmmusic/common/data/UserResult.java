package com.cmsc.cmmusic.common.data;

import java.util.ArrayList;

/**
 * The getters hand back the stored objects themselves, not copies. A caller that edits the
 * returned ArrayList changes this result too.
 */
public class UserResult extends Result {
    private PaymentUserInfo userInfo;
    /**
     * Declared as ArrayList rather than List, so setters and callers must pass exactly that type.
     */
    private ArrayList<AccountInfo> accountInfoList;
    private String registerMode;

    /**
     * @return the registerMode
     */
    public String getRegisterMode() {
        return registerMode;
    }

    /**
     * @param registerMode the registerMode to set
     */
    public void setRegisterMode(String registerMode) {
        this.registerMode = registerMode;
    }

    /**
     * @return the userInfo
     */
    public PaymentUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * @param userInfo the userInfo to set
     */
    public void setUserInfo(PaymentUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * @return the accountInfoList
     */
    public ArrayList<AccountInfo> getAccountInfoList() {
        return accountInfoList;
    }

    /**
     * @param accountInfoList the accountInfoList to set
     */
    public void setAccountInfoList(ArrayList<AccountInfo> accountInfoList) {
        this.accountInfoList = accountInfoList;
    }

    @Override
    public String toString() {
        return "UserResult [userInfo=" + userInfo + ", accountInfoList=" + accountInfoList + ", registerMode="
                + registerMode + ", getResCode()=" + getResCode() + ", getResMsg()=" + getResMsg() + "]";
    }
}
