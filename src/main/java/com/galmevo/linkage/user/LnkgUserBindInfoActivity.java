/*
 * Shows whether the user has an email bound and offers change and unbind. Each resume shows the
 * cached email at once, if there is one, and then asks the native library for the real binding.
 * The answer arrives in CallbackHandler, which redraws the tick, the text and the buttons and
 * refreshes the cached email. The change button's label doubles as state: handleChangeEmail opens
 * the bind page in change mode only when it reads the "change" label set by the bound-state reply.
 * Unbinding goes through a confirmation dialog, and its completion also arrives as a callback.
 */
package com.galmevo.linkage.user;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LnkgEmailPhoneBindInfo;
import com.ixnezo.clib.LnkgMiscInfo;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class LnkgUserBindInfoActivity extends BaseActivity {

    /**
     * Bind type passed to both the query call and the unbind call.
     */
    private static final byte QUERY_TYPE_EMAIL = 0; // 查询邮箱
    private static final int TIPS_DURATION = 4 * 1000;
    /** 超时时间 */
    private static final int TIMEOUT_DELAY = 30 * 1000;
    private static final int MSG_TIMEOUT = 1;

    private ImageView mIvTick;
    private TextView mTvDesc;
    private Button mBtnChange;
    private Button mBtnUnbind;

    /**
     * Set from the extra the bind page sends after a successful bind; cleared once the tip is
     * shown, so later resumes do not repeat it.
     */
    private boolean showBindSuccess = false;

    @Override
    protected void initSubView() {
        setTitle(getString(R.string.linkage_bind_email));
        mIvTick = (ImageView) findViewById(R.id.iv_lnkg_user_bind_tick);
        mTvDesc = (TextView) findViewById(R.id.tv_lnkg_user_bind_desc);
        mBtnChange = (Button) findViewById(R.id.btn_lnkg_user_bind_change);
        mBtnUnbind = (Button) findViewById(R.id.btn_lnkg_user_bind_unbind);

        setSubViewOnClickListener(mBtnChange);
        setSubViewOnClickListener(mBtnUnbind);

        AppStyleManager.setBtnClickSelectorStyle(this, mBtnChange);
        AppStyleManager.setBtnClickSelectorStyle(this, mBtnUnbind);

        // The page starts with empty text and Unbind disabled until a cached email or a query
        // reply shows a binding.
        mTvDesc.setText("");
        mBtnUnbind.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        showBindSuccess = intent.getBooleanExtra("isBindEmailAndSuccess", false);
        setContentView(R.layout.activity_lnkg_user_bind_info);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The work runs on the UI thread through mIvTick's post, after the current resume pass.
        mIvTick.post(new Runnable() {

            @Override
            public void run() {
                if (showBindSuccess) {
                    showBindSuccess = false;
                    AlertToast.showCenterTips(LnkgUserBindInfoActivity.this,
                            getString(R.string.linkage_bind_email_bind_success), TIPS_DURATION);
                }

                // The cached email gives an immediate display; the query below may still change
                // it.
                if (LnkgUserInfoCache.emailCacheValid()) {
                    mBtnUnbind.setEnabled(true);
                    showEmailDesc(LnkgUserInfoCache.getLnkgUserEmail());
                } else {
                    mIvTick.setImageResource(R.drawable.ic_circle_cross);
                    mBtnChange.setText(getString(R.string.linkage_bind_email));
                }
                // If the query cannot be sent, the page closes after a failure toast.
                int result = CLib.ClLaBindEmailOrPhoneQuery(QUERY_TYPE_EMAIL);
                if (result != 0) {
                    AlertToast.showShortAlert(LnkgUserBindInfoActivity.this, getString(R.string.common_fail));
                    finish();
                }
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_lnkg_user_bind_change) {
            handleChangeEmail();
        } else if (v.getId() == R.id.btn_lnkg_user_bind_unbind) {
            handleUnbindEmail();
        }
    }

    private void handleChangeEmail() {
        String text =  mBtnChange.getText().toString();
        String changeBtnTitle = getString(R.string.linkage_bind_email_change);
        // Change mode is chosen by the button label, which is the "change" string only after case
        // 2182 has shown a binding.
        boolean isChange = changeBtnTitle.equals(text);
        Intent intent = new Intent(this,LnkgUserBindEmailActivity.class);
        intent.putExtra("isChange",isChange);
        startActivity(intent);
    }

    private void handleUnbindEmail() {
        Resources resources = getResources();
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(this);
        cDialog.setCancelable(true);
        cDialog.setTitle(resources.getString(R.string.linkage_bind_email_unbind));
        cDialog.setTitleTextColor(resources.getColor(R.color.black_85));
        cDialog.setMsg(resources.getString(R.string.linkage_bind_email_unbind_tips));
        cDialog.setMsgColor(resources.getColor(R.color.black_60));
        cDialog.setPositiveButtonTextColor(resources.getColor(R.color.lnkg_bind_email_unbind));
        cDialog.setPositiveButton(resources.getString(R.string.linkage_bind_email_unbind_btn),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cDialog.dismiss();
                        byte bindType = QUERY_TYPE_EMAIL;
                        // A non-zero return means the request was not sent, and Unbind stays
                        // enabled for a retry.
                        int result = CLib.ClLaUnbindEmailOrPhone(bindType);
                        if (result != 0) {
                            String str = getString(R.string.common_fail);
                            AlertToast.showShortAlert(LnkgUserBindInfoActivity.this, str);
                            return;
                        }
                        // 禁用解绑邮箱/手机的按钮。
                        mBtnUnbind.setEnabled(false);
                    }
                });
        cDialog.setNegativeButtonTextColor(resources.getColor(R.color.black_60));
        cDialog.setNegativeButton(resources.getString(R.string.common_cancle), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }

    @Override
    public void CallbackHandler(int cmd, int handle, int arg) {
        super.CallbackHandler(cmd, handle, arg);
        switch (cmd) {
            // 查询出绑定信息
            case 2182:
                LnkgMiscInfo info = CLib.ClLaMiscInfoGet();
                // Without bind info the reply is ignored and the page keeps its current state.
                if (info == null || info.epb_info == null) {
                    break;
                }
                mIvTick.setImageResource(R.drawable.ic_circle_tick);
                updateBindInfo(info.epb_info);
                mBtnUnbind.setEnabled(true);
                mBtnChange.setText(getString(R.string.linkage_bind_email_change));
                break;
            // 邮箱/手机解绑成功
            case 2186:
                // Clearing the cached email keeps the next resume from showing the old address
                // before its query returns.
                LnkgUserInfoCache.setLnkgUserEmail("");
                mBtnChange.setVisibility(View.GONE);
                mBtnUnbind.setVisibility(View.GONE);
                mTvDesc.setText(R.string.linkage_bind_email_unbind_success);
                break;
            // 显示为未绑定状态
            case 2183:
                LnkgUserInfoCache.setLnkgUserEmail("");
                mIvTick.setImageResource(R.drawable.ic_circle_cross);
                mTvDesc.setText("");
                mBtnUnbind.setEnabled(false);
                mBtnChange.setText(getString(R.string.linkage_bind_email));
                break;
        }
    }

    private void updateBindInfo(LnkgEmailPhoneBindInfo info) {
        // Only a valid bound email is shown and cached; otherwise the text and the cache are left
        // alone.
        if (info == null || !info.isEmailValid()) {
            return;
        }
        showEmailDesc(info.bind_email_content);
        LnkgUserInfoCache.setLnkgUserEmail(info.bind_email_content);
    }

    private void showEmailDesc(String email){
        String descFormat = getString(R.string.linkage_bind_email_bound_desc);
        mTvDesc.setText(String.format(descFormat, email));
    }
}
