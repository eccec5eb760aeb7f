package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.guidenew.NewGuideMainActivity;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the home's devices by name, then the app's pages that nothing else opens. A tap
 * opens the row's page.
 */
public class SplashActivity extends BaseActivity {
    private ListView listView;
    private final List<Row> rows = new ArrayList<>();
    private ArrayAdapter<Row> adapter;

    /** One row of the start list: a device, or a page. */
    static class Row {
        final String text;
        final Class<?> page;
        final Object device;

        Row(String text, Class<?> page, Object device) {
            this.text = text;
            this.page = page;
            this.device = device;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        setTitle(R.string.app_name);
        findViewById(R.id.base_title_back).setVisibility(View.GONE);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        adapter = new ArrayAdapter<Row>(this, R.layout.list_item_splash, R.id.txt_splash_row, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Row row = getItem(position);
                ((TextView) view.findViewById(R.id.txt_splash_row)).setTypeface(null,
                        row.device != null ? android.graphics.Typeface.NORMAL : android.graphics.Typeface.BOLD);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Row row = rows.get(position);
                if (row.page != null) {
                    UIHelper.showPage(SplashActivity.this, row.page, null);
                }
            }
        });
        refreshRows();
    }

    private void refreshRows() {
        rows.clear();
        for (DevInfo dev : UserManager.sharedUserManager().getAllMasterDevInfo()) {
            rows.add(new Row(dev.name, null, dev));
            if (dev.objs != null) {
                for (Obj obj : dev.objs) {
                    if (obj instanceof Slave) {
                        rows.add(new Row(((Slave) obj).getObjName(), null, obj));
                    }
                }
            }
        }
        rows.add(new Row(getString(R.string.sys_settings_about), AppAboutActivity.class, null));
        rows.add(new Row(getString(R.string.guide_title), NewGuideMainActivity.class, null));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void CallbackHandler(int event, int handle, int arg) {
        super.CallbackHandler(event, handle, arg);
        refreshRows();
    }
}
