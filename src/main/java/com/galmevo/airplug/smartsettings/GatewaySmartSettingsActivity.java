/*
 * Builds the settings list for a gateway device and carries out the actions its rows trigger.
 * onProvideItems asks one builder per row, and a builder returns null when the device does not
 * report support. setItemTitle then adds each row and marks the first row of each group with a
 * section title, using the itemFlag and lastAddItemFlag bitmasks. Toggle rows hand their new value
 * to cmdHandler under a CMD_ id, and doSendCmd maps those same ids to library calls. Other rows
 * open another page with the device handle, or open a dialog for compatibility mode, RF channel or
 * clearing all accessories.
 */
package com.galmevo.airplug.smartsettings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommApConfig;
import com.ixnezo.clib.CommWanConfig;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.rf.RFGWHotPotsSettingActivity;
import com.galmevo.rf.RFGWNetworkSettingsActivity;
import com.galmevo.rf.RFGWOutsideSettingActivity;
import com.galmevo.rf.RFGWVaseTabLedActivity;
import com.galmevo.rf.RFGWWiFiManageActivity;

import java.util.ArrayList;

public class GatewaySmartSettingsActivity extends BaseSmartSettingsActivity {
	/**
	 * Byte values written into ap.enable and passed as the defence action in doSendCmd.
	 */
	private static final byte ACT_DISABLE = 0;
	private static final byte ACT_ENABLE = 1;

	// 开启中继
	private static final int CMD_GW_WIFI_RELAY = 1;
	// 开启Wi-Fi热点
	private static final int CMD_GW_WIFI_HOTPOTS = 2;
	// 开启网关智能防护
	private static final int CMD_GW_SMART_DEFENCE = 3;
	// 远程联动报警
	private static final int CMD_GW_LINK_ALARM = 4;

	/**
	 * Minimum softVersion that SlaveStatInfo.isUpperVersion must accept before the clear-all row
	 * is offered; the next constant does the same for the compatibility row.
	 */
	private final String SUPPORT_CLEAR_VERSION = "1.0.26";
	private final String SUPPORT_COMPAT_VERSION = "1.0.28";

	/**
	 * Gateway-specific info cast from devInfo in onProvideItems; the alarm, link-alarm and LED
	 * builders read it, so it must be assigned before they run.
	 */
	private RFDevGwInfo mRfDevGwInfo = null;
	/**
	 * Bitmask of the rows added during the current build, one bit per row: defence 1, push alarm
	 * 1<<8, link alarm 1<<11, LED 1<<9, Wi-Fi manager 1<<10, hotspot 1<<1, compat 1<<2, channel
	 * 1<<3, clear 1<<4, WAN 1<<5, DHCP 1<<6, reboot 1<<7.
	 */
	private int itemFlag = 0;
	/**
	 * Bits of the rows already tried earlier in the current group, whether or not they were added;
	 * reset to zero at the start of each group.
	 */
	private int lastAddItemFlag = 0;
	
	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_GATEWAY;
	}

	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
	}

	@Override
	protected boolean isEplugDevInfoPageShowAllInfo() {
		return false;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> tmpList = new ArrayList<SmartSettingsItem>();
		// Without valid device info no row can be built, so an empty list is returned.
		if (!initDefaultDevInfo()) {
			return tmpList;
		}

		if (devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null) {
			mRfDevGwInfo = (RFDevGwInfo) devInfo.com_udp_info.device_info;
		}

		// Cleared on every build so flags from an earlier list do not suppress titles in this one.
		itemFlag = 0x0;

		// lastAddItemFlag 记录本组中已处理项的标志位，本组第一个添加的项显示分组标题
		SmartSettingsItem item = buildSmartDefenceItem();
		// Reset after the first builder, but before its row is added, so the defence row starts
		// the alarm group with an empty mask and receives the title.
		lastAddItemFlag = 0x0;
		item = setItemTitle(tmpList, item, R.string.gw_vase_defence_alarm, 1);

		item = buildHpGwPushAlarmItem();
		// After a row is tried, its bit joins lastAddItemFlag, so the next row gets a title only
		// if none of the earlier rows in this group were added.
		lastAddItemFlag |= 1;
		item = setItemTitle(tmpList, item, R.string.gw_vase_defence_alarm, 1 << 8);

		item = buildLinkAlarm();
		lastAddItemFlag |= 1 << 8;
		item = setItemTitle(tmpList, item, R.string.gw_vase_defence_alarm, 1 << 11);

		lastAddItemFlag |= 1 << 11;
		// At a group's end lastAddItemFlag holds every bit of the group; a nonzero overlap with
		// itemFlag means at least one group row was added, and the list's tail is then that
		// group's final row.
		if (!tmpList.isEmpty() && (itemFlag & lastAddItemFlag) != 0x0) {
			tmpList.get(tmpList.size() - 1).setLastItem(true);
		}

		item = buildHpGwLedControlItem();
		lastAddItemFlag = 0x0;
		// Example: if the LED row is null, bit 9 stays clear, so the Wi-Fi manager row sees
		// itemFlag & (1<<9) == 0 and takes the device-control title; the hotspot row then sees bit
		// 10 set and gets none.
		item = setItemTitle(tmpList, item, R.string.device_control, 1 << 9);

		item = buildWiFiManagerItem();
		lastAddItemFlag |= 1 << 9;
		item = setItemTitle(tmpList, item, R.string.device_control, 1 << 10);

		item = buildWiFiHotItem();
		lastAddItemFlag |= 1 << 10;
		item = setItemTitle(tmpList, item, R.string.device_control, 1 << 1);

		// Looked up once and shared by the compat and clear-all builders, which both return null
		// when it is null.
		SlaveStatInfo info = CLib.clLookupSlaveStatInfo(mHandle);

		item = buildCompatItem(info);
		lastAddItemFlag |= 1 << 1;
		item = setItemTitle(tmpList, item, R.string.device_control, 1 << 2);

		item = buildChannelItem();
		lastAddItemFlag |= 1 << 2;
		item = setItemTitle(tmpList, item, R.string.device_control, 1 << 3);

		item = buildClearDeviceItem(info);
		lastAddItemFlag |= 1 << 3;
		item = setItemTitle(tmpList, item, R.string.device_control, 1 << 4);

		lastAddItemFlag |= 1 << 4;
		if (!tmpList.isEmpty() && (itemFlag & lastAddItemFlag) != 0x0) {
			tmpList.get(tmpList.size() - 1).setLastItem(true);
		}

		lastAddItemFlag = 0x0;
		item = buildWanItem();
		item = setItemTitle(tmpList, item, R.string.rf_gw_s4_network_params, 1 << 5);

		item = buildDhcpItem();
		lastAddItemFlag |= 1 << 5;
		item = setItemTitle(tmpList, item, R.string.rf_gw_s4_network_params, 1 << 6);

		lastAddItemFlag |= 1 << 6;
		if (!tmpList.isEmpty() && (itemFlag & lastAddItemFlag) != 0x0) {
			tmpList.get(tmpList.size() - 1).setLastItem(true);
		}

		// Reboot row comes from the base class and forms a group of its own.
		item = obtainRebootItem();
		lastAddItemFlag = 0x0;
		item = setItemTitle(tmpList, item, R.string.parameter_adjust, 1 << 7);

		lastAddItemFlag |= 1 << 7;
		if (!tmpList.isEmpty() && (itemFlag & lastAddItemFlag) != 0x0) {
			tmpList.get(tmpList.size() - 1).setLastItem(true);
		}

		// Binary dump of which rows were built, for example 10000001 when only the defence and
		// reboot rows exist.
		Log.Activity.i("gateway itemFlag : " + Integer.toBinaryString(itemFlag));
		return tmpList;
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	/**
	 * Null items are passed through untouched, so callers can chain every builder without null
	 * checks; a non-null item is titled if it is first in its group, appended, and its flag bit
	 * set.
	 */
	private SmartSettingsItem setItemTitle(ArrayList<SmartSettingsItem> tmpList, SmartSettingsItem item, int resId,
			int flag) {
		if (item != null) {
			if ((itemFlag & lastAddItemFlag) == 0x0) {
				item.setTitleMsg(getString(resId), null, true, false, null);
			}
			tmpList.add(item);
			itemFlag = itemFlag | flag;
		}
		return item;
	}

	@Override
	protected void obtainExtrasData(Bundle mBundle) {

	}

	/**
	 * 构建智能防护
	 */
	private SmartSettingsItem buildSmartDefenceItem() {
		// Offered only for this gateway type, when linkage is enabled and the current user is the
		// community super user.
		if (RFGWS3Dev.isRFGWS3Dev(devInfo) && ConfigUtils.is_support_linkage
				&& LinkageCommunityUtils.isSuperInCurCommunity()) {
			// The ternary binds after the && chain, so lum_info.enable is read only when
			// com_udp_info exists, LAN-user management is supported and lum_info is present; any
			// other case shows off.
			boolean enable = devInfo.com_udp_info != null
					&& devInfo.com_udp_info.support_lanusers_manage
					&& devInfo.com_udp_info.lum_info != null ? devInfo.com_udp_info.lum_info.enable
					: false;
			return SmartSettingsItem.buildSingleChoiceItem(getString(R.string.linage_intelligent_safety),
					getString(R.string.linage_intelligent_safety_desc_item), enable,
					new SmartSettingsItem.OnSelectedListener<Boolean>() {
						@Override
						public void onSelected(View v, Boolean curValue, Boolean newValue) {
							cmdHandler.onHappened(CMD_GW_SMART_DEFENCE, newValue);
						}
					});
		}

		return null;
	}

	/**
	 * 构建网关设置热点热点
	 */
	private SmartSettingsItem buildWiFiHotItem() {
		if (null == devInfo.com_udp_info || !devInfo.com_udp_info.is_support_ap_config
				|| null == devInfo.com_udp_info.ap_config) {
			return null;
		}

		// Two listeners: tapping the row body opens the hotspot settings page, while the switch
		// sends CMD_GW_WIFI_HOTPOTS; the switch shows on only when ap_config.enable equals 1.
		return SmartSettingsItem.buildProSingleChoiceItem(getString(R.string.rf_gw_s4_ap_config),
				null, devInfo.com_udp_info.ap_config.enable == 1, null,
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v, String curValue, String newValue) {
						Bundle bundle = new Bundle();
						bundle.putInt("handle", mHandle);
						UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWHotPotsSettingActivity.class, bundle);
					}
				}, new SmartSettingsItem.OnSelectedListener<Boolean>() {
					@Override
					public void onSelected(View v, Boolean curValue, Boolean newValue) {
						cmdHandler.onHappened(CMD_GW_WIFI_HOTPOTS, newValue);
					}
				});
	}

	/**
	 * 构建自定义wifi设置
	 */
	private SmartSettingsItem buildWiFiManagerItem() {
		if (null == devInfo || null == devInfo.com_udp_info
				|| !devInfo.com_udp_info.is_support_dev_wifi_state) {
			return null;
		}

		return SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_s3_wifi_management),
				null, null, new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v, String curValue, String newValue) {
						Bundle bundle = new Bundle();
						bundle.putInt("handle", mHandle);
						UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWWiFiManageActivity.class, bundle);
					}
				});
	}

	/**
	 * 构建设备wan口设备
	 */
	private SmartSettingsItem buildWanItem() {
		if (null == devInfo.com_udp_info || !devInfo.com_udp_info.is_support_wan_config) {
			return null;
		}
		return SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_s4_outside_setting), null, null,
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v, String curValue, String newValue) {
						// The WAN config is read at tap time, not build time, so it reflects the
						// latest device report.
						CommWanConfig cwc = devInfo.com_udp_info.wan_config;
						// One WAN entry opens the network settings page, with ActivityShowType 1
						// when its wan_phy_type is 1 and 2 otherwise; two entries open the outside
						// settings page; a null config or any other count does nothing.
						if (null != cwc && null != cwc.config && cwc.config.length == 1) {
							Bundle bundle = new Bundle();
							bundle.putInt("handle", mHandle);
							if (cwc.config[0].wan_phy_type == 1) {
								bundle.putInt("ActivityShowType", 1);
							} else {
								bundle.putInt("ActivityShowType", 2);
							}
							UIHelper.showPage(GatewaySmartSettingsActivity.this,
									RFGWNetworkSettingsActivity.class, bundle);
						} else if (null != cwc && null != cwc.config && cwc.config.length == 2) {
							Bundle bundle = new Bundle();
							bundle.putInt("handle", mHandle);
							UIHelper.showPage(GatewaySmartSettingsActivity.this,
									RFGWOutsideSettingActivity.class, bundle);
						}
					}
				});
	}

	/**
	 * 内部DHCP设置
	 */
	private SmartSettingsItem buildDhcpItem() {
		if (null == devInfo.com_udp_info || !devInfo.com_udp_info.is_support_dhcp_server) {
			return null;
		}
		return SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_s4_inside_setting), null, null,
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v, String curValue, String newValue) {
						Bundle bundle = new Bundle();
						bundle.putInt("handle", mHandle);
						// Same page as the single-WAN case, with ActivityShowType 3 selecting the
						// DHCP view.
						bundle.putInt("ActivityShowType", 3);
						UIHelper.showPage(GatewaySmartSettingsActivity.this,
								RFGWNetworkSettingsActivity.class, bundle);
					}
				});
	}

	/**
	 * 构建清空设备项
	 *
	 * @param info 设备信息
	 * @return 如果版本支持，则返回可用的清空项
	 */
	private SmartSettingsItem buildClearDeviceItem(final SlaveStatInfo info) {
		if (info == null || !SlaveStatInfo.isUpperVersion(SUPPORT_CLEAR_VERSION, info.softVersion))
			return null;

		return SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_delete_all), null, null,
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v, String curValue, String newValue) {
						// The formatted serial number becomes the confirmation dialog's title.
						String deviceSN = MyUtils.formatSnShow(devInfo.sn);
						showDeleteAllSlaveDialog(deviceSN);
					}
				});
	}

	/**
	 * 显示删除所有配件弹框
	 * 
	 * @param titleTxt
	 */
	private void showDeleteAllSlaveDialog(String titleTxt) {
		final Resources res = getResources();

		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setMsg(res.getString(R.string.rf_gw_deleteall_msg));
		dialog.setTitle(titleTxt);
		dialog.setPositiveButton(res.getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts nonzero so that, when devInfo is null, the error branch reports this
				// value through showRSErro instead of claiming success.
				int result = 4;

				if (devInfo != null) {
					result = RFDevGwInfo.RFGWDevDelAll(devInfo);
				}

				// Zero from RFGWDevDelAll is success; the dialog is dismissed on success and
				// failure alike.
				if (result == 0) {
					AlertToast.showAlert(getBaseContext(),res.getString(R.string.common_success));
				} else {
					CLib.showRSErro(getBaseContext(), result);
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(res.getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButtonTextColor(getResources().getColorStateList(R.color.selector_text_black_to_white));
		dialog.setPositiveButtonBg(R.drawable.selector_rect_corner_right);
		dialog.setNegativeButtonTextColor(getResources().getColorStateList(R.color.selector_text_gray_or_dark));
		dialog.setNegativeButtonBg(R.drawable.selector_rect_corner_left);

		dialog.show();
	}

	/**
	 * 构建兼容模式设置
	 */
	private SmartSettingsItem buildCompatItem(final SlaveStatInfo info) {
		if (info == null || !SlaveStatInfo.isUpperVersion(SUPPORT_COMPAT_VERSION, info.softVersion))
			return null;

		return SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_compat), null, null,
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v, String curValue, String newValue) {
						// Gateway info is fetched at tap time; null is shown as device offline.
						RFDevGwInfo rfGwInfo = RFDevGwInfo.getGwInfoFromDev(devInfo);
						if (rfGwInfo != null) {
							// The current channel is passed through so that changing the
							// compatibility mode resends the channel unchanged.
							buildModeAlert(rfGwInfo.commpat, rfGwInfo.channel);
						} else {
							AlertToast.showAlert(GatewaySmartSettingsActivity.this, getString(R.string.sys_dev_offline));
						}
					}
				});
	}

	/**
	 * 构建设置频率
	 */
	private SmartSettingsItem buildChannelItem() {
		// Shown only when ConfigUtils.is_expo is set.
		if (!ConfigUtils.is_expo)
			return null;

		return SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_channel_switch), null, null,
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v, String curValue, String newValue) {
						RFDevGwInfo rfGwInfo = RFDevGwInfo.getGwInfoFromDev(devInfo);
						if (rfGwInfo != null) {
							// The current compatibility mode is passed through so a channel change
							// keeps that mode.
							buildChannelAlert(rfGwInfo.commpat);
						} else {
							AlertToast.showAlert(GatewaySmartSettingsActivity.this, getString(R.string.sys_dev_offline));
						}
					}
				});
	}

	@SuppressWarnings("deprecation")
	private Drawable buildBackgroudDrawable() {
		int cornerSize = ScreenUtil.dp2px(getBaseContext(), 8);
		int defColor = getResources().getColor(R.color.gate_gray);
		int selectColor = getResources().getColor(R.color.main_color);

		GradientDrawable defDrawable = ViewUtils.buildShapeStrokeDrawable(defColor, defColor, 1, cornerSize);
		GradientDrawable selectDrawable = ViewUtils.buildShapeStrokeDrawable(selectColor, selectColor, 1, cornerSize);
		return ViewUtils.buildStateListDrawable(null, selectDrawable, selectDrawable, defDrawable);
	}

	@SuppressLint("InflateParams")
	private View buildView(View.OnClickListener listener, byte mode) {
		View view = getLayoutInflater().inflate(R.layout.alert_mode_choose, null);
		TextView modeDef = (TextView) view.findViewById(R.id.txtv_alert_mode);
		TextView modeLevel1 = (TextView) view.findViewById(R.id.txtv_alert_mode_1);
		TextView modeLevel2 = (TextView) view.findViewById(R.id.txtv_alert_mode_2);

		modeDef.setBackgroundDrawable(buildBackgroudDrawable());
		modeLevel1.setBackgroundDrawable(buildBackgroudDrawable());
		modeLevel2.setBackgroundDrawable(buildBackgroudDrawable());

		// Level labels are the shared level string with the digit appended, matching the toast
		// text in buildModeAlert.
		modeLevel1.setText(getString(R.string.rf_gw_compat_level) + 1);
		modeLevel2.setText(getString(R.string.rf_gw_compat_level) + 2);

		// Highlights the current mode: 0 is default, 1 is level 1, and any other value, for
		// example 5, highlights level 2.
		if (mode == 0) {
			modeDef.setSelected(true);
		} else if (mode == 1) {
			modeLevel1.setSelected(true);
		} else {
			modeLevel2.setSelected(true);
		}

		modeDef.setOnClickListener(listener);
		modeLevel1.setOnClickListener(listener);
		modeLevel2.setOnClickListener(listener);

		return view;
	}

	/**
	 * 设置acp配置模式
	 *
	 * @param mode
	 */
	private void buildModeAlert(byte mode, final byte channel) {
		// The listener must exist before buildView, yet the dialog it dismisses is created from
		// that view, so the dialog reference is injected afterwards through setDialog.
		AlertDialogInterface adi = new AlertDialogInterface() {
			private CustomSlidDialog alertDialog;

			@Override
			public void onClick(View v) {
				byte commpat = 0;
				switch (v.getId()) {
				case R.id.txtv_alert_mode:
					commpat = 0;
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_def));
					break;
				case R.id.txtv_alert_mode_1:
					commpat = 1;
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_level) + 1);
					break;
				case R.id.txtv_alert_mode_2:
				// Any unrecognised view id is treated as level 2, like the third option.
				default:
					commpat = 2;
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_level) + 2);
					break;
				}
				// Sends the chosen mode with the channel captured when the dialog was opened, then
				// closes the dialog.
				CLib.ClRFGWModeSet(mHandle, commpat, channel);
				alertDialog.dismiss();
			}

			@Override
			public void setDialog(CustomSlidDialog dialog) {
				alertDialog = dialog;
			}
		};

		CustomSlidDialog alertDialog = CustomSlidDialog.viewDialog(this, buildView(adi, mode),
				ScreenUtil.dp2px(this, 96));
		// Must run before show so that alertDialog is set before any option can be tapped.
		adi.setDialog(alertDialog);
		alertDialog.show();
	}

	/**
	 * 设置acp频率
	 *
	 * @param mode
	 */
	private void buildChannelAlert(final byte mode) {
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		dialog.setTitle(getString(R.string.rf_gw_channel_switch));
		// Numeric input only, so the text is digits; a value too long for an int throws
		// NumberFormatException.
		dialog.setEditInputType(InputType.TYPE_CLASS_NUMBER);
		dialog.setEditHintText("1-127, e.g. 1 3 77 79 81 83 94 110");

		dialog.setPositiveButton(getResources().getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputText = dialog.getEditView().getEditableText().toString();
				// Empty input shows a toast and leaves the dialog open.
				if (TextUtils.isEmpty(inputText)) {
					AlertToast.showAlert(getApplicationContext(),getString(R.string.rf_gw_channel_no_input));
				} else {
					int channel;
					try {
						channel = Integer.parseInt(inputText);
					} catch (NumberFormatException e) {
						// 超出范围的输入按不支持的信道处理
						channel = -1;
					}
					// Accepts 1 to 127, which fits a signed byte, so the cast below never wraps;
					// for example "77" is sent, while "200" or "0" shows the unsupported-channel
					// toast and keeps the dialog open.
					if (channel > 0 && channel <= 127) {
						int result = CLib.ClRFGWModeSet(mHandle, mode, (byte) channel);
						if (result == 0) {
							AlertToast.showAlert(getBaseContext(), getResources().getString(
									R.string.common_success));
						} else {
							CLib.showRSErro(getBaseContext(), result);
						}
						// After a send attempt the dialog closes whether the result was success or
						// an error.
						dialog.dismiss();
					} else {
						AlertToast.showAlert(getApplicationContext(),getString(R.string.rf_gw_channel_support));
					}
				}
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private SmartSettingsItem buildLinkAlarm() {
		// Shown only when the gateway marks its union alarm fields as valid; the switch starts at
		// union_alarm_onoff.
		if (mRfDevGwInfo == null || !mRfDevGwInfo.union_alarm_valid) {
			return null;
		}

		return SmartSettingsItem.buildSingleChoiceItem(getString(R.string.rf_gw_linkalarm), null,
				mRfDevGwInfo.union_alarm_onoff, new SmartSettingsItem.OnSelectedListener<Boolean>() {
					@Override
					public void onSelected(View v, Boolean curValue, Boolean newValue) {
						cmdHandler.onHappened(CMD_GW_LINK_ALARM, newValue);
					}
				});
	}


	private SmartSettingsItem buildHpGwPushAlarmItem() {
		// Needs both the support flag and a non-null hpinfo; the LED row below uses the same test,
		// so the two rows appear or vanish together.
		if (mRfDevGwInfo == null || mRfDevGwInfo.hpinfo == null || !mRfDevGwInfo.support_hpinfo) {
			return null;
		} else {
			return SmartSettingsItem.buildRightMoreItem(getString(R.string.gw_vase_alarm_setting),
					 null, null,
					new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View v, String curValue, String newValue) {
							// Opens the alarm dialog in place rather than a new page.
							UIHelper.showVaseGwAlarmDialog(mActivity, mHandle);
						}
					});
		}
	}

	private SmartSettingsItem buildHpGwLedControlItem() {
		if (mRfDevGwInfo == null || mRfDevGwInfo.hpinfo == null || !mRfDevGwInfo.support_hpinfo) {
			return null;
		} else {
			return SmartSettingsItem.buildRightMoreItem(getString(R.string.gw_vase_led_control), null,
					null, new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View v, String curValue, String newValue) {
							Intent intent = new Intent(mActivity, RFGWVaseTabLedActivity.class);
							intent.putExtra("handle", mHandle);
							mActivity.startActivity(intent);
						}
					});
		}
	}

	@Override
	protected void doSendCmd(int cmdId, Object value, boolean status) {
		// The base class handles the command first, then the gateway-specific ids below are
		// handled here.
		super.doSendCmd(cmdId, value, status);
		switch (cmdId) {
		case CMD_GW_WIFI_RELAY:
			if (devInfo == null || devInfo.com_udp_info == null) {
				return;
			}
			// Relay ignores value and inverts the last reported repeat_onoff, so each call asks
			// the device for the opposite of its current state.
			boolean isOn = !devInfo.com_udp_info.repeat_onoff;
			int result = CLib.ClSetRelayOnoff(mHandle, isOn);
			if (result != 0) {
				CLib.showRSErro(getBaseContext(), result);
			}
			break;
		case CMD_GW_WIFI_HOTPOTS:
			if (devInfo == null || devInfo.com_udp_info == null) {
				return;
			}
			CommApConfig ap = devInfo.com_udp_info.ap_config;
			if (value instanceof Boolean) {
				// Writes the new flag into the ap_config object held in devInfo, then sends that
				// whole config; a non-Boolean value turns the hotspot off.
				ap.enable = (Boolean) value ? ACT_ENABLE : ACT_DISABLE;
			} else {
				ap.enable = ACT_DISABLE;
			}
			result = CLib.ClSetApConfig(mHandle, ap);
			if (result != 0) {
				CLib.showRSErro(getBaseContext(), result);
			}
			break;
		case CMD_GW_SMART_DEFENCE:
			byte action = ACT_DISABLE;
			// Only a Boolean true enables; null or any other type disables.
			if (value instanceof Boolean && (Boolean) value) {
				action = ACT_ENABLE;
			}

			// The return code is only logged, not shown to the user.
			int ret = CLib.ClLanuserCtrl(mHandle, (byte) 1, action);
			Log.Activity.d("ClLanuserCtrl ret:" + ret + " ,action : " + action);
			break;
		case CMD_GW_LINK_ALARM:
			boolean onoff = false;
			if (value instanceof Boolean && (Boolean) value) {
				onoff = true;
			}
			// Only a Boolean true turns the linked alarm on; the result is logged only.
			ret = CLib.ClRfGwUnioAlarmOnoff(mHandle, onoff);
			Log.Activity.d("ClRfGwUnioAlarmOnoff ret: " + ret + ", onoff:" + onoff);
			break;
		default:
			break;
		}
	}

	/**
	 * A click listener that can be handed its dialog after construction, because the dialog is
	 * built from the view that holds the listener.
	 */
	private interface AlertDialogInterface extends View.OnClickListener {
		void setDialog(CustomSlidDialog dialog);
	}
}
