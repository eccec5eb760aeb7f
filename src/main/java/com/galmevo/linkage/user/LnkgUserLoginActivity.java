/*
 * Shows a login form for a linkage user and drives the login through the LinkageManager singleton.
 * The login button stays disabled until both fields hold text. A tap either rejects a repeat login
 * of a current user with no reported problem, or starts userLogin and shows a waiting dialog.
 * Results arrive through CallbackHandler: a failure ends the wait with an error, while the success
 * ids move on to LinkageTabActivity once user info is ready. A 65-second TimeOutHandler message,
 * posted by showLoginPop and removed by dismissLoginPop, logs the user out if no result comes, and
 * pressing back during the wait does the same at once.
 */
package com.galmevo.linkage.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.rf.hutlon.view.LoadingDialog;

/**
 * 登录联动用户
 *
 */
public class LnkgUserLoginActivity extends BaseActivity
{
    /**
     * Message id for the login timeout; showLoginPop posts it and dismissLoginPop removes it.
     */
    private static final int MSG_LOG_IN = 0;
    /**
     * Milliseconds, so 65000 waits 65 seconds before the attempt is abandoned.
     */
    private static final int LOGIN_TIMEOUT_DELAY = 65000;

    /**
     * Read from the launching intent; when true every other activity is finished in onCreate,
     * leaving only this login page.
     */
    private boolean isKickedReloginFail = false;
    /**
     * Set by the failure callback and cleared after a new userLogin call is accepted. While true,
     * the repeat-login check lets the same name retry, and gotoLinkageTab refuses to navigate.
     */
    private boolean isLoginErr = false;
    /**
     * Guards gotoLinkageTab so that several success callbacks open the tab page only once.
     */
    private boolean alreadyGoLinkageTab = false;
    /**
     * When true, the typed password is stored through ConfigUtils before each login attempt.
     */
    private boolean isSupportSavePwd = true;

    /**
     * Name of the last login attempt; the timeout handler and the back key use it to log that user
     * out.
     */
    private String mUserName;

    private LoadingDialog mLoadingDialog = null;
    private TimeOutHandler mTimeOutHandler = new TimeOutHandler(LnkgUserLoginActivity.this);

    private ClearableLinedEditText mEtName;
    private ClearableLinedEditText mEtPasswd;
    private Button mBtnLogin;
    private TextView mTvRetrievePwd;
    private TextView mTvRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lnkg_user_login);
        isKickedReloginFail = getIntent().getBooleanExtra("IsKickedReloginFail", false);
        if (isKickedReloginFail) {
            ActivityManagement.getInstance().finishOtherActivity(this);
        }
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        setTitle(getString(R.string.linkage_user_login));
        mEtName         = (ClearableLinedEditText)findViewById(R.id.et_lnkg_login_user_name);
        mEtPasswd       = (ClearableLinedEditText)findViewById(R.id.et_lnkg_login_passwd);
        mBtnLogin       = (Button)findViewById(R.id.btn_lnkg_login_login);
        mTvRetrievePwd  = (TextView)findViewById(R.id.tv_lnkg_login_retrieve_pwd);
        mTvRegister     = (TextView)findViewById(R.id.tv_lnkg_login_register);

        mEtName.setAlwaysShowLenAndClear(false);
        mEtPasswd.setAlwaysShowLenAndClear(false);
        // Masks the characters typed into the password field.
        mEtPasswd.getEditText().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        AppStyleManager.setBtnClickSelectorStyle(this, mBtnLogin);
        setSubViewOnClickListener(mBtnLogin);
        setSubViewOnClickListener(mTvRetrievePwd);
        setSubViewOnClickListener(mTvRegister);

        // Must run after the views are found, since it reads mBtnLogin and both edit texts.
        setButtonEnableListener();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_lnkg_login_login) {
            handleLogin();
        }
        else if (v.getId() == R.id.tv_lnkg_login_retrieve_pwd) {
            handleRetrievePwd();
        }
        else if (v.getId() == R.id.tv_lnkg_login_register) {
            handleRegister();
        }
    }

    private void handleLogin() {
        // Both fields are trimmed, so leading or trailing spaces never reach userLogin.
        mUserName = mEtName.getEditText().getText().toString().trim();
        String password = mEtPasswd.getEditText().getText().toString().trim();
        String lastUserName = LinkageManager.getInstance().getUserName();
        // 同一用户且状态正常时不重复登录
        if (lastUserName != null && mUserName.equals(lastUserName)
                && LinkageManager.getInstance().isUserLoginFailed()==false
                && LinkageManager.getInstance().isUserPwdErr()==false
                && LinkageManager.getInstance().isUserKicked()==false
                && isLoginErr == false) {
            AlertToast.showShortAlert(this, getString(R.string.linkage_user_login_repeat));
        } else {
            if (isSupportSavePwd) {
                // Stored before the request is made, so the password is saved even if userLogin
                // then returns an error.
                ConfigUtils.setLinkageUserPwd(mUserName, password);
            }
            // A non-zero return means the request was refused at once; zero only means it was
            // sent, and the outcome arrives later through CallbackHandler.
            int ret = LinkageManager.getInstance().userLogin(mUserName, password);
            if (ret != 0) {
                AlertToast.showAlert(this, getString(R.string.sys_login_err));
            } else {
                // Recording the name here makes a later tap with the same name count as a repeat,
                // until a failure, kick or password error is reported.
                LinkageManager.getInstance().setLastUserName(mUserName);
                isLoginErr = false;
                showLoginPop();
            }
        }
    }

    private void handleRetrievePwd() {
        startActivity(new Intent(this, LnkgUserRetrievePwdActivity.class));
    }

    private void handleRegister() {
        startActivity(new Intent(this, LnkgUserRegisterActivity.class));

        // This page is finished, so the register page opens a new login page when it needs one.
        finish();
    }

    @Override
    protected void onBackBtnClick() {
        // While the user is marked kicked, back exits the app through ActivityManagement instead
        // of just closing this page.
        if (LinkageManager.getInstance().isUserKicked()) {
            ActivityManagement.getInstance().AppExit(this, isPhoneUser);
        } else {
            super.onBackBtnClick();
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as onBackBtnClick, applied to the system back button.
        if (LinkageManager.getInstance().isUserKicked()) {
            ActivityManagement.getInstance().AppExit(this, isPhoneUser);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the page stays open after the wait is
        // cancelled.
        boolean ret = true;
        // 登录等待中按返回键则取消登录
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && mLoadingDialog != null && mLoadingDialog.isShowing()) {
            dismissLoginPop();
            // The cancelled attempt is logged out under the same name that was sent to userLogin.
            LinkageManager.getInstance().userLogout(mUserName);
        } else {
           ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void showProgress() {
        // Progress requests from the base class reuse the login dialog, which also posts the
        // timeout.
        showLoginPop();
    }

    @Override
    protected void CallbackHandler(int callbackId, int handle, int errNo) {
        super.CallbackHandler(callbackId, handle, errNo);
        switch (callbackId) {
            // On this id, isLoginErr is set, so gotoLinkageTab refuses any later success id and
            // the same name may be retried.
            case 2122:
                isLoginErr = true;
                Log.Activity.e("联动用户登录失败! err_no/callback_handle:" + errNo);
                dismissLoginPop();
                String msg = LinkageCommunityUtils.showLinkageErrMsg(this, errNo);
                // A generic toast is shown only when showLinkageErrMsg yields no message text.
                if (TextUtils.isEmpty(msg)) {
                    AlertToast.showAlert(this, getString(R.string.info_login_err));
                }
                break;
            // Each of these ids only tries to navigate; gotoLinkageTab decides whether the user is
            // ready.
            case 2101:
            case 2102:
            case 2123:
                gotoLinkageTab();
                break;
            // This id only ends the wait, with no message and no logout.
            case 2132:
                dismissLoginPop();
                break;
            default:
                break;
        }
    }

    private void gotoLinkageTab() {
        // All three must hold: no navigation yet, LinkageManager reports info ready for the typed
        // name, and no failure since the last accepted login.
        if (!alreadyGoLinkageTab && LinkageManager.getInstance().isUserInfoReady(mUserName) && !isLoginErr) {
            String userName = LinkageManager.getInstance().getUserName();
            // If the manager holds no user name, or a different one from the name typed here, the
            // callback is ignored and the wait continues.
            if (userName == null || !userName.equals(mUserName)) {
                return;
            }
            Log.Activity.d("联动用户登录成功!");
            alreadyGoLinkageTab = true;
            dismissLoginPop();
            // 以下均是进行一些页面跳转的操作
            ActivityManagement.getInstance().finishActivity(LinkageTabActivity.class);
            UIHelper.showPage(this, LinkageTabActivity.class, new Bundle());
            finish();
        }
    }

    private void setButtonEnableListener() {
        // tag_id1 records whether the name field has text and tag_id2 the password field. Each
        // listener enables the button only when its own field and the other field are non-empty.
        // For example, typing a name first sets tag_id1 true but leaves the button off, because
        // tag_id2 is false; the first password character then sees tag_id1 true and enables it.
        mBtnLogin.setTag(R.string.tag_id1, false);
        mBtnLogin.setTag(R.string.tag_id2, false);
        mBtnLogin.setEnabled(false);
        TextInputWatcher.TextListener userNameListener = new TextInputWatcher.TextListener(){
            @Override
            public void txtChangeListener(boolean isEmpty) {
                mBtnLogin.setEnabled(!isEmpty && (boolean)mBtnLogin.getTag(R.string.tag_id2));
                mBtnLogin.setTag(R.string.tag_id1, !isEmpty);
            }
        };
        TextInputWatcher.TextListener passwdListener = new TextInputWatcher.TextListener(){
            @Override
            public void txtChangeListener(boolean isEmpty) {
                mBtnLogin.setEnabled(!isEmpty && (boolean)mBtnLogin.getTag(R.string.tag_id1));
                mBtnLogin.setTag(R.string.tag_id2, !isEmpty);
            }
        };
        mEtName.getEditText().addTextChangedListener(
                new TextInputWatcher(mEtName.getEditText()).setTextInputListener(userNameListener));
        mEtPasswd.getEditText().addTextChangedListener(
                new TextInputWatcher(mEtPasswd.getEditText()).setTextInputListener(passwdListener));
    }

    private void showLoginPop() {
        // One LoadingDialog is created lazily and reused for every wait on this page.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.getInstance(this);
        }
        mLoadingDialog.show(getBaseView());
        // Each show posts another timeout message; dismissLoginPop removes all pending ones with
        // this id at once.
        mTimeOutHandler.sendEmptyMessageDelayed(MSG_LOG_IN, LOGIN_TIMEOUT_DELAY);
    }

    private void dismissLoginPop() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mTimeOutHandler.removeMessages(MSG_LOG_IN);
    }

    /**
     * Runs when the timeout fires. If getActivity still yields the page, it ends the wait, logs
     * out the pending user and shows the login error; otherwise it does nothing.
     */
    private static class TimeOutHandler extends WeakReferHandler {
        public TimeOutHandler(Activity activity) {
            super(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LnkgUserLoginActivity activity = (LnkgUserLoginActivity) getActivity();
            if (activity != null) {
                activity.dismissLoginPop();
                LinkageManager.getInstance().userLogout(activity.mUserName);
                AlertToast.showAlert(activity, activity.getString(R.string.sys_login_err));
            }
        }
    }
}
