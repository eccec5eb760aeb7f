/*
 * Hosts other pages as tabs inside the same title frame as BaseActivity. onCreate builds the
 * frame, and setContentView puts the layout under its bar; the tab host is then read once the
 * content changes. The frame stays reachable in the package so that a tab page with a hidden title
 * bar can add its buttons to this bar instead.
 */
package com.galmevo.airplug;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.ixnezo.utils.ActivityManagement;

/**
 * Base of the pages that host other pages as tabs: a real TabActivity, in the same title frame as
 * {@link BaseActivity}.
 */
@SuppressWarnings("deprecation")
public class BaseTabActivity extends TabActivity {
    protected TabHost tabHost;
    protected int main_color;

    /**
     * Read by BaseActivity.buttonsFrame of the tab pages this page hosts.
     */
    TitleFrame titleFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main_color = getResources().getColor(R.color.main_color);
        titleFrame = new TitleFrame(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's back button closes this host page.
                finish();
            }
        });
        // Registered on every create, unlike BaseActivity, which skips child pages; onDestroy
        // removes it again.
        ActivityManagement.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagement.getInstance().removeActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, titleFrame.content, false));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(titleFrame.setContent(view));
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // TabActivity finds its TabHost in super.onContentChanged, so tabHost stays null until
        // setContentView has run.
        tabHost = getTabHost();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleFrame.title.setText(title);
    }

    public void setTitleVisibility(boolean visible) {
        titleFrame.titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
