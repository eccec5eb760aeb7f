package com.galmevo.airplug;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.sub.BuildConfig;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;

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

        public static String getLocalVersion() {
            return BuildConfig.VERSION_NAME;
        }

        public static int getVersionCode() {
            return BuildConfig.VERSION_CODE;
        }

        public static String getLanguage() {
            return Locale.getDefault().getLanguage();
        }
    }

    public static final String PREF_NAME = "ihome";

    protected int main_color;
    protected boolean isPhoneUser;
    protected String language;
    protected SharedPreferences ihomePref;
    protected boolean isPageVisible;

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
        ActivityManagement.getInstance().addActivity(this);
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
        return titleFrame.addTextButton(text, listener);
    }

    public ImageView addTitleButton(int iconRes, View.OnClickListener listener) {
        return titleFrame.addImageButton(iconRes, listener);
    }

    /** The title bar's back button; leaves the page. */
    protected void onBackBtnClick() {
        finish();
    }

    /** A library event for this page while it is in front: (event, handle, argument). */
    protected void CallbackHandler(int event, int handle, int arg) {
    }
}
