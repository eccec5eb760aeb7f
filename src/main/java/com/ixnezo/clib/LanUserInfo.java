package com.ixnezo.clib;

/** What the app tells a gateway about its user: the linkage user id and the phone model. */
public class LanUserInfo {
    public int user_id;
    public String phone_model;

    public LanUserInfo(int userId, String phoneModel) {
        this.user_id = userId;
        this.phone_model = phoneModel;
    }
}
