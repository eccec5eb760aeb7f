/*
 * Per-user persistent store for the email-binding screens, kept in Config and keyed by the user
 * name from LinkageManager. It holds the countdown's stop time, the minutes left and the last
 * typed address, plus the bound email. When no user name is set, the getters return 0 or an empty
 * string and the setters do nothing. Those same values mean "nothing saved", so clearing is done
 * by writing them.
 */
package com.galmevo.linkage.user;

import android.text.TextUtils;

import com.ixnezo.utils.Config;
import com.galmevo.linkage.datas.LinkageManager;

/**
 *  Config 缓存数据
 */
public class LnkgUserInfoCache {

    /**
     * 上次倒计时剩余多少分钟
     * return int，数据不存在时，返回0
     */
    public static int getCountDownRemainTime() {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            return Config.getInstance().getLnkgUserBindEmailRemainTime(userName);
        }
        return 0;
    }

    /**
     * 上次倒计时停止的时间戳
     * return long，数据不存在时，返回0
     */
    public static long getCountDownStopTime() {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            return Config.getInstance().getLnkgUserBindEmailTime(userName);
        }
        return 0;
    }

    /**
     * 获取最后一次输入的邮箱地址
     * return String，数据不存在时，返回空
     */
    public static String getLastInputEmail() {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            return Config.getInstance().getLnkgUserBindEmailLastInput(userName);
        }
        return "";
    }

    /**
     * 获取用户名下缓存的绑定邮箱
     * return String，数据不存在时，返回空
     */
    public static String getLnkgUserEmail() {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            return Config.getInstance().getLnkgUserEmail(userName);
        }
        return "";
    }

    /**
     * 保存剩余的分钟数
     * @param minutes 传入0代表清空数据
     */
    public static void setCountDownRemainTime(int minutes) {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            Config.getInstance().setLnkgUserBindEmailRemainTime(userName,minutes);
        }
    }

    /**
     * 保存上次倒计时停止的时间戳
     * @param time 传入非0代表开始保存，传入0代表清空数据
     */
    public static void setCountDownStopTime(long time) {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            Config.getInstance().setLnkgUserBindEmailTime(userName, time);
        }
    }

    /**
     * 设置用户名下的绑定邮箱
     */
    public static void setLnkgUserEmail(String email) {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            Config.getInstance().setLnkgUserEmail(userName, email);
        }
    }
    /**
     * 设置最后一次输入的邮箱数据
     */
    public static void setLastInputEmail(String email) {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            Config.getInstance().setLnkgUserBindEmailLastInput(userName, email);
        }
    }

    /**
     * Valid only when all three countdown values are present; if any one is missing the cache
     * counts as absent, and the bind page then saves fresh values over it.
     */
    public static boolean countTimeCacheValid() {
        return getCountDownStopTime() > 0 && getCountDownRemainTime() > 0
                && !TextUtils.isEmpty(getLastInputEmail());
    }

    /**
     * An empty or missing email counts as not bound, which setLnkgUserEmail("") produces after an
     * unbind or an unbound reply.
     */
    public static boolean emailCacheValid() {
        return !TextUtils.isEmpty(getLnkgUserEmail());
    }

}
