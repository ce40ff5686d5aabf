/*
 * Plain holder for the user id and user name that AuthManagerHelper signs into the token's claims
 * and reads back out of them.
 */
package com.netease.lowcode.auth.domain;

/**
 * 用户信息：token 携带的用户
 */
public class LCAPUser {
    /**
     * 用户ID
     */
    private String userId;
    /**
     * 用户名
     */
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
