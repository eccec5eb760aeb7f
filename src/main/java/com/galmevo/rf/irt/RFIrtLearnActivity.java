/*
 * Lets the user name a key and then either save the name or go on to learn its code, for the
 * device given by the intent handle. getExtraData reads the handle, the key id and the learn flag,
 * and looks up the existing key. initSubView fills the name field from that key or from a numbered
 * default hint. onClickSave then either sends a learn request and hands over to
 * RFIrtLearnWaitActivity, or sends a rename and waits for event 2005 in CallbackHandler. Meanwhile
 * isSavingName and a progress dialog block repeat sends until the result arrives or the dialog is
 * cancelled.
 */
package com.galmevo.rf.irt;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFIrtKey;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.menu.ViewSizeUtils;

/**
 * 修改或添加遥控
 */
public class RFIrtLearnActivity extends BaseActivity {
	private int mHandle;
	private int mKeyId;
	private String mInputName;
	/**
	 * True from sending a rename until showPageAlert runs or the dialog is cancelled; while set,
	 * clicks routed through baseViewOnClickListerCallBack are ignored.
	 */
	private boolean isSavingName;
	private boolean mNeedLearnCode;

	private RfWukongInfo mInfo;
	private RFIrtKey mKey;
	/**
	 * Name the key had when the page opened; it stays empty for a new key, so any non-empty name
	 * differs from it and gets sent.
	 */
	private String mSrcName = "";

	private CustomProgressBarDialog customProgressBarDialog;
	private View snapShotTitleContainer;
	private Button mNextStepButton;
	private TextView suggestTv;
	private Slave mSlave;

	private ClearableLinedEditText mEtKeyName;

	
	private void getExtraData() {
		Bundle bundle = this.getIntent().getExtras();
		mHandle = bundle.getInt("handle", 0);
		mKeyId = bundle.getInt("key_id", 0);
		mNeedLearnCode = bundle.getBoolean("key_action", false);

		mSlave = MyUtils.getSlaveBySlaveHandle(mHandle, false);
		mInfo = RFWuKongDev.getRfWuKongInfo(mSlave);
		// The key is looked up only for a non-zero id, so for id 0 mKey stays null and the field
		// starts from the hint.
		if (mKeyId != 0 && mInfo != null && mInfo.irt_state != null) {
			mKey = mInfo.irt_state.findKeyById(mKeyId);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (isFinishing() || isSavingName) {
			return;
		}
		
		handleViewClickEvt(v);
	}

	private void handleViewClickEvt(View v) {
		switch (v.getId()) {
		case R.id.wukong_learn_next_step:
			onClickSave(mNeedLearnCode);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int handle, int errNo) {
		super.CallbackHandler(event, handle, errNo);
		if (handle == mHandle && !isFinishing()) {
			switch (event) {
			case 2005:
				Log.Activity.d("call back event="+event+", err_no="+errNo);
				// errNo 0 dismisses the wait dialog and closes the page; 1 dismisses it but keeps
				// the page open for another try; other values change nothing, so the dialog and
				// isSavingName remain until cancelled.
				switch (errNo){
					case 0:
						showPageAlert(true);
						break;
					case 1:
						showPageAlert(false);
						break;
					default:
						break;
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();

		snapShotTitleContainer = subFindViewById(R.id.wukong_learn_container);
		mEtKeyName = (ClearableLinedEditText)findViewById(R.id.wukong_learn_edit_name);
		mNextStepButton = (Button)subFindViewById(R.id.wukong_learn_next_step);
		suggestTv = (TextView)subFindViewById(R.id.wukong_learn_suggest);

		mEtKeyName.setAlwaysShowLenAndClear(true);
		mEtKeyName.setMaxLength(31); // 最大31个字符
		// 调整输入控件的clear和统计字符数控件的大小
		ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
		ImageView ivClear = mEtKeyName.getClearImageView();
		RelativeLayout.LayoutParams clearLp = (RelativeLayout.LayoutParams) ivClear.getLayoutParams();
		// 96 and 24 are passed through ViewSizeUtils, which converts them to sizes for this
		// screen.
		clearLp.height = sizeUtils.getDesiredHeight(96);
		clearLp.width = sizeUtils.getDesiredWidth(96);
		ivClear.setLayoutParams(clearLp);
		ivClear.setColorFilter(this.getResources().getColor(R.color.black_50));

		TextView lenTextView = mEtKeyName.getLenTextView();
		lenTextView.setTextColor(this.getResources().getColor(R.color.black_50));
		lenTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		RelativeLayout.LayoutParams lenTextParams = (RelativeLayout.LayoutParams) lenTextView.getLayoutParams();
		lenTextParams.rightMargin = sizeUtils.getDesiredWidth(24);
		lenTextView.setLayoutParams(lenTextParams);

		EditText editText = mEtKeyName.getEditText();
		// 设置输入字框的输入提示字符及最大字符数
		String name = getString(R.string.rf_irt_key_hint_name);
		String hint;
		// The hint is the name string plus the current key count padded to two digits, e.g. num 7
		// gives name+"07", 12 gives name+"12", and no state gives name+"00".
		if (mInfo != null && mInfo.irt_state != null) {
			if (mInfo.irt_state.num < 10)
				hint = name + "0" + mInfo.irt_state.num;
			else
				hint = name + mInfo.irt_state.num;
		} else {
			hint = name + "00";
		}
		lenTextView.setLayoutParams(lenTextParams);
		editText.setGravity(android.view.Gravity.LEFT);
		editText.setPadding(0,0,0,0);
		editText.setTextColor(getResources().getColor(R.color.black_60));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		editText.setHint(hint);
		snapShotTitleContainer.setVisibility(View.GONE);
		suggestTv.setVisibility(View.GONE);

		mEtKeyName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			@Override
			public void onTextChange(String text, boolean isPaste) {
				mInputName = text;
			}
		});

		if (mNeedLearnCode) {
			mNextStepButton.setText(R.string.rf_irt_key_learn_info);
		} else {
			mNextStepButton.setText(R.string.common_ok);
		}

		// An existing key's name fills the field and becomes mSrcName; otherwise the hint itself
		// is put in the field and taken as the input, so saving without typing uses it.
		if (null != mKey && null != mKey.key_name) {
			editText.setText(mKey.key_name);
			mInputName = mKey.key_name;
			mSrcName = mInputName;
		} else {
			mInputName = hint;
			editText.setText(hint);
		}

		//弹出输入法
		ViewUtils.tryShowSoftInput(editText, 50);

		setSubViewOnClickListener(mNextStepButton);
		// Only in learn mode, a title button saves the name alone; it calls onClickSave(false)
		// directly rather than going through the click callback.
		if (mNeedLearnCode){
			addCtrlBarBtn();
		}
	}
	
	private void addCtrlBarBtn() {
		addTitleImageButton(R.drawable.ctrl_bar_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSave(false);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();

		setContentView(R.layout.activity_wukong_learn);

		// The title depends only on the id: 0 gives the learn title, any other id the rename
		// title, whatever the learn flag.
		if(mKeyId == 0){
			setTitle(getString(R.string.rf_irt_key_learn));
		}else{
			setTitle(getString(R.string.rf_irt_key_rename));
		}

		Log.Activity.d("handle=" + mHandle + ", key=" + mKey + ", mNeedLearnCode=" + mNeedLearnCode);
	}

	private void onClickSave(boolean learnCode) {
		if (TextUtils.isEmpty(mInputName)) {
			// alert
			AlertToast.showAlertCenter(getApplicationContext(), getString(R.string.rf_irt_key_input_name_remind));
		} else {
			ViewUtils.tryHideSoftInput(this, mEtKeyName.getEditText());

			if (learnCode) {
				// Flag 1 asks for code learning under this id and name; this page finishes and the
				// wait page takes over, so no result event is awaited here.
				CLib.ClRfDevIrtKeyLearn(mHandle, (byte) (1), mKeyId, mInputName);
				showLearnWaitActivity();
			} else {
				// An unchanged name counts as success and closes the page without sending
				// anything.
				if (mInputName.equals(mSrcName)) {
					showPageAlert(true);
				} else {
					// Set before sending so that repeated clicks cannot send twice. showPageAlert
					// or cancelling the wait dialog clears it.
					isSavingName = true;
					showProgressWaitDialog();
					CLib.ClRfDevIrtKeyLearn(mHandle, (byte) (0), mKeyId, mInputName);
				}
			}
		}
	}

	private void showLearnWaitActivity() {
		RFIrtLearnWaitActivity.showThisPage(this, mHandle);
		finish();
	}

	/**
	 * Shared end of a save: it clears the flag and the wait dialog in both cases and finishes only
	 * on success.
	 */
	private void showPageAlert(boolean result) {
		isSavingName = false;
		dismissProgressWaitDialog();
		if (result) {
			finish();
		}
	}
	
	private void showProgressWaitDialog(){
		// The dialog is created once and reused; cancelling it, including by a touch outside,
		// clears isSavingName so the user can retry even if no result arrived.
		if (customProgressBarDialog == null) {
			customProgressBarDialog = new CustomProgressBarDialog(this);
			customProgressBarDialog.setCanceledOnTouchOutside(true);
			customProgressBarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isSavingName = false;
				}
			});
		}
		customProgressBarDialog.show();
	}
	
	private void dismissProgressWaitDialog(){
		if (customProgressBarDialog != null && customProgressBarDialog.isShowing()) {
			customProgressBarDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so a showing dialog does not outlive the activity
		// window.
		dismissProgressWaitDialog();
		super.onDestroy();
	}

	/**
	 * @param handle
	 * @param key_id 键值id,如果是修改键值名称,key_id要大于0
	 * @param needLearnCode 如果是添加键值,needLearnCode为true,否则为false
	 */
	public static void showThisPage(Activity activity, int handle, int key_id, boolean needLearnCode) {
		// An id of 0 always means adding, so learning is forced: key_id 0 with false still sends
		// true, while key_id 5 with false stays false.
		boolean mNeedLearnCode = (key_id == 0) || needLearnCode;

		Intent intent = new Intent(activity, RFIrtLearnActivity.class);
		intent.putExtra("handle", handle);
		intent.putExtra("key_id", key_id);
		intent.putExtra("key_action", mNeedLearnCode);
		activity.startActivity(intent);
	}
}
