package com.galmevo.airplug;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.sub.BuildConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;

import java.util.Locale;

/**
 * Base of the app's pages: the title bar, the page content under it, and the library's events,
 * which reach the page through {@link #CallbackHandler(int, int, int)} while it is in front.
 */
public class BaseActivity extends FragmentActivity {

    /** The flavour's build settings and version, reachable from every page. */
    public static class ConfigUtils {
        public static boolean is_support_show_privacy_policy = false;
        public static boolean is_huton_expo = false;
        public static boolean is_support_linkage = true;
        public static boolean is_expo = true;
        public static boolean supportFAQ = true;
        public static LanguageManager languageManager = LanguageManager.getInstance();

        public static String getLocalVersion() {
            return BuildConfig.VERSION_NAME;
        }

        public static int getVersionCode() {
            return BuildConfig.VERSION_CODE;
        }

        public static String getLanguage() {
            return Locale.getDefault().getLanguage();
        }

        /** The user's sound and vibration settings for the pages' effects. */
        public static boolean getSoundEnable() {
            return Config.getInstance().getSoundEnable();
        }

        public static boolean getViabrateEnable() {
            return Config.getInstance().getViabrateEnable();
        }

        /** Keeps the linkage account's password with the settings. */
        public static void setLinkageUserPwd(String user, String pwd) {
            Config.getInstance().setLinkageUserPwd(user, pwd);
        }
    }

    public static final String PREF_NAME = "ihome";

    protected int main_color;
    protected boolean isPhoneUser;
    protected String language;
    protected SharedPreferences ihomePref;
    protected boolean isPageVisible;
    /** A page opened for a group of devices: their handles (none for one device) and the group's title. */
    protected int[] mGroupHandles;
    protected String mGroupTitle;
    /** Covers the page's content while its device is offline (see checkStatus); null until needed. */
    protected View view_dev_offline;
    /** The latest text button added to the title bar. */
    protected TextView titleTextButton;

    private TitleFrame titleFrame;
    private boolean immerseAdjust;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main_color = getResources().getColor(R.color.main_color);
        isPhoneUser = Config.getInstance(this).getAirPlugIsPhoneUser();
        language = ConfigUtils.getLanguage();
        ihomePref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        titleFrame = new TitleFrame(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackBtnClick();
            }
        });
        // a tab page lives and ends with its host, which is the open page
        if (!isChild()) {
            ActivityManagement.getInstance().addActivity(this);
        }
        mGroupHandles = getIntent().getIntArrayExtra("group_handles");
        mGroupTitle = getIntent().getStringExtra("group_title");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagement.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPageVisible = true;
        CLibService.getInstance().addReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPageVisible = false;
        CLibService.getInstance().removeReceiver(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, titleFrame.content, false));
    }

    /** Puts the page under the title bar, then lets the page find its views in initSubView. */
    @Override
    public void setContentView(View view) {
        View root = titleFrame.setContent(view);
        root.setFitsSystemWindows(immerseAdjust);
        if (root.getParent() == null) {
            super.setContentView(root);
        }
        initSubView();
    }

    /** Called by setContentView once the page's content is in place. */
    protected void initSubView() {
    }

    /** Finds a view in the page's content, below the title bar. */
    public View subFindViewById(int id) {
        return titleFrame.content.findViewById(id);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleFrame.title.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    public void setTitleVisibility(boolean visible) {
        titleFrame.titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Keeps the content clear of the status bar; set before setContentView. */
    public void setImmerseAdjustEnable(boolean enable) {
        immerseAdjust = enable;
    }

    public TextView addTitleButton(String text, View.OnClickListener listener) {
        return titleTextButton = buttonsFrame().addTextButton(text, listener);
    }

    /** Padding around the title bar's right-hand buttons, in pixels. */
    public void setRightContainerPadding(int left, int top, int right, int bottom) {
        buttonsFrame().rightContainer.setPadding(left, top, right, bottom);
    }

    public ImageView addTitleButton(int iconRes, View.OnClickListener listener) {
        return buttonsFrame().addImageButton(iconRes, listener);
    }

    /** A tab page that hides its title bar shows its buttons in its host's bar. */
    private TitleFrame buttonsFrame() {
        // the host is the page of the window that holds this page's window
        Object host = isChild() ? getWindow().getContainer().getCallback() : null;
        return host instanceof BaseTabActivity && titleFrame.titleBar.getVisibility() != View.VISIBLE
                ? ((BaseTabActivity) host).titleFrame : titleFrame;
    }

    public ImageView addTitleImageButton(int iconRes, View.OnClickListener listener) {
        return addTitleButton(iconRes, listener);
    }

    public void setBackButtonVisibility(boolean visible) {
        titleFrame.backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Sends the app to the background, the page staying as it is. */
    public void gotoBackground() {
        moveTaskToBack(true);
    }

    private final View.OnClickListener subViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            baseViewOnClickListerCallBack(v);
        }
    };

    /** Sends the view's clicks to baseViewOnClickListerCallBack. */
    public void setSubViewOnClickListener(View view) {
        view.setOnClickListener(subViewClick);
    }

    public void setOnClickListner(View... views) {
        for (View view : views) {
            setSubViewOnClickListener(view);
        }
    }

    /** A click on a view given to setSubViewOnClickListener. */
    protected void baseViewOnClickListerCallBack(View v) {
    }

    /**
     * Shows or hides the offline cover for the device: dev is the page's device (or the gateway of
     * its sub-device), handle the device or sub-device an event is about; other handles are ignored.
     */
    protected void checkStatus(int event, int handle, DevInfo dev) {
        if (dev == null) {
            return;
        }
        Obj obj = dev.findObjByHandle(handle);
        if (handle != dev.handle && obj == null) {
            return;
        }
        boolean online = dev.is_online && (!(obj instanceof Slave) || ((Slave) obj).status == Slave.STATUS_NORMAL);
        if (view_dev_offline == null && !online) {
            TextView cover = new TextView(this);
            cover.setText(R.string.sys_dev_offline);
            cover.setGravity(Gravity.CENTER);
            cover.setTextColor(getResources().getColor(R.color.white));
            cover.setBackgroundColor(getResources().getColor(R.color.dev_offline_cover));
            cover.setClickable(true);
            titleFrame.content.addView(cover, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            view_dev_offline = cover;
        }
        if (view_dev_offline != null) {
            view_dev_offline.setVisibility(online ? View.GONE : View.VISIBLE);
        }
    }

    /** The page's whole view, title bar included: where a wait indicator is laid over it. */
    public View getBaseView() {
        return titleFrame.root;
    }

    /** Shows that the page waits; pages that have a wait indicator show theirs. */
    protected void showProgress() {
    }

    /**
     * Whether the page minds a failed login of the linkage account (a failed login, a wrong
     * password); the pages that help the user out of it (retrieving the password) answer false.
     */
    protected boolean checkLnkgUserLoginFailed() {
        return true;
    }

    protected boolean checkLnkgUserLoginPwdErr() {
        return true;
    }

    /** The title bar's back button; leaves the page. */
    protected void onBackBtnClick() {
        finish();
    }

    /** A library event for this page while it is in front: (event, handle, argument). */
    protected void CallbackHandler(int event, int handle, int arg) {
    }
}
