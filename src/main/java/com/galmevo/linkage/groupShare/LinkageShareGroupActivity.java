package com.galmevo.linkage.groupShare;

import android.os.Bundle;
import android.view.View;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/** Sharing the linkage home: the page opens with its caller's extras; its content is to come. */
public class LinkageShareGroupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
        setTitle(R.string.linkage_share_title);
    }
}
