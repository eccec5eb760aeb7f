package com.ixnezo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmevo.airplug.PrivacyPolicyActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.WebPageActivity;
import com.galmevo.common.showinfo.ShowInfoActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.user.LnkgUserLoginActivity;
import com.galmevo.linkagecustom.uis.CustomLinkageEditActivity;
import com.galmevo.rf.heating.HeatingValveControlActivity;
import com.galmevo.rf.induction.InductionTabActivity;
import com.galmevo.rf.jiade.jd4in1.Jd4in1TabActivity;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.view.CustomSlidDialog;

/** Opens the app's pages. */
public class UIHelper {

    /** Starts the page with the extras given (none when null). */
    public static void showPage(Activity activity, Class<?> page, Bundle extras) {
        showPage(activity, page.getName(), extras);
    }

    /** Starts the page of this class name with the extras given (none when null). */
    public static void showPage(Activity activity, String className, Bundle extras) {
        Intent intent = new Intent().setClassName(activity, className);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    /**
     * The linkage page of the logged-in linkage account; logged out, the account's login page.
     */
    public static void gotoLinkagePage(Activity activity) {
        LinkageManager lm = LinkageManager.getInstance();
        if (lm.isUserInfoReady(lm.getUserName())) {
            showPage(activity, LinkageTabActivity.class, new Bundle());
        } else if (lm.getUserName() == null) {
            showPage(activity, LnkgUserLoginActivity.class, null);
        }
    }

    /** The custom linkage rule editor (extras: action 1 new, 2 edit with rule_id; is_click_add). */
    public static void gotoCustomLnkgActivity(Activity activity, Bundle extras) {
        showPage(activity, CustomLinkageEditActivity.class, extras);
    }

    public static void showPrivacyPolicyPage(Activity activity) {
        showPage(activity, PrivacyPolicyActivity.class, null);
    }

    public static void showHeatingControlPage(Activity activity, Bundle extras) {
        showPage(activity, HeatingValveControlActivity.class, extras);
    }

    public static void showInductionControlPage(Activity activity, Bundle extras) {
        showPage(activity, InductionTabActivity.class, extras);
    }

    public static void showJd4in1Page(Activity activity, Bundle extras) {
        showPage(activity, Jd4in1TabActivity.class, extras);
    }

    /** The device info page of a device or sub-device. */
    public static void showCommDevInfoActivity(Activity activity, int handle) {
        Bundle extras = new Bundle();
        extras.putInt("handle", handle);
        showPage(activity, ShowInfoActivity.class, extras);
    }

    public static void showWebViewPage(Activity activity, String url, String title) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("title", title);
        showPage(activity, WebPageActivity.class, extras);
    }

    /** The push alarm settings of a vase gateway (its name for now). */
    public static void showVaseGwAlarmDialog(Activity activity, int handle) {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);
        dialog.setTitle(activity.getString(R.string.gw_vase_alarm_setting));
        dialog.setMsg(WuDev.getWuDevName(handle, false));
        dialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
