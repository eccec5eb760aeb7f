/*
 * Shows the keys of one RF device's key state as a three-column grid, followed by an extra tile
 * for adding a key, and lets the user try, learn, rename or delete keys. The device handle comes
 * from the launching intent. onResume and the device callback both re-read the state through
 * initOrRefreshDevData, and only when that yields a state do they rebuild the grid with
 * initOrRefreshKeyList. Taps and long presses on tiles send commands through CLib or open
 * RFIrtLearnActivity or RFIrtLearnWaitActivity, passing the same handle.
 */
package com.galmevo.rf.irt;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFIrtKey;
import com.ixnezo.clib.RFIrtState;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolderData;
import com.galmevo.common.recycler.BaseRecyclerAdapter;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.common.recycler.impl.IItemClickListener;
import com.galmevo.common.recycler.impl.IItemLongClickListener;
import com.galmevo.rf.irt.holder.CustomKeyHolder;
import com.galmevo.rf.irt.holder.IrtListItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 自定义键链页面
 */
public class RFIrtCustomKeyActivity extends BaseActivity {
	/**
	 * Device handle read from the "handle" extra, or 0 when there are no extras; it filters
	 * callbacks and is passed to every CLib call and child page.
	 */
	private int mHandle;

	private Slave slave;
	private DevInfo dev;

	/**
	 * Last key state found; it is only replaced by a non-null state, so a failed lookup leaves the
	 * previous one in place for initOrRefreshKeyList.
	 */
	private RFIrtState rfIrtState;

	private List<CustomKeyHolder.CustomKeyHolderData> mListDatas;
	private BaseRecyclerAdapter mAdapter;
	private RecyclerView mRecyclerView;
	
	private void getExtraData() {
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			mHandle = bundle.getInt("handle", 0);
		}
	}

	@Override
	protected void CallbackHandler(int event, int handle, int errNo) {
		super.CallbackHandler(event, handle, errNo);
		// Events for other handles, and any event once the activity is finishing, are ignored;
		// event 4 for this handle refreshes the grid the same way onResume does.
		if (mHandle == handle && !isFinishing()) {
			switch (event) {
				case 4 :
					if (initOrRefreshDevData()) {
						initOrRefreshKeyList();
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

		mAdapter = new SimpleRecyclerAdapter();
		// The data list is created here, so initOrRefreshKeyList relies on this method having run
		// first.
		mListDatas = new ArrayList<>();

		final int spanCount = 3;
		GridLayoutManager manger = new GridLayoutManager(this, spanCount);
		// 设置垂直方向列表
		manger.setOrientation(GridLayoutManager.VERTICAL);
		// 使用自定义的分隔线
		IrtListItemDecoration itemDecoration = new IrtListItemDecoration(this, 2.0F);
		// 设置自定义间距, 并设置间距颜色
		itemDecoration.setItemSpace(3);
		itemDecoration.setLineColor(0);

		// mRecyclerView is created in onCreate, so this method must run after that assignment.
		mRecyclerView.setLayoutManager(manger);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addItemDecoration(itemDecoration);
		// With no animator, the whole-list notifyDataSetChanged refreshes redraw tiles without
		// item animations.
		mRecyclerView.setItemAnimator(null);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();

		mRecyclerView = new RecyclerView(this);
		mRecyclerView.setBackgroundResource(R.color.main_color);

		setContentView(mRecyclerView);

		setTitleVisibility(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (initOrRefreshDevData()) {
			initOrRefreshKeyList();
		}
	}

	/**
	 * Returns true only when the slave, its private data and the key state are all present; slave
	 * and dev are updated whenever a slave is found even if the state is missing, so callers must
	 * check the result before using rfIrtState.
	 */
	protected boolean initOrRefreshDevData() {
		RFIrtState irtState = null;
		Slave slave = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
		if (null != slave) {
			this.slave = slave;
			dev = slave.dev_info;
			RfWukongInfo rfWukongInfo = (RfWukongInfo) slave.rfdev.dev_priv_data;
			if (null != rfWukongInfo) {
				irtState = rfWukongInfo.irt_state;
				if (irtState != null){
					rfIrtState = irtState;
				}
			}
		}
		return irtState != null;
	}


	//---------------------------------------------------------------------------------------
	//	键值列表操作
	//---------------------------------------------------------------------------------------
	/**
	 * 初始化或刷新键值列表
	 */
	private void initOrRefreshKeyList() {
		// One slot past the keys is reserved for the add tile, e.g. num 4 gives 5 items, indices 0
		// to 4.
		int addItemCount = 1;
		int keyCount = rfIrtState.num + addItemCount;
		List<CustomKeyHolder.CustomKeyHolderData> newDatas = new ArrayList<>();
		for (int i = 0; i < keyCount; ++i) {
			CustomKeyHolder.CustomKeyHolderData itemData;
			// Holder objects are reused by position so their listeners are kept; new ones are
			// built only when the list grows, and surplus ones are dropped when it shrinks.
			if (i < mListDatas.size()) {
				itemData = mListDatas.get(i);
			} else {
				itemData = buildKeyItem();
			}
			// Whatever getKey returns for this index, null included, is packed; a null key is what
			// turns an item into the add tile.
			RFIrtKey key = rfIrtState.getKey(i);
			packingItemData(itemData, key);
			newDatas.add(itemData);
		}
		mListDatas.clear();
		mListDatas.addAll(newDatas);
		mAdapter.updataData(mListDatas);
		mAdapter.notifyDataSetChanged();
	}

	private CustomKeyHolder.CustomKeyHolderData buildKeyItem() {
		CustomKeyHolder.CustomKeyHolderData itemData = new CustomKeyHolder.CustomKeyHolderData();

		// Tap: a learned key is sent as a try command, an unlearned key starts learning, and the
		// add tile (null key) opens the learn page for a new key.
		itemData.mItemClickListener = new IItemClickListener() {
			@Override
			public void onItemClick(View view, BaseHolderData holderData) {
				RFIrtKey key = (RFIrtKey) holderData.mOriData;
				if (null != key) {
					if (key.valid) {
						CLib.ClRfDevIrtKeyTry(mHandle, key.id);
					} else {
						showLearnCodePage(key);
					}
				} else {
					showLearnPage(null);
				}

			}
		};

		// Long press: a real key gets the rename / relearn / delete menu, while the add tile
		// behaves as on tap; returning true consumes the event.
		itemData.mItemLongClickListener = new IItemLongClickListener() {
			@Override
			public boolean onItemLongClick(View view, BaseHolderData holderData) {
				RFIrtKey key = (RFIrtKey) holderData.mOriData;
				if (null != key) {
					showStripDialog(key);
				} else {
					showLearnPage(null);
				}
				return true;
			}
		};
		return itemData;
	}

	/**
	 * 打包item数据
	 */
	private void packingItemData(CustomKeyHolder.CustomKeyHolderData dest, RFIrtKey src) {
		dest.mOriData = src;
		if (src == null){
			dest.isAddItem = true;
		}else{
			dest.isAddItem = false;
			dest.title = src.key_name;
			dest.desc = src.valid ? "" : getString(R.string.rf_irt_key_not_learn);
		}
		// The add tile also counts as learned, so only real keys with valid false are shown as not
		// learned.
		dest.isLearned = src == null || src.valid;
	}


	//---------------------------------------------------------------------------------------
	//	内部工具
	//---------------------------------------------------------------------------------------
	private void showStripDialog(final RFIrtKey key) {
		final StripDialog stripDialog = new StripDialog(this);
		stripDialog.setCancelButtonTextColor(getResources().getColor(R.color.read_gray));
		//display item
		stripDialog.setItems(
				new String[] {
						getString(R.string.rf_irt_key_rename),
						getString(R.string.rf_irt_key_relearn),
						getString(R.string.rf_irt_key_delete)
				},
				new int[] {
						getResources().getColor(R.color.main_color),
						getResources().getColor(R.color.main_color),
						getResources().getColor(R.color.comm_red)
				});
		//set click event listener
		stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String item, int position) {
				// Positions follow the order of the items array above: 0 renames, 1 relearns,
				// anything else deletes.
				if (position == 0) {
					// 改名
					showLearnPage(key);
				} else if (position == 1){
					// 重新学习
					showLearnCodePage(key);
				} else {
					// 删除
					showDeleteDialog(key);
				}
				dialog.dismiss();
			}
		});
		stripDialog.show();
	}

	private void showDeleteDialog(final RFIrtKey key) {
		final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);
		dialog.setTitle(getString(R.string.rf_irt_key_dialog_del));
		dialog.setTitleTextColor(0xFF000000);
		String msgFormat = getString(R.string.rf_irt_key_dialog_del_msg);
		String msg = String.format(msgFormat,key.key_name);
		dialog.setMsg(msg);
		dialog.setPositiveButton(getString(R.string.common_del_dev),getResources().getColor(R.color.comm_red), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the delete command is sent here; the grid changes when the state is next
				// refreshed by the callback or onResume.
				CLib.ClRfDevIrtKeyDelete(mHandle, key.id);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButtonTextColor(getResources().getColor(R.color.read_gray));
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showLearnCodePage(RFIrtKey key) {
		// Sends the learn request with flag 1 for this key's id and name, then opens the wait page
		// while this page stays in the back stack.
		CLib.ClRfDevIrtKeyLearn(mHandle, (byte) 1, key.id, key.key_name);
		RFIrtLearnWaitActivity.showThisPage(this, mHandle);
	}

	/***
	 * 显示改名或者添加键值的页面
	 * @param key 为null表示添加新键值
	 */
	private void showLearnPage(RFIrtKey key) {
		// Passing id 0 with needLearnCode true opens the add flow; a real key id with false opens
		// rename only.
		if (null == key) {
			RFIrtLearnActivity.showThisPage(this, mHandle, 0, true);
		} else {
			RFIrtLearnActivity.showThisPage(this, mHandle, key.id, false);
		}
	}
}
