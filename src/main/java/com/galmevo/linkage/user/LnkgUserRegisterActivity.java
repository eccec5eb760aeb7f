/*
 * Shows a form to create a linkage user and, if a user was already known when the page opened,
 * logs the new account in right away. The button is enabled only while name, password and
 * confirmation all hold text. A tap checks that the passwords match and that the name fits in 15
 * UTF-8 bytes before calling userCreate. Results come back through CallbackHandler: creation
 * failure re-enables the button, and creation success saves the password and then either finishes
 * or starts userLogin. The success ids lead to LinkageTabActivity. Register and login timeout
 * messages share one TimeOutHandler and end each wait after 65 seconds, and removeMessage clears
 * both before the page is left.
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

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.PhoneAppDeclareActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.rf.hutlon.view.LoadingDialog;

/**
 * 注册联动用户
 *
 */
public class LnkgUserRegisterActivity extends BaseActivity
{
    /**
     * The limit is in bytes, not characters: 15 ASCII letters pass, but 6 CJK characters at 3
     * UTF-8 bytes each make 18 bytes and are rejected.
     */
    private static final int MAX_LINKAGE_USER_NAME_LEN = 15;

    /**
     * Milliseconds for both waits, i.e. 65 seconds.
     */
    private static final int TIMEOUT_DELAY = 65000;
    /**
     * Two message ids share one handler, so the handler can tell which wait expired.
     */
    private static final int MSG_LOG_IN_TIMEOUT = 0;
    private static final int MSG_REG_TIMEOUT = 1;

    /**
     * Captured once in onCreate. Null means no linkage user was known when the page opened, and
     * this decides whether a successful registration finishes the page or logs in straight away.
     */
    private String oldLinkageUserName = null;
    /**
     * Guards gotoLinkageTab so that repeated success callbacks open the tab page only once.
     */
    private boolean alreadyGoLinkageTab = false;

    /**
     * Kept after handleRegister so that the creation-success callback can save and log in with the
     * same credentials.
     */
    private String mUserName;
    private String mPasswd;

    private LoadingDialog mLoadingDialog;
    private TimeOutHandler mTimeOutHandler = new TimeOutHandler(LnkgUserRegisterActivity.this);

    private ClearableLinedEditText mEtName;
    private ClearableLinedEditText mEtPwd;
    private ClearableLinedEditText mEtConfirmPwd;
    private TextView mTvAgreement;
    private TextView mTvLoginTips;
    private Button mBtnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lnkg_user_register);
        oldLinkageUserName = LinkageManager.getInstance().getUserName();
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        setTitle(getString(R.string.login_register));

        mEtName         = (ClearableLinedEditText)findViewById(R.id.et_lnkg_register_user_name);
        mEtPwd          = (ClearableLinedEditText)findViewById(R.id.et_lnkg_register_passwd);
        mEtConfirmPwd   = (ClearableLinedEditText)findViewById(R.id.et_lnkg_register_passwd_confirm);
        mTvAgreement    = (TextView)findViewById(R.id.tv_lnkg_register_license_agreement);
        mTvLoginTips    = (TextView)findViewById(R.id.tv_lnkg_register_login);
        mBtnRegister    = (Button)findViewById(R.id.btn_lnkg_register_register);

        mEtName.setAlwaysShowLenAndClear(false);
        mEtPwd.setAlwaysShowLenAndClear(false);
        mEtPwd.getEditText().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEtConfirmPwd.setAlwaysShowLenAndClear(false);
        mEtConfirmPwd.getEditText().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        AppStyleManager.setBtnClickSelectorStyle(this, mBtnRegister);
        setSubViewOnClickListener(mTvAgreement);
        setSubViewOnClickListener(mTvLoginTips);
        setSubViewOnClickListener(mBtnRegister);

        setButtonEnableListener();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.tv_lnkg_register_license_agreement) {
            showDeclaration();
        } else if (v.getId() == R.id.btn_lnkg_register_register) {
            handleRegister();
        } else if (v.getId() == R.id.tv_lnkg_register_login) {
            handleLogin();
        }
    }

    private void handleRegister() {
        // The name and both passwords are trimmed before comparison, so "abc " and "abc" count as
        // equal.
        mUserName = mEtName.getEditText().getText().toString().trim();
        mPasswd = mEtPwd.getEditText().getText().toString().trim();
        String confirmPwd = mEtConfirmPwd.getEditText().getText().toString().trim();

        if (!mPasswd.equals(confirmPwd)) {
            AlertToast.showAlert(this, getString(R.string.info_phone_input_not_same));
            return;
        }

        // 联动用户名按UTF-8编码最长15字节
        byte[] nameUtf8;
        try {
            nameUtf8 = mUserName.getBytes("UTF-8");
            if (nameUtf8.length > MAX_LINKAGE_USER_NAME_LEN) {
                AlertToast.showAlert(this, getString(R.string.common_name_too_long));
                return;
            }
        } catch (Exception e) {
            Log.Activity.e("mUserName utf8 tranvers failed , mUserName = " + mUserName +
                                " ,errmsg = " + e.getMessage());
            return;
        }

        // Non-zero means the request was refused at once, and CLib shows the error for that code;
        // zero means the result will arrive as a callback.
        int ret = LinkageManager.getInstance().userCreate(mUserName, mPasswd);
        if (ret != 0) {
            CLib.showRSErro(this, ret);
        } else {
            showRegPop();
            // Blocks repeated taps while waiting; closing the wait makes it clickable again.
            mBtnRegister.setClickable(false);
            mTimeOutHandler.sendEmptyMessageDelayed(MSG_REG_TIMEOUT, TIMEOUT_DELAY);
        }
    }

    private void handleLogin() {
        Intent intent = new Intent();
        Log.Activity.d("handleLogin");
        intent.setClass(this, LnkgUserLoginActivity.class);
        startActivity(intent);
        // Pending timeouts are cleared so that none fires for this finished page.
        removeMessage();
        finish();
    }

    private void showDeclaration() {
        // A config flag chooses between the privacy policy page and the app declaration page.
        if (ConfigUtils.is_support_show_privacy_policy){
            UIHelper.showPrivacyPolicyPage(LnkgUserRegisterActivity.this);
        }else {
            Intent intent = new Intent(LnkgUserRegisterActivity.this, PhoneAppDeclareActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back press is always consumed here; only other keys reach the base class.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                // 等待框显示时，按返回关闭等待框
                dismissLoginPop();
                // Both are dismissed because the dialog is shared and the code does not track
                // which wait it is showing; dismissRegPop also makes the button clickable again.
                // No logout is made here.
                dismissRegPop();
            } else {
                // 否则退出注册页面
                removeMessage();
                finish();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    private void removeMessage() {
        if (mTimeOutHandler != null) {
            // removeMessages drops every pending message with that id, including extra ones posted
            // by repeated shows.
            mTimeOutHandler.removeMessages(MSG_LOG_IN_TIMEOUT);
            mTimeOutHandler.removeMessages(MSG_REG_TIMEOUT);
        }
    }

    @Override
    public void CallbackHandler(int callbackId, int handle, int errNo) {
        super.CallbackHandler(callbackId, handle, errNo);
        switch (callbackId) {
            // Creation failure: the wait ends, both timeouts are cleared and the button accepts
            // taps again. A generic error toast appears only when showLinkageErrMsg yields no
            // text.
            case 2120:
                dismissRegPop();
                removeMessage();
                mBtnRegister.setClickable(true);
                Log.Activity.e("联动用户创建失败");
                Log.Activity.d("err_no/callback_handle:" + errNo);
                // 增加联动相关的错误描述
                String msg = LinkageCommunityUtils.showLinkageErrMsg(this, errNo);
                if (TextUtils.isEmpty(msg)) {
                    AlertToast.showAlert(this, getString(R.string.linkage_user_register_err));
                }
                break;
            // Creation success: the wait and both timeouts are cleared before the password is
            // stored.
            case 2121:
                dismissRegPop();
                removeMessage();
                // 存储当前的联动用户密码
                ConfigUtils.setLinkageUserPwd(mUserName, mPasswd);
                // If no user was known when the page opened, the page confirms and closes.
                // Otherwise the new account is logged in, and the outcome arrives as 2122 or as
                // one of the success ids below.
                if (oldLinkageUserName == null) {
                    AlertToast.showAlert(this, getString(R.string.linkage_user_register_success));
                    finish();
                } else {
                    int ret = LinkageManager.getInstance().userLogin(mUserName, mPasswd);
                    if (ret != 0) {
                        AlertToast.showAlert(this, getString(R.string.sys_login_err));
                    } else {
                        showLoginPop();
                        mTimeOutHandler.sendEmptyMessageDelayed(MSG_LOG_IN_TIMEOUT, TIMEOUT_DELAY);
                    }
                }
                break;
            // Login failure for the new account; the page stays open even though the name is
            // already registered.
            case 2122:
                Log.Activity.e("联动用户登录失败! err_no/callback_handle:" + errNo);
                dismissLoginPop();
                removeMessage();
                AlertToast.showAlert(this, getString(R.string.info_login_err));
                break;
            // Each of these ids only tries to navigate; gotoLinkageTab checks readiness.
            case 2101:
            case 2102:
            case 2123:
                gotoLinkageTab();
                break;
            default:
                break;
        }
    }

    private void gotoLinkageTab() {
        // Only the ready check and the once-only flag gate navigation here; there is no failure
        // flag and no check of the manager's current name.
        if (!alreadyGoLinkageTab && LinkageManager.getInstance().isUserInfoReady(mUserName)) {
            Log.Activity.d("联动用户登录成功!");
            alreadyGoLinkageTab = true;
            // 以下均是进行一些页面跳转的操作
            removeMessage();
            dismissLoginPop();
            // Any existing LinkageTabActivity is finished first, so only the freshly started one
            // remains.
            ActivityManagement.getInstance().finishActivity(LinkageTabActivity.class);
            UIHelper.showPage(this, LinkageTabActivity.class, new Bundle());
            finish();
        }
    }

    private void setButtonEnableListener() {
        // There is one tag per field (name, password, confirmation), each true while that field
        // has text. A listener enables the button only if its own field is non-empty and the other
        // two tags are true. For example, with name and password filled, the first confirmation
        // character reads tag_id1 and tag_id2 as true and enables the button; clearing the name
        // then disables it.
        mBtnRegister.setTag(R.string.tag_id1, false);
        mBtnRegister.setTag(R.string.tag_id2, false);
        mBtnRegister.setTag(R.string.tag_id3, false);
        mBtnRegister.setEnabled(false);
        TextInputWatcher.TextListener userNameListener = new TextInputWatcher.TextListener(){
            @Override
            public void txtChangeListener(boolean isEmpty) {
                mBtnRegister.setEnabled(!isEmpty
                        && (boolean)mBtnRegister.getTag(R.string.tag_id2)
                        && (boolean)mBtnRegister.getTag(R.string.tag_id3));
                mBtnRegister.setTag(R.string.tag_id1, !isEmpty);
            }
        };
        TextInputWatcher.TextListener passwdListener = new TextInputWatcher.TextListener(){
            @Override
            public void txtChangeListener(boolean isEmpty) {
                mBtnRegister.setEnabled(!isEmpty
                        && (boolean)mBtnRegister.getTag(R.string.tag_id1)
                        && (boolean)mBtnRegister.getTag(R.string.tag_id3));
                mBtnRegister.setTag(R.string.tag_id2, !isEmpty);
            }
        };
        TextInputWatcher.TextListener confirmPasswdListener = new TextInputWatcher.TextListener(){
            @Override
            public void txtChangeListener(boolean isEmpty) {
                mBtnRegister.setEnabled(!isEmpty
                        && (boolean)mBtnRegister.getTag(R.string.tag_id1)
                        && (boolean)mBtnRegister.getTag(R.string.tag_id2));
                mBtnRegister.setTag(R.string.tag_id3, !isEmpty);
            }
        };
        mEtName.getEditText().addTextChangedListener(
                new TextInputWatcher(mEtName.getEditText()).setTextInputListener(userNameListener));
        mEtPwd.getEditText().addTextChangedListener(
                new TextInputWatcher(mEtPwd.getEditText()).setTextInputListener(passwdListener));
        mEtConfirmPwd.getEditText().addTextChangedListener(
                new TextInputWatcher(mEtConfirmPwd.getEditText()).setTextInputListener(confirmPasswdListener));
    }

    /**
     * Shows the logging-in text and posts the login timeout; the dialog is created once and shared
     * with the register wait.
     */
    private void showLoginPop() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.getInstance(this);
        }
        mLoadingDialog.show(getBaseView(), getString(R.string.sys_dev_logining));
        mTimeOutHandler.sendEmptyMessageDelayed(MSG_LOG_IN_TIMEOUT, TIMEOUT_DELAY);
    }

    /**
     * Closes the dialog whichever wait it shows, but removes only login timeouts.
     */
    private void dismissLoginPop() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mTimeOutHandler.removeMessages(MSG_LOG_IN_TIMEOUT);
    }

    private void showRegPop() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.getInstance(this);
        }
        mLoadingDialog.show(getBaseView(), "");
        mTimeOutHandler.sendEmptyMessageDelayed(MSG_REG_TIMEOUT, TIMEOUT_DELAY);
    }

    /**
     * Also restores taps on the register button, which handleRegister disabled.
     */
    private void dismissRegPop() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mTimeOutHandler.removeMessages(MSG_REG_TIMEOUT);
        mBtnRegister.setClickable(true);
    }

    /**
     * Handles both timeouts. A register timeout only ends the wait and re-enables the button; any
     * other id is treated as a login timeout, which logs the new user out, ends the wait and shows
     * the login error. Nothing happens once getActivity yields null.
     */
    private static class TimeOutHandler extends WeakReferHandler {
        public TimeOutHandler(Activity activity) {
            super(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LnkgUserRegisterActivity activity = (LnkgUserRegisterActivity) getActivity();
            if (activity != null) {
                if (msg.what == MSG_REG_TIMEOUT) {
                    activity.dismissRegPop();
                } else {
                    LinkageManager.getInstance().userLogout(activity.mUserName);
                    activity.dismissLoginPop();
                    AlertToast.showAlert(activity, activity.getString(R.string.sys_login_err));
                }
            }
        }
    }
}
