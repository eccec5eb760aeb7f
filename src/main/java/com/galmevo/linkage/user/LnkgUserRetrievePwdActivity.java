/*
 * Screen where a user asks for a password reset by entering a user name and an email address. The
 * reset button is enabled only once both fields are non-empty; a tap checks the email and sends a
 * GET request through CommHttpHelper. The HTTP callbacks show and hide a loading dialog and post
 * result bundles to CallbackHandler. Showing the dialog also schedules a 30-second timeout
 * message, and hiding it cancels that message. The handler turns the server's result code into a
 * toast, or on success returns the entered name to the caller with RESULT_OK and finishes.
 */
package com.galmevo.linkage.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LnkgMiscInfo;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.https.CallBack;
import com.galmevo.common.https.CommHttpHelper;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LnkgUserRetrievePwdActivity extends BaseActivity {
	private ClearableLinedEditText mEtName, mEtEmail;
	private Button mBtnReset;
	private LoadingDialog mLoadingDialog = null;
	private String mInputName;
	/**
	 * Only a message code, not a delay: response messages come from Message.obtain() with what
	 * left at 0, so they never match it.
	 */
	private static final int MSG_TIMEOUT = 10000;
	/**
	 * Receives both the timeout message and the response bundles; the activity is fetched again
	 * for each message and may be null.
	 */
	private CallbackHandler mHandler = new CallbackHandler(this);
	/**
	 * Delay in milliseconds before MSG_TIMEOUT fires, counted from showLoadingPop.
	 */
	private static final int TIMEOUT_DELAY = 30 * 1000;

	@Override
	protected boolean checkLnkgUserLoginFailed() {
		return false;
	}

	@Override
	protected boolean checkLnkgUserLoginPwdErr() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lnkg_user_retrieve_pwd);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending timeout or response message so none is handled after the screen is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the loading dialog is up, Back only closes it and cancels the timeout instead of
		// leaving the screen; the request itself is not touched here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& mLoadingDialog != null && mLoadingDialog.isShowing()) {
			dismissLoadingPop();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.linkage_retrieve_pwd_title));
		mEtName = (ClearableLinedEditText) findViewById(R.id.et_lnkg_retrieve_pwd_user_name);
		mEtEmail = (ClearableLinedEditText) findViewById(R.id.et_lnkg_retrieve_pwd_mail);
		mBtnReset = (Button) findViewById(R.id.btn_lnkg_retrieve_pwd_reset);

		mEtName.setTextLenVisible(false);
		mEtName.setAlwaysShowLenAndClear(false);
		mEtName.setHint(getString(R.string.linkage_user_register_hint));

		mEtEmail.setAlwaysShowLenAndClear(false);
		mEtEmail.setTextLenVisible(false);
		mEtEmail.setHint(getString(R.string.linkage_retrieve_pwd_mail_hint));
		mEtEmail.setMaxLength(64);
		AppStyleManager.setBtnClickSelectorStyle(this, mBtnReset);
		setSubViewOnClickListener(mBtnReset);
		setButtonEnableListener();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.btn_lnkg_retrieve_pwd_reset) {
			onClickReset();
		}
	}

	private void onClickReset() {
		// Kept in a field because the handler sends this trimmed name back to the caller on
		// success; only the email is validated before sending.
		mInputName = mEtName.getEditText().getText().toString().trim();
		String email = mEtEmail.getEditText().getText().toString().trim();
		if (isInputValid(email)) {
			doReset(mInputName, email);
		}
	}

	private void setButtonEnableListener() {
		// 使用两个标志位，只有都填写后，重置按钮才可点击
		mBtnReset.setTag(R.string.tag_id1, false);
		mBtnReset.setTag(R.string.tag_id2, false);
		// Both tags start false, so the button stays disabled until both fields get text.
		mBtnReset.setEnabled(false);
		TextInputWatcher.TextListener nameListener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean empty) {
				mBtnReset.setEnabled(!empty && (Boolean) mBtnReset.getTag(R.string.tag_id2));
				mBtnReset.setTag(R.string.tag_id1, !empty);
			}
		};
		TextInputWatcher.TextListener emailListener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean empty) {
				mBtnReset.setEnabled(!empty && (Boolean) mBtnReset.getTag(R.string.tag_id1));
				mBtnReset.setTag(R.string.tag_id2, !empty);
			}
		};
		mEtName.getEditText().addTextChangedListener(
				new TextInputWatcher(mEtName.getEditText()).setTextInputListener(nameListener));
		mEtEmail.getEditText().addTextChangedListener(
				new TextInputWatcher(mEtEmail.getEditText()).setTextInputListener(emailListener));
	}

	/**
	 * On an invalid email, shows a toast and returns false so no request is sent.
	 */
	private boolean isInputValid(String email) {
		boolean isValid = true;
		if (!MyUtils.isEmailValid(email)) {
			AlertToast.showShortAlert(this,
					getString(R.string.linkage_bind_email_invalid_email));
			isValid = false;
		}

		return isValid;
	}

	private void doReset(String inputName, String email) {
		Map<String, String> params = new HashMap<>();
		String url = getUrl();
		// Fallback address if getUrl yields an empty string.
		if (TextUtils.isEmpty(url)) {
			url = "https://api.vendor.example/cgi-bin/linkuser";
		}
		params.put("user_name", inputName);
		params.put("type", String.valueOf(0));
		params.put("contacts", email);
		params.put("mode", "resetpasswd");
		params.put("app_name", getString(R.string.app_name));
		// Sends language 0 when the app language is Chinese and 1 for any other language.
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			params.put("language", String.valueOf(0));
		} else {
			params.put("language", String.valueOf(1));
		}
		CommHttpHelper.getInstance().get(url, params,
				new CallBack<String>() {
					@Override
					public void onError(Throwable ex) {
						super.onError(ex);
						Message m = Message.obtain();
						Bundle bl = new Bundle();
						// Error bundles carry errno 8 and no "result" key. The handler then reads
						// result as 0, skips the 1, 2 and 3 cases and shows the generic failure
						// toast.
						bl.putInt("errno", 8);
						bl.putString("errmsg", ex.getMessage());
						m.setData(bl);
						mHandler.sendMessage(m);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Hides the dialog, which also cancels the pending timeout.
						dismissLoadingPop();
					}

					@Override
					public void onStart() {
						super.onStart();
						// Showing the dialog also schedules MSG_TIMEOUT.
						showLoadingPop();
					}

					@Override
					public void onSuccess(String result) {
						Bundle bl = new Bundle();
						try {
							Log.Http.d("--debug response: " + result);
							JSONObject jobj = new JSONObject(result);
							// A missing "result" key or an unparsable body becomes -1, which the
							// handler shows as a generic failure. errno 0 marks that a response
							// was received.
							if (jobj != null && jobj.has("result")) {
								bl.putInt("result", jobj.getInt("result"));
							} else {
								bl.putInt("result", -1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							bl.putInt("result", -1);
						}
						Message m = Message.obtain();
						bl.putInt("errno", 0);
						bl.putString("errmsg", "");
						m.setData(bl);
						mHandler.sendMessage(m);
					}
				});
	}

	private String getUrl() {
		LnkgMiscInfo info = CLib.ClLaMiscInfoGet();
		if (info == null || TextUtils.isEmpty(info.doname)) {
			return "https://api.vendor.example/cgi-bin/linkuser";
		}
		return new StringBuffer("https://").append(info.doname).append("/cgi-bin/linkuser")
				.toString();
	}

	private static class CallbackHandler extends WeakReferHandler {
		public CallbackHandler(Activity act) {
			super(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message first hides the dialog and cancels the timeout; if the activity is
			// already gone, the message is ignored.
			LnkgUserRetrievePwdActivity act = (LnkgUserRetrievePwdActivity) getActivity();
			Bundle bl = msg.getData();
			if (act != null) {
				act.dismissLoadingPop();
				// On timeout the button is re-enabled so the user can retry, and a generic failure
				// toast is shown.
				if (msg.what == MSG_TIMEOUT) {
					act.mBtnReset.setEnabled(true);
					AlertToast.showAlert(act, act.getString(R.string.common_fail));
				} else if (bl != null) {
					// 0:成功 1、2:参数错误 3:提交太多次了
					int errorno = bl.getInt("errno");
					int result = bl.getInt("result");
					// Any transport error or non-zero result re-enables the button and picks a
					// toast by result code. Example: result 3 with errno 0 shows the "too often"
					// message.
					if (errorno == 8 || result != 0) {
						act.mBtnReset.setEnabled(true);
						if (result == 1 || result == 2) {
							AlertToast.showShortAlert(act,
									act.getString(R.string.linkage_retrieve_param_error));
						} else if (result == 3) {
							AlertToast.showShortAlert(act,
									act.getString(R.string.linkage_retrieve_too_often));
						} else {
							AlertToast.showShortAlert(act, act.getString(R.string.common_fail));
						}
					} else {
						if (result == 0) {
							// On success, pending messages are cleared first so a late timeout
							// cannot act on the finishing screen.
							act.mHandler.removeCallbacksAndMessages(null);
							Intent intent = new Intent();
							// Under the key "resetInputName", the caller receives the name exactly
							// as trimmed in onClickReset.
							intent.putExtra("resetInputName", act.mInputName);
							act.setResult(Activity.RESULT_OK, intent);
							act.finish();
						}
					}
				}
			}
		}
	}

	/**
	 * The same dialog instance is reused across requests. Each show schedules a fresh timeout and
	 * each dismiss removes it, so calls should come in pairs.
	 */
	private void showLoadingPop() {
		if (mLoadingDialog == null) {
			mLoadingDialog = LoadingDialog.getInstance(this);
		}
		mLoadingDialog.show(getBaseView(),"");
		mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DELAY);
	}

	private void dismissLoadingPop() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		mHandler.removeMessages(MSG_TIMEOUT);
	}
}
