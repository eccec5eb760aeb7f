/*
 * Lets the signed-in user bind or change an email. A code is requested for the typed address, the
 * six-digit code is then checked, and native result codes arriving in CallbackHandler drive the
 * UI. A countdown in one-minute steps, run by mCountRunnable on mHandler, keeps the get-code link
 * disabled. If the page is left mid-countdown, onDestroy stores the stop time, the minutes left
 * and the typed address through LnkgUserInfoCache, and checkLastCountDownFinish resumes from them
 * on the next open. The same handler also carries a 30-second timeout for the verify step, armed
 * and cancelled together with the loading dialog. On success the countdown cache is cleared, the
 * bound email is stored and the bind-info page is restarted with a success flag.
 */
package com.galmevo.linkage.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.rf.hutlon.view.LoadingDialog;

/**
 * 绑定邮箱活动页面
 */
public class LnkgUserBindEmailActivity extends BaseActivity {
    /* 绑定邮箱/手机号 */
    public static final byte TYPE_EMAIL = 0;
    public static final byte TYPE_PHONE = 1;
    /* 获取验证码的语言类型 */
    public static final byte LANG_ZH = 0;
    public static final byte LANG_EN = 1;
    /* 第一次获取验证码最大的倒计时 */
    private static final int GET_VERI_CODE_MAX_MINS = 5;
    /* 每隔一分钟减去一分钟 */
    private static final long GET_VERI_CODE_COUNT_INTERVAL = 1 * 60 * 1000;

    /**
     * How long, in ms, the send-code tips stay on screen (4 s).
     */
    private static final int TIPS_DURATION = 4 * 1000;
    /* 超时时间 */
    private static final int TIMEOUT_DELAY = 30 * 1000;
    /**
     * The only value sent to mHandler as a real message; the countdown uses posted Runnables,
     * which a Handler runs directly and never passes to handleMessage.
     */
    private static final int MSG_TIMEOUT = 1;

    private ClearableLinedEditText mEtEmail;
    private EditText mEtVeriCode;
    private TextView mTvGetVeriCode;
    private Button mBtnBind;

    /* 倒计时剩余的分钟数 */
    private int mRemainMins = 0;
    /* 倒计时是否已经结束过一次，再次发送时显示不同的提示 */
    private boolean isFailedFirstTime = false;
    private LoadingDialog mLoadingDialog = null;

    /**
     * The address the code was requested for, or the one restored from the cache; on success this
     * value, not the current field text, is stored as the bound email.
     */
    private String mEmail;

    /**
     * Set from the "isChange" extra; it only selects the page title.
     */
    private boolean isChangeEmail = false;
    /**
     * Set once the bind succeeds, so onDestroy skips saving countdown state.
     */
    private boolean bindSuccess = false;

    /**
     * Every message reaching handleMessage is treated as the verify timeout: it re-enables Bind,
     * closes the loading dialog and shows a failure alert. Nothing is done if getActivity returns
     * null.
     */
    @SuppressLint("HandlerLeak")
    private static class CountDownHandler extends WeakReferHandler {

        public CountDownHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LnkgUserBindEmailActivity theActivity = (LnkgUserBindEmailActivity) getActivity();
            if (null != theActivity) {
                theActivity.mBtnBind.setEnabled(true);
                theActivity.dismissLoadingPop();
                theActivity.handleError(theActivity.getString(R.string.common_fail));
            }
        }

    }

    /**
     * Shared by the countdown posts and the timeout message; stopTimer and dismissLoadingPop each
     * remove only their own kind of entry.
     */
    private CountDownHandler mHandler = new CountDownHandler(this);

    /**
     * Each run shows the current minutes, then decrements and reposts itself after one minute.
     * Starting at 5, it shows 5, 4, 3, 2, 1 at one-minute steps; the sixth run sees 0, marks
     * isFailedFirstTime, stops and re-enables the link, five minutes after the start.
     */
    private Runnable mCountRunnable = new Runnable() {

        @Override
        public void run() {
            if (mRemainMins <= 0) {
                isFailedFirstTime = true;
                stopTimer();
                updateCountText(0);
            } else {
                updateCountText(mRemainMins);
                mRemainMins--;
                mHandler.postDelayed(this, GET_VERI_CODE_COUNT_INTERVAL);
            }
        }
    };

    @Override
    protected void initSubView() {
        super.initSubView();
        // Depends on isChangeEmail, which onCreate reads before setContentView.
        if (isChangeEmail) {
            setTitle(getString(R.string.linkage_bind_email_change_title));
        } else {
            setTitle(getString(R.string.linkage_bind_email));
        }
        mEtEmail = (ClearableLinedEditText) findViewById(R.id.et_lnkg_bind_email_address);
        mEtVeriCode = (EditText) findViewById(R.id.et_lnkg_bind_email_ver_code);
        mTvGetVeriCode = (TextView) findViewById(R.id.tv_lnkg_bind_email_get_ver_code);
        mBtnBind = (Button) findViewById(R.id.btn_lnkg_bind_email_bind);

        mEtEmail.setMaxLength(64);
        mEtEmail.setAlwaysShowLenAndClear(false);
        mEtEmail.setHint(getString(R.string.linkage_retrieve_pwd_mail_hint));
        mEtEmail.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        AppStyleManager.setBtnClickSelectorStyle(this, mBtnBind);

        setSubViewOnClickListener(mTvGetVeriCode);
        setSubViewOnClickListener(mBtnBind);

        // Called last, so the Bind button starts disabled once the views are found.
        setButtonEnableListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Read before setContentView because initSubView chooses the title from it.
        isChangeEmail = intent.getBooleanExtra("isChange", false);
        setContentView(R.layout.activity_lnkg_user_bind_email);
        // Writes into mEtEmail, so the views must already be bound when this runs.
        checkLastCountDownFinish();
    }

    private void checkLastCountDownFinish() {
        int lastCountRemainTime = LnkgUserInfoCache.getCountDownRemainTime();
        long lastCountStopTime = LnkgUserInfoCache.getCountDownStopTime();
        // Whole minutes since the saved stop time: the elapsed ms are floored to seconds, then
        // integer-divided by 60, so 150,000 ms gives 2. With nothing saved the stop time is 0, the
        // elapsed span is huge, and the else branch clears the cache.
        int wasteMins = (int) Math.floor((System.currentTimeMillis() - lastCountStopTime) / 1000.0f) / 60;
        // For example, 5 minutes were left and 2 have passed, so the countdown resumes at 3.
        if (lastCountRemainTime - wasteMins > 0) {
            // 上次的倒计时还没结束，先取上次的输入框内容，再继续倒计时
            String lastEmail = LnkgUserInfoCache.getLastInputEmail();
            if (!TextUtils.isEmpty(lastEmail)) {
                mEtEmail.getEditText().setText(lastEmail);
                mEmail = lastEmail;
            }
            startTimer(lastCountRemainTime - wasteMins);
        } else {
            clearLocalCountCache();
        }
    }

    private void onClickGetVeriCode() {
        // Kept in mEmail because the success case stores this address instead of re-reading the
        // field.
        mEmail = mEtEmail.getEditText().getText().toString().trim();
        if (!MyUtils.isEmailValid(mEmail)) {
            AlertToast.showShortAlert(this, getString(R.string.linkage_bind_email_invalid_email));
            return;
        }

        byte bind_type = TYPE_EMAIL;
        // The code message is in Chinese if the app's current language is Chinese, otherwise in
        // English.
        byte lang_type = LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH) ? LANG_ZH : LANG_EN;
        String app_name = getString(R.string.app_name);
        // A non-zero return means the request was not sent; the server's answer arrives later
        // through CallbackHandler.
        int result = CLib.ClLaVerifyCodeQuery(bind_type, lang_type, app_name, mEmail);
        if (result != 0) {
            AlertToast.showShortAlert(this, getString(R.string.common_fail));
            return;
        }
        // The countdown starts as soon as the request is accepted; cases 2176 to 2178 stop it
        // again.
        startTimer(GET_VERI_CODE_MAX_MINS);
    }

    private void onClickBind() {
        String code = mEtVeriCode.getText().toString().trim();
        // The pattern allows exactly six ASCII digits, so Integer.valueOf below cannot throw.
        if (!code.matches("[0-9]{6}")) {
            AlertToast.showShortAlert(this, getString(R.string.linkage_bind_email_invalid_code));
            return;
        }

        int verCode = Integer.valueOf(code);
        int result = CLib.ClLaVerifyCodeVerify(verCode);
        if (result != 0) {
            AlertToast.showShortAlert(this, getString(R.string.common_fail));
            return;
        }
        // Showing the dialog also arms the 30-second timeout. Bind stays disabled until 2180, 2181
        // or the timeout re-enables it, while 2179 leaves the page.
        showLoadingPop();
        mBtnBind.setEnabled(false);
    }

    @Override
    protected void CallbackHandler(int cmd, int handle, int arg) {
        super.CallbackHandler(cmd, handle, arg);
        switch (cmd) {
            // 验证码请求成功
            case 2175:
                String failedTips = getString(R.string.linkage_bind_email_send_email_again);
                String successTips = getString(R.string.linkage_bind_email_send_email);
                // The "send again" wording is used once a countdown has run out at least once.
                String tips = isFailedFirstTime ? failedTips : successTips;
                AlertToast.showCenterTips(this, tips, TIPS_DURATION);
                break;
            // 验证码请求失败
            case 2176:
                // All three request failures end the countdown and, through updateCountText(0),
                // clear the saved state and re-enable the get-code link.
                stopTimer();
                updateCountText(0);
                handleError(getString(R.string.common_fail));
                break;
            // 相同邮件
            case 2177:
                stopTimer();
                updateCountText(0);
                handleError(getString(R.string.linkage_bind_email_same_email));
                break;
            // 该邮箱已被其它用户绑定
            case 2178:
                stopTimer();
                updateCountText(0);
                handleError(getString(R.string.linkage_bind_email_binded));
                break;
            // 验证成功
            case 2179:
                dismissLoadingPop();
                // Keeps onDestroy from saving countdown state for a page that is finishing.
                bindSuccess = true;
                LnkgUserInfoCache.setLnkgUserEmail(mEmail);
                clearLocalCountCache();
                // The old info page is closed and a fresh one is started with the success flag, so
                // it shows the tip and re-queries the binding.
                ActivityManagement.getInstance().finishActivity(LnkgUserBindInfoActivity.class);

                Intent intent = new Intent(this, LnkgUserBindInfoActivity.class);
                intent.putExtra("isBindEmailAndSuccess",true);
                startActivity(intent);
                finish();
                break;
            // 验证码错误
            case 2180:
                dismissLoadingPop();
                mBtnBind.setEnabled(true);
                handleError(getString(R.string.linkage_bind_email_ver_code_invalid));
                break;
            // 验证码过期
            case 2181:
                dismissLoadingPop();
                mBtnBind.setEnabled(true);
                handleError(getString(R.string.linkage_bind_email_ver_code_overdue));
                break;
        }
    }

    private void handleError(String tips) {
        AlertToast.showAlert(this, tips);
    }

    /**
     * Zero times and an empty address are the cache's "nothing saved" values, which
     * checkLastCountDownFinish and countTimeCacheValid treat as absent.
     */
    private void clearLocalCountCache() {
        LnkgUserInfoCache.setCountDownStopTime(0);
        LnkgUserInfoCache.setCountDownRemainTime(0);
        LnkgUserInfoCache.setLastInputEmail("");
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.tv_lnkg_bind_email_get_ver_code) {
            onClickGetVeriCode();
        } else if (v.getId() == R.id.btn_lnkg_bind_email_bind) {
            onClickBind();
        }
    }

    /**
     * Posts rather than runs the Runnable, so the first tick comes on a later pass of the message
     * loop and shows the full minute count.
     */
    private void startTimer(int minutes) {
        mRemainMins = minutes;
        mHandler.post(mCountRunnable);
    }

    /**
     * Zeroing mRemainMins also keeps onDestroy from saving state for a stopped countdown.
     */
    private void stopTimer() {
        mRemainMins = 0;
        mHandler.removeCallbacks(mCountRunnable, null);
    }

    private void updateCountText(int minutes) {
        // Zero means the countdown is over: the state is reset, the saved cache is cleared and the
        // link becomes an enabled "get again" action.
        if (minutes <= 0) {
            mRemainMins = 0;
            clearLocalCountCache();
            mTvGetVeriCode.setEnabled(true);
            mTvGetVeriCode.setText(R.string.linkage_bind_email_get_code_again);
            mTvGetVeriCode.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            String str = String.format(getString(R.string.linkage_bind_email_count_format), minutes);
            mTvGetVeriCode.setText(str);
            mTvGetVeriCode.setTextColor(getResources().getColor(R.color.black_60));
            // While the countdown runs, the link is disabled so a second request cannot be sent.
            mTvGetVeriCode.setEnabled(false);
        }
    }

    private void showLoadingPop() {
        // The dialog instance is created once and then reused.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.getInstance(this);
        }
        mLoadingDialog.show(getBaseView(), "");
        // Each show arms a timeout; dismissLoadingPop removes every pending one.
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DELAY);
    }

    private void dismissLoadingPop() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mHandler.removeMessages(MSG_TIMEOUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 未绑定成功且仍在倒计时阶段时退出页面，需要缓存倒计时信息
        if (!bindSuccess) {
            // State is saved only while the countdown is still running and no valid cache exists.
            // After a resumed countdown the first stop time and minute count are kept, so the next
            // open still measures from them.
            if (mRemainMins > 0 && !LnkgUserInfoCache.countTimeCacheValid()) {
                LnkgUserInfoCache.setCountDownStopTime(System.currentTimeMillis());
                LnkgUserInfoCache.setCountDownRemainTime(mRemainMins);
                LnkgUserInfoCache.setLastInputEmail(mEtEmail.getEditText().getText().toString());
            }
        }
        // Both run on every exit, so no countdown post or timeout message reaches a destroyed
        // page.
        stopTimer();
        dismissLoadingPop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press while loading only closes the dialog and cancels the timeout; the page
        // stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                dismissLoadingPop();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The tags tag_id1 and tag_id2 on the Bind button hold whether the email field and the code
     * field are non-empty. Each listener enables Bind only if its own field is non-empty and the
     * other flag is true. The tags are set to false first so the boolean casts in the listeners
     * never meet null.
     */
    private void setButtonEnableListener() {
        mBtnBind.setTag(R.string.tag_id1, false);
        mBtnBind.setTag(R.string.tag_id2, false);
        mBtnBind.setEnabled(false);

        TextInputWatcher.TextListener emailListener = new TextInputWatcher.TextListener() {

            @Override
            public void txtChangeListener(boolean isEmpty) {
                mBtnBind.setEnabled(!isEmpty && (boolean) mBtnBind.getTag(R.string.tag_id2));
                mBtnBind.setTag(R.string.tag_id1, !isEmpty);
            }
        };

        TextInputWatcher.TextListener codeListener = new TextInputWatcher.TextListener() {

            @Override
            public void txtChangeListener(boolean isEmpty) {
                mBtnBind.setEnabled(!isEmpty && (boolean) mBtnBind.getTag(R.string.tag_id1));
                mBtnBind.setTag(R.string.tag_id2, !isEmpty);
            }
        };

        mEtEmail.getEditText().addTextChangedListener(
                new TextInputWatcher(mEtEmail.getEditText()).setTextInputListener(emailListener));
        mEtVeriCode.addTextChangedListener(new TextInputWatcher(mEtVeriCode).setTextInputListener(codeListener));
    }

}
