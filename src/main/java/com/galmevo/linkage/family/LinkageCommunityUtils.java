package com.galmevo.linkage.family;

import android.content.Context;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.view.AlertToast;

/** What the linkage account may do in its homes. */
public class LinkageCommunityUtils {
    /** Member level of a home's super user, its owner. */
    public static final byte LEVEL_SUPER = 0;

    /** Whether the logged-in linkage user is the super user of the active home. */
    public static boolean isSuperInCurCommunity() {
        LinkageManager manager = LinkageManager.getInstance();
        LinkageCommunityMemberExport me = manager.getMemberInfoOfMe(manager.getCurrentCommunityId());
        return me != null && me.level == LEVEL_SUPER;
    }

    /**
     * Shows the message of a linkage error code (LinkageManager.LA_*) and returns it; "" for a
     * code without a message of its own, which the caller then reports in its own words.
     */
    public static String showLinkageErrMsg(Context context, int errNo) {
        int res;
        switch (errNo) {
            case LinkageManager.LA_PHONE_ACOUNT_EXIST:
            case LinkageManager.LA_PHONE_CREATE_FAILED_EXIST:
                res = R.string.linkage_err_account_exist;
                break;
            case LinkageManager.LA_PHONE_NOT_EXIST:
                res = R.string.linkage_err_account_not_exist;
                break;
            case LinkageManager.LA_PHONE_LOGIN_PASSWD_ERR:
                res = R.string.linkage_err_password;
                break;
            case LinkageManager.LA_NET_TIMEOUT:
                res = R.string.linkage_err_net_timeout;
                break;
            default:
                return "";
        }
        String msg = context.getString(res);
        AlertToast.showAlert(context, msg);
        return msg;
    }
}
