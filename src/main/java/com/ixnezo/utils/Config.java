package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmevo.airplug.CLibApplication;

/**
 * The app's settings: the flavour's fixed values as fields, the user's settings kept in
 * SharedPreferences.
 */
public class Config {
    private static final String PREF_NAME = "config";
    private static final String KEY_PHONE_USER = "airplug_is_phone_user";
    private static final String KEY_APP_USER_ID = "app_user_id";
    private static final String KEY_CUR_COMMUNITY = "cur_linkage_community_id";
    private static final String KEY_WIDGET_ENABLE = "widget_enable";
    private static final String KEY_WIDGET_KEY = "widget_key";
    private static final String KEY_WIDGET_DONAME = "widget_doname";
    private static final String KEY_SOUND_ENABLE = "sound_enable";
    private static final String KEY_VIBRATE_ENABLE = "viabrate_enable";
    private static final String KEY_LINKAGE_FIRST_RUN = "linkage_first_run";
    private static final String KEY_PREF_PHONE_USER = "pref_phone_user";
    private static final String KEY_LINKAGE_USER = "linkage_user";
    private static final String KEY_LNKG_MODULE_TIME = "lnkg_module_time";
    private static final String KEY_LNKG_ICON_VERSION = "lnkg_custom_icon_version";
    private static final String KEY_LNKG_ICON_UNZIP = "lnkg_custom_icon_unzip";

    private static Config instance;

    /** The vendor this build is made for; it picks the about page's layout. */
    public String airplug_vendorid = "leotec";
    public String airplug_apptype = "airplug";
    public boolean use_local_about = true;
    public boolean is_support_show_about_detail = false;
    public boolean is_support_linkage = true;
    public boolean is_support_custom_linkage = true;

    private final Context appContext;
    private final SharedPreferences pref;

    private Config(Context context) {
        appContext = context.getApplicationContext();
        pref = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        is_support_linkage = com.galmevo.airplug.BaseActivity.ConfigUtils.is_support_linkage;
    }

    public static synchronized Config getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new Config(context);
        }
        return instance;
    }

    public static Config getInstance() {
        return getInstance(CLibApplication.getAppContext());
    }

    public boolean getAirPlugIsPhoneUser() {
        return pref.getBoolean(KEY_PHONE_USER, false);
    }

    public int getAppUserId() {
        return pref.getInt(KEY_APP_USER_ID, 0);
    }

    public void setAppUserId(int userId) {
        pref.edit().putInt(KEY_APP_USER_ID, userId).commit();
    }

    public int getCurLinkageCommunityId() {
        return pref.getInt(KEY_CUR_COMMUNITY, 0);
    }

    public void setCurLinkageCommunityId(int communityId) {
        pref.edit().putInt(KEY_CUR_COMMUNITY, communityId).commit();
    }

    public boolean getWidgetEnable() {
        return pref.getBoolean(KEY_WIDGET_ENABLE, false);
    }

    public void setWidgetEnalbe(boolean enable) {
        pref.edit().putBoolean(KEY_WIDGET_ENABLE, enable).commit();
    }

    /** Never null: "" before the cloud gave one. */
    public String getWidgetKey() {
        return pref.getString(KEY_WIDGET_KEY, "");
    }

    public void setWidgetKey(String key) {
        pref.edit().putString(KEY_WIDGET_KEY, key == null ? "" : key).commit();
    }

    /** Never null: "" before the cloud gave one. */
    public String getWdigetDoname() {
        return pref.getString(KEY_WIDGET_DONAME, "");
    }

    public void setWidgetDoname(String doname) {
        pref.edit().putString(KEY_WIDGET_DONAME, doname == null ? "" : doname).commit();
    }

    /** The pages' sound effects; on unless the user turned them off. */
    public boolean getSoundEnable() {
        return pref.getBoolean(KEY_SOUND_ENABLE, true);
    }

    public boolean getViabrateEnable() {
        return pref.getBoolean(KEY_VIBRATE_ENABLE, true);
    }

    /** True until linkage first ran on this phone. */
    public boolean isLinakgeFirstRun() {
        return pref.getBoolean(KEY_LINKAGE_FIRST_RUN, true);
    }

    public void setLinkageFirstRun() {
        pref.edit().putBoolean(KEY_LINKAGE_FIRST_RUN, false).commit();
    }

    /** Whether the first linkage run should log in the phone's current user. */
    public boolean isPrefPhoneUser() {
        return pref.getBoolean(KEY_PREF_PHONE_USER, false);
    }

    public void setPrefPhoneUser(boolean prefer) {
        pref.edit().putBoolean(KEY_PREF_PHONE_USER, prefer).commit();
    }

    /** The linkage account last logged in. */
    public String getLinakgeUser() {
        return pref.getString(KEY_LINKAGE_USER, null);
    }

    public void setLinkageUser(String name) {
        pref.edit().putString(KEY_LINKAGE_USER, name).commit();
    }

    /** Time stamp of the module templates cached on the phone; 0 before any. */
    public int getLnkgeModuleTime() {
        return pref.getInt(KEY_LNKG_MODULE_TIME, 0);
    }

    public void setLnkgModuleTime(int time) {
        pref.edit().putInt(KEY_LNKG_MODULE_TIME, time).commit();
    }

    /** Version of the custom linkage icon pack on the phone; 0 before any. */
    public int getLnkgCustomIconVersion() {
        return pref.getInt(KEY_LNKG_ICON_VERSION, 0);
    }

    public void setLnkgCustomIconVersion(Integer version) {
        pref.edit().putInt(KEY_LNKG_ICON_VERSION, version == null ? 0 : version).commit();
    }

    public boolean getLnkgCustomIconUnZip() {
        return pref.getBoolean(KEY_LNKG_ICON_UNZIP, false);
    }

    public void setLnkgCustomIconUnZip(boolean unzipped) {
        pref.edit().putBoolean(KEY_LNKG_ICON_UNZIP, unzipped).commit();
    }

    /** The linkage account's password, kept per account name. */
    public void setLinkageUserPwd(String user, String pwd) {
        pref.edit().putString("lnkg_user_pwd_" + user, pwd).commit();
    }

    /** Per account: the minutes left of the e-mail code countdown when its page was left. */
    public int getLnkgUserBindEmailRemainTime(String user) {
        return pref.getInt("lnkg_bind_email_remain_" + user, 0);
    }

    public void setLnkgUserBindEmailRemainTime(String user, int minutes) {
        pref.edit().putInt("lnkg_bind_email_remain_" + user, minutes).commit();
    }

    /** Per account: when (ms) the page was left during the countdown; 0 for none. */
    public long getLnkgUserBindEmailTime(String user) {
        return pref.getLong("lnkg_bind_email_time_" + user, 0);
    }

    public void setLnkgUserBindEmailTime(String user, long time) {
        pref.edit().putLong("lnkg_bind_email_time_" + user, time).commit();
    }

    /** Per account: the e-mail address typed when the page was left during the countdown. */
    public String getLnkgUserBindEmailLastInput(String user) {
        return pref.getString("lnkg_bind_email_input_" + user, "");
    }

    public void setLnkgUserBindEmailLastInput(String user, String email) {
        pref.edit().putString("lnkg_bind_email_input_" + user, email).commit();
    }

    /** Per account: the e-mail address bound to it as last seen; "" for none. */
    public String getLnkgUserEmail(String user) {
        return pref.getString("lnkg_user_email_" + user, "");
    }

    public void setLnkgUserEmail(String user, String email) {
        pref.edit().putString("lnkg_user_email_" + user, email).commit();
    }
}
