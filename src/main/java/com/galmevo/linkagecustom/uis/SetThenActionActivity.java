/*
 * Shows the step after the "then" choice in a custom linkage, with two rows: one goes to adding a
 * device and one to adding a delay. Row 1 opens ChooseTypeActivity and forwards this screen's
 * extras unchanged. Row 2 asks LinkageManager for a new config item and opens the delay wheel
 * dialog for it. When that dialog is confirmed, the hours, minutes and seconds become one delay in
 * seconds. The delay is stored on the item, the item is bound to the rule id taken from the
 * extras, and the screen closes.
 */
package com.galmevo.linkagecustom.uis;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.helpers.CuslinkUIHelper;
import com.galmevo.linkagecustom.uis.uiDatas.CommonData;

import java.util.List;

/**
 * 自定义联动"那么"之后的第一个界面，用于选择是添加设备还是添加一个延时
 */
public class SetThenActionActivity extends BaseActivity {

    /**
     * Row containers; setViews registers both with the base class, and clicks come back in
     * baseViewOnClickListerCallBack by view id.
     */
    private View mViewline1, mViewline2;
    private BaseButton mBBtnLeft1, mBBtnLeft2;
    private TextView mTxt1, mTxt2, mTxtRight1, mTxtRight2;
    /**
     * mConfigRuleItemId stays null until row 2 is clicked, and the delay callback reads it.
     * mCongigRuleId stays null when the intent has no extras.
     */
    private Long mConfigRuleItemId, mCongigRuleId;
    private byte mEditAction; // 传过来的编辑动作
    /**
     * The item peeked right after it is created on a row 2 click; it is passed to the delay
     * dialog.
     */
    private LnkgCustomRuleDeviceItemExport ruleDeviceItemExport; // 当前操作的配置项
    /**
     * Kept so row 1 can forward the same extras; it is null when the intent carried none.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuslink_choose_line2);
        // Runs before any click, so the rule id is ready when the delay dialog is confirmed.
        initExtras();
        setTitle(getString(R.string.cuslink_then));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 显示额外的设置
        List<LnkgCustomConfigItemExport> extraConfigs = LinkageManager.getInstance().getCustomExtraThenConfigs();
        // With an empty list, row 2 keeps the default delay label from setViews. Otherwise the
        // first extra config's title replaces it; a null first entry also leaves the label alone.
        if (!LnkgCustomUtils.isEmpty(extraConfigs)) {
            LnkgCustomConfigItemExport delayTitem = extraConfigs.get(0);
            if (delayTitem != null) {
                mTxt2.setText(delayTitem.title);
            }
        }
    }

    // 延时的滚轮点击确定的回调
    private CustomWheelViewHelper.OnCustomWheelDialogListener getListener() {
        // Anonymous subclass that overrides only the confirm callback and the scroll-stop
        // callback.
        return new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... selectedValue) {
                try {
                    // Exactly three values are expected, in the order hour, minute, second. Any
                    // other count, or null, is ignored: nothing is saved and the screen stays
                    // open.
                    if (selectedValue != null && selectedValue.length == 3) {

                        // 时*60*60+分*60+秒
                        int delay = 0;
                        // Example: values "1", "2" and "3" give 1*3600 + 2*60 + 3 = 3723 seconds.
                        delay = LnkgCustomUtils.parseInt(selectedValue[0]) * 60 * 60 +
                                LnkgCustomUtils.parseInt(selectedValue[1]) * 60 +
                                LnkgCustomUtils.parseInt(selectedValue[2]);
                        // A total of zero saves nothing and keeps the activity open.
                        if (delay != 0) {
                            LinkageManager.getInstance().configCustomDelay(mConfigRuleItemId, delay);
                            // The delay is set on the item first, then the item is attached to the
                            // rule, and only then does the activity close.
                            LinkageManager.getInstance().finishCustomConfig(mCongigRuleId, mConfigRuleItemId);
                            SetThenActionActivity.this.finish();
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only logged; no delay is stored and the screen stays
                    // open.
                    Log.Activity.e("selectedValue to integer err: " + e);
                }

            }

            @Override
            public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach,
                                       int currentWheel,
                                       String value,
                                       int lastWheelType) {
                // 滚动停止后，若时、分、秒都是0，则秒强制变成1
                if (lastWheelType == 0) {
                    // Only the two wheels other than the one that stopped are read. For example,
                    // if the hour wheel stops at 2 while minute and second are both 0, the second
                    // wheel is still set to 1, giving 2:00:01.
                    if (currentWheel == 0) {
                        int min = attach.getWheelValue(1);
                        int sec = attach.getWheelValue(2);

                        // 分，秒都是0，那么秒必须强制变成1秒
                        if (min == 0 && sec == 0) {
                            // Wheel index 2 is the seconds wheel, in the same order as
                            // selectedValue in onSure.
                            attach.notifyDataChanged(2, 1);
                        }
                    } else if (currentWheel == 1) {
                        int hour = attach.getWheelValue(0);
                        int sec = attach.getWheelValue(2);

                        // 时，秒都是0，那么秒必须强制变成1秒
                        if (hour == 0 && sec == 0) {
                            attach.notifyDataChanged(2, 1);
                        }
                    } else if (currentWheel == 2) {
                        // 如果是最后一个滚轮
                        int hour = attach.getWheelValue(0);
                        int min = attach.getWheelValue(1);

                        // 时，分都是0，那么秒必须强制变成1秒
                        if (hour == 0 && min == 0) {
                            // This also runs when the seconds wheel itself stopped at 0, so it is
                            // moved back to 1 whenever hour and minute are both 0.
                            attach.notifyDataChanged(2, 1);
                        }
                    }

                }

            }
        };
    }

    /**
     * 跳转到添加时间的方式的页面
     */
    private void gotoChooseTypePage() {
        // Passes the received extras as they are, which may be null. No config item is created for
        // this path.
        UIHelper.showPage(this, ChooseTypeActivity.class, mBundle);
    }

    /**
     * init
     */
    @Override
    protected void initSubView() {
        super.initSubView();

        mViewline1 = findViewById(R.id.rel_line1);
        mBBtnLeft1 = (BaseButton) findViewById(R.id.baseBtn_left1_img);
        mTxt1 = (TextView) findViewById(R.id.txt_line1);
        mTxtRight1 = (TextView) findViewById(R.id.txt_right1);

        mViewline2 = findViewById(R.id.rel_line2);
        mBBtnLeft2 = (BaseButton) findViewById(R.id.baseBtn_left2_img);
        mTxt2 = (TextView) findViewById(R.id.txt_line2);
        mTxtRight2 = (TextView) findViewById(R.id.txt_right2);

        // Both rows get the same tall height from resources before their content is set.
        mViewline1.getLayoutParams().height = (int) getResources().getDimension(R.dimen.bsvw_control_height_big);
        mViewline2.getLayoutParams().height = (int) getResources().getDimension(R.dimen.bsvw_control_height_big);

        // setViews uses the views found above, so it must come after the findViewById calls.
        setViews();
    }

    /**
     * 初始化从上一个activity传过来的数据
     */
    private void initExtras() {
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // If a key is missing, the action defaults to ADD and the rule id to 0.
            mEditAction = mBundle.getByte(CommonData.CUSTOM_LINK_ACTION_KEY, CommonData.CUSTOM_LINK_ACTION_ADD);
            mCongigRuleId = mBundle.getLong(CommonData.CUSTOM_LINK_CONFIG_RULE_ID, 0L);
        }
    }

    /**
     * set数据
     */
    private void setViews() {
        mTxt1.setText(getString(R.string.cuslink_then_dev));
        mTxt2.setText(getString(R.string.cuslink_then_delay));

        mTxtRight1.setVisibility(View.GONE);
        mTxtRight2.setVisibility(View.GONE);

        mBBtnLeft1.setVisibility(View.VISIBLE);
        mBBtnLeft2.setVisibility(View.VISIBLE);

        // Both buttons get the same style and shape values and differ only in image and colour;
        // the same colour is passed for both arguments of setColors.
        mBBtnLeft1.setStyle(2);
        mBBtnLeft1.setShape(3);
        mBBtnLeft1.setImageRid(R.drawable.cuslink_then_dev);
        mBBtnLeft2.setStyle(2);
        mBBtnLeft2.setShape(3);
        mBBtnLeft2.setImageRid(R.drawable.cuslink_then_delay);
        mBBtnLeft1.setColors(getResources().getColor(R.color.cuslink_then_dev), getResources().getColor(R.color.cuslink_then_dev));
        mBBtnLeft2.setColors(getResources().getColor(R.color.cuslink_then_delay), getResources().getColor(R.color.cuslink_then_delay));

        setSubViewOnClickListener(mViewline1);
        setSubViewOnClickListener(mViewline2);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        switch (v.getId()) {
            case R.id.rel_line1:
                gotoChooseTypePage();
                break;
            case R.id.rel_line2:
                // 现场new一个配置项
                mConfigRuleItemId = LinkageManager.getInstance().newCustomConfig(true, false);
                ruleDeviceItemExport = LinkageManager.getInstance().peekCustomConfig(mConfigRuleItemId);

                // The current row 2 text is passed into the dialog: either the default label or
                // the extra config title set in onResume.
                CuslinkUIHelper.showDelaySelecDialog(this, true, mTxt2.getText().toString(),
                        mCongigRuleId, mConfigRuleItemId, ruleDeviceItemExport, getListener());
                break;
            default:
                break;
        }

    }

}
