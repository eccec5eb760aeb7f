/*
 * Runs the widget's network side: it asks a home server over HTTPS for the rule list
 * ("querylinkage") or runs one rule ("execlinkage"). onStartCommand reads a "command" rule id,
 * where 0 means query. The HTTP callbacks wrap each response in a Bundle and post it to one of two
 * Handlers, and that choice tells getResult whether the reply was for a query or a run. A parsed
 * list becomes a FastRuleListBean that is broadcast to FastRulesWidgets. mConfig, cur_userId,
 * cur_homeid, rule_id and isFirstCommand carry state between these calls.
 */
package com.ixnezo.utils.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.WidgetConfig;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.common.https.CallBack;
import com.galmevo.common.https.CommHttpHelper;
import com.galmevo.common.https.ICallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetService extends Service {
    public static final String JSONRESULT = "result";
    public static final String SHORTCAT_RESPONSE = "short_cat_response";
    public static final String JSONLINKAGE = "linkage";
    public static final String JSONRULEID = "rule_id";
    public static final String JSONRULENAME = "name";
    public static final String JSONINDEX = "index";
    /**
     * Holds the server domain and key used in every request; it is set in onCreate and refreshed
     * by isChanged.
     */
    WidgetConfig mConfig;
    int cur_userId = 0;
    int cur_homeid = 0;
    /**
     * A rule id tapped before the first list arrived; it runs after that list is parsed and is
     * then reset to 0.
     */
    int rule_id;
    /**
     * Stays true until the first linkage list has been parsed.
     */
    boolean isFirstCommand;

    private static final int REQUEST_RETURN = 0;

    /**
     * When "result" is absent, getResult reads the Bundle default 0 and tries to parse.
     * Unparseable text yields -1, which matches no case and is ignored; for example, {"result":2}
     * yields 2.
     */
    private Bundle buildBundle(String response) {
        Bundle bundle = new Bundle();
        try {
            JSONObject jObj = new JSONObject(response);
            if (jObj != null) {
                if (jObj.has(JSONRESULT)) {
                    bundle.putInt(JSONRESULT, jObj.getInt(JSONRESULT));
                }
            }
            bundle.putString(SHORTCAT_RESPONSE, response);
        } catch (JSONException e) {
            e.printStackTrace();
            bundle.putInt(JSONRESULT, -1);
        }
        return bundle;
    }

    /**
     * These Handlers are built during service construction on the main thread, so getResult, its
     * toasts and its broadcasts run there.
     */
    private Handler queryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_RETURN:
                    getResult(msg.getData(), true);
                    break;
            }
            return true;
        }
    });

    /**
     * This handler passes isQuery false, so only a rule-run reply can trigger the jump to the app
     * for result 2.
     */
    private Handler execHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_RETURN:
                    getResult(msg.getData(), false);
                    break;
            }
            return true;
        }
    });


    /**
     * 拆解信息
     *
     * @param json
     */
    private void exproleRule(String json) {
        // Fills a six-slot bean from the "linkage" array. An entry with index 1..6 goes to that
        // slot; otherwise it goes to its array position, if that is one of the six. A later entry
        // for the same slot replaces an earlier one. An entry with rule_id 0 stays invalid.
        if (!TextUtils.isEmpty(json)) {
            FastRuleListBean mRules = new FastRuleListBean();
            try {
                JSONObject jObj = new JSONObject(json);
                if (jObj.has(JSONLINKAGE)) {
                    String linkageText = jObj.getString(JSONLINKAGE);
                    JSONArray jArray = new JSONArray(linkageText);
                    // The array always has six slots, so the widget's length check passes whenever
                    // "linkage" exists. Slots no entry fills stay null and are drawn disabled.
                    mRules.mFastRules = new FastRules[6];
                    for (int i = 0; i < jArray.length(); i++) {
                        FastRules rule = new FastRules();
                        JSONObject ruleJson = jArray.getJSONObject(i);

                        if (ruleJson.has(JSONRULENAME)) {
                            rule.rule_name = ruleJson.getString(JSONRULENAME);
                        }
                        if (ruleJson.has(JSONRULEID)) {
                            rule.rule_id = ruleJson.getInt(JSONRULEID);
                        }
                        if (rule.rule_id != 0) {
                            rule.isVaild = true;
                        }
                        int index = 0;
                        if (ruleJson.has(JSONINDEX)) {
                            index = ruleJson.getInt(JSONINDEX);
                        }
                        // For example, the eighth entry with index 2 lands in slot 1, while the
                        // eighth entry without a usable index is dropped.
                        if (index > 0 && index <= 6) {
                            mRules.mFastRules[index - 1] = rule;
                        } else if (i < 6) {
                            mRules.mFastRules[i] = rule;
                        }
                    }

                    // A tap held while the first list was pending is run now, through the exec
                    // callback.
                    if (isFirstCommand && rule_id != 0) {
                        queryRules(getBaseContext(), false, rule_id);
                    }
                    isFirstCommand = false;
                    rule_id = 0;
                    Intent intent = new Intent();
                    intent.setAction(FastRulesWidgets.WIDGETUPDATE);
                    intent.setPackage(getBaseContext().getPackageName());
                    if (mRules != null) {
                        intent.putExtra("name", mRules);
                    }
                    sendBroadcast(intent);
                } else {
                    // A reply without "linkage", such as the reply to a rule run, is shown as a
                    // success toast.
                    AlertToast.showAlertCenter(getBaseContext(), getString(R.string.quick_btn_execute_success));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理请求结果：0 解析规则，1 更新小部件信息，2 执行时跳转到应用
     */
    private void getResult(Bundle bundle, boolean isQuery) {
        // 0 parses the rule list, 1 calls CLib.ClUpdateWidgetInfo and sends no widget broadcast,
        // and 2 on a rule run opens the app; other values are ignored.
        switch (bundle.getInt(JSONRESULT)) {
            case 0:
                exproleRule(bundle.getString(SHORTCAT_RESPONSE));
                break;
            case 1:
                CLib.ClUpdateWidgetInfo();
                break;
            case 2:
                if (!isQuery) {
                    AlertToast.showAlertCenter(getBaseContext(), getString(R.string.linkage_widget_jump_to_app));

                    // The splash screen opens 2000 ms after the toast appears.
                    execHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // jump to APP
                            Intent intent = new Intent(CLibApplication.getAppContext(), SplashActivity.class);
                            // Starting an activity from a Service context needs
                            // FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }, 2000);
                }
                break;
        }
    }

    /**
     * Only onSuccess is overridden: the response text goes through buildBundle to the query
     * handler.
     */
    private ICallBack<String> callQueryBack = new CallBack<String>() {
        @Override
        public void onSuccess(String message) {
            Message msg = Message.obtain();
            msg.setData(buildBundle(message));
            queryHandler.sendMessage(msg);
        }
    };
    private ICallBack<String> callExecBack = new CallBack<String>() {
        @Override
        public void onSuccess(String message) {
            Message msg = Message.obtain();
            msg.setData(buildBundle(message));
            execHandler.sendMessage(msg);
        }
    };

    /**
     * Compares the stored domain, key, home and user with Config, and reloads all four when any of
     * them differs.
     */
    private boolean isChanged() {
        boolean changed = false;
        if (mConfig == null || !mConfig.key.equals(Config.getInstance().getWidgetKey())
                || !mConfig.doname.equals(Config.getInstance().getWdigetDoname()) || cur_homeid != Config.getInstance().getCurLinkageCommunityId() || cur_userId != Config.getInstance().getAppUserId()) {
            changed = true;
            mConfig = new WidgetConfig();
            mConfig.key = Config.getInstance().getWidgetKey();
            mConfig.doname = Config.getInstance().getWdigetDoname();
            cur_userId = Config.getInstance().getAppUserId();
            cur_homeid = Config.getInstance(getBaseContext()).getCurLinkageCommunityId();
        }
        return changed;
    }

    private void queryRules(Context context, boolean isQuery, int id) {
        // Without a domain and key no request is sent, so a tap or refresh has no effect.
        if (TextUtils.isEmpty(mConfig.doname) || TextUtils.isEmpty(mConfig.key)) {
            return;
        }

        String url = "https://" + mConfig.doname + "/cgi-bin/homequery";
        Map<String, String> params = new HashMap<String, String>();
        if (isQuery) {
            params.put("mode", "querylinkage");
        } else {
            params.put("mode", "execlinkage");
            params.put("rule_id", String.valueOf(id));
        }
        params.put("user_id", String.valueOf(cur_userId));
        params.put("home_id", String.valueOf(cur_homeid));
        params.put("key", mConfig.key);
        params.put("cur_url", mConfig.doname);
        // The callback chosen here decides which Handler receives the reply and so the isQuery
        // value that getResult sees.
        CommHttpHelper.getInstance().get(url, params, isQuery ? callQueryBack : callExecBack);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service is used only through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // Seeds the config before the first onStartCommand, which logs and then requests with
        // these values.
        mConfig = new WidgetConfig();
        mConfig.key = Config.getInstance().getWidgetKey();
        mConfig.doname = Config.getInstance().getWdigetDoname();
        cur_userId = Config.getInstance().getAppUserId();
        cur_homeid = Config.getInstance(getBaseContext()).getCurLinkageCommunityId();
        isFirstCommand = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the framework passes when it restarts the service, sends no
        // request.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Log.Activity.d("xxxddd linkage widget.doname = " + mConfig.doname + "  home_id=" + cur_homeid + "  cur_userId=" + cur_userId);
        int rule_id = intent.getIntExtra("command", 0);
        // Commands are ignored unless FastRulesWidgets.onEnabled has set the widget flag in
        // Config.
        if (Config.getInstance().getWidgetEnable()) {
            Log.Activity.e("xxxddd linkage WidgetService rule_id=" + rule_id);
            // Picks up a changed user, home or server before this request is built.
            isChanged();
            if (rule_id != 0) {
                // Before the first list is parsed, only the most recent rule id is kept; an
                // earlier tap is overwritten. The list is asked for, and runs the kept rule when it
                // arrives.
                if (!isFirstCommand) {
                    queryRules(getBaseContext(), false, rule_id);
                } else {
                    this.rule_id = rule_id;
                    queryRules(getBaseContext(), true, 0);
                }
            } else {
                // Command 0, from the refresh button or a start without extras, queries the list.
                queryRules(getBaseContext(), true, 0);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
