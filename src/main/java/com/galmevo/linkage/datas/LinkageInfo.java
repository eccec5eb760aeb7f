/*
 * Keeps the app-side copy of the linkage data that CLib reports: user ids, user name, language,
 * communities, and the two manifests (general and, when enabled in Config, custom), each tracked
 * by URL and timestamp. clibDataTrans copies a CLibLinkageInfo snapshot and calls updateManifest,
 * which compares timestamps to decide whether to drop a manifest and query CLib again, or to reuse
 * the LinkageManager memory copy or the LinkageCache disk copy. Manifest JSON arriving later
 * through the update callback goes to doUpdateManifest, which parses it with parseManifest, stores
 * it in LinkageManager under URL plus version, and may trigger reloadInfo.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkagecustom.datas.LnkgCustomManifest;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkageInfo implements LinkageCache.CacheRegister {
	//强制提升的标识
	public boolean force_tip_update = false;
	/* app cached data */
	int custom_manifest_time;
	String custom_manifest_url;
	int manifest_time;
	String manifest_url;
	LnkgCustomManifest customManifest;
	LnkgManifest manifest;
	byte language;					// 语言
	ArrayList<Integer> myUserId = new ArrayList<Integer>();
	ArrayList<LinkageCommunity> communities = new ArrayList<LinkageCommunity>();
	String userName = null;
	/**
	 * Read once in the constructor; when false, the custom manifest fields are neither filled nor
	 * cleared.
	 */
	private boolean support_custom_linkage = false;

	public LinkageInfo(CLibLinkageInfo clib) {
		support_custom_linkage = Config.getInstance().is_support_custom_linkage;
		clibDataTrans(clib);
	}

	/**
	 * The same URL may match both manifest_url and custom_manifest_url, so each gets its own try
	 * block and a parse failure in one leaves the other untouched. A parse that returns null
	 * (checkJson failed) still overwrites the field with null but stores nothing in
	 * LinkageManager. The reload runs only if updateManifest earlier flagged a newer timestamp and
	 * the new manifest supports the app; the flag is then reset so one download causes one reload.
	 */
	private void doUpdateManifest(String json, String url, int version) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(json)) return;
		try {
			if (url.equals(manifest_url)) {
				manifest = parseManifest(json, false);
				if (manifest != null) {
					LinkageManager.getInstance().putManifest(url + version, manifest);
					if (LinkageManager.getInstance().isNeedReloadInfo() && manifest.isAppSupport()) {
						LinkageManager.getInstance().reloadInfo();
						LinkageManager.getInstance().setReloadInfo(false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			manifest = null;
			Log.CLibService.e("parse manifest error, manifest = " + json);
		}

		try {
			if (url.equals(custom_manifest_url)) {
				customManifest = (LnkgCustomManifest) parseManifest(json, true);
				if (customManifest != null) {
					LinkageManager.getInstance().putManifest(url + version, customManifest);
					if (LinkageManager.getInstance().isNeedCustomReloadInfo() && customManifest.isAppSupport()) {
						LinkageManager.getInstance().reloadInfo();
						LinkageManager.getInstance().setCustomReloadInfo(false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			customManifest = null;
			Log.CLibService.e("parse manifest error, custom manifest = " + json);
		}
	}
	/**
	 * Resets the user and general manifest state; the custom manifest fields are left for
	 * clearCustomManifest.
	 */
	void clean() {
		myUserId.clear();
		communities.clear();
		userName = null;
		manifest = null;
		language = 0;
		manifest_time = 0;
		manifest_url = null;
	}
	void clearCustomManifest() {
		Log.CLibService.d("xxxddd custom manifest clear");
		if (support_custom_linkage) {
			custom_manifest_time = 0;
			custom_manifest_url = null;
			customManifest = null;
		}
	}
	void clearManifest() {
		Log.CLibService.d("xxxddd manifest clear");
		manifest_time = 0;
		manifest_url = null;
		manifest = null;
	}
	/**
	 * User ids are cleared before the null check, so a null snapshot empties them but keeps
	 * communities and manifests. Existing LinkageCommunity objects are updated in place rather
	 * than replaced.
	 */
	public void clibDataTrans(CLibLinkageInfo clib) {
		myUserId.clear();
		if (clib == null ) return;
		language = clib.language;
		updateManifest(clib);
		userName  = clib.user_name;
		if (clib.user_id != null)
			for (int x: clib.user_id) {
				myUserId.add(Integer.valueOf(x));
			}
		if (clib.communities == null || clib.communities.length == 0) {
			communities.clear();
			return;
		}
		// Removes communities whose id is not among the snapshot's home_id values; i-- keeps the
		// loop from skipping the element that shifts into the removed slot.
		for (int i = 0; i < communities.size(); i++) {//去掉不在CLib数据中的community
			LinkageCommunity community = communities.get(i);
			boolean contain = false;
			for (CLibLinkageCommunity ccommunity : clib.communities) {
				if (ccommunity.home_id == community.id) {
					contain = true;
					break;
				}
			}
			if (!contain) {
				communities.remove(i);
				i--;
			}
		}
		for (int i = 0; i < clib.communities.length; i++) {
			LinkageCommunity community = findCommunityById(clib.communities[i].home_id);
			if (community != null) {
				community.clibDataTrans(clib.communities[i]);
			} else {
				Log.CLib.d("xxxddd addd community " + clib.communities[i].home_id);
				community = new LinkageCommunity(clib.communities[i]);
				communities.add(community);
			}
		}
	}
	/**
	 * Linear search returning the first community with that handle, or null.
	 */
	public LinkageCommunity findCommunityByHandle(int handle) {
		for (LinkageCommunity community : communities) {
			if (community.handle == handle) {
				return community;
			}
		}
		return null;
	}
	public LinkageCommunity findCommunityById(int id) {
		for (LinkageCommunity community : communities) {
			if (community.id == id) {
				return community;
			}
		}
		return null;
	}

	boolean isCustomManifestSupported() {
		return customManifest != null && customManifest.isAppSupport();
	}

	boolean isManifestSupported() {
		return manifest != null && manifest.isAppSupport();
	}
	/**
	 * Returns null when JSON fails checkJson. A malformed JSON string makes parseObject throw, and
	 * doUpdateManifest catches that.
	 */
	LnkgManifest parseManifest(String jsonData, boolean isCustomManifest) {
		Log.CLibService.d("manifest parse，isV2 = " + isCustomManifest);

		LnkgManifest pManifest = null;
		String versionStr = MyUtils.getAppVersionName();

		if (isCustomManifest) {// 定制版清单
			JSONObject json = JSONObject.parseObject(jsonData);
			if (LnkgCustomManifest.checkJson(json)) {
				pManifest = JSON.toJavaObject(json, LnkgCustomManifest.class);
			} else {
				force_tip_update = true;
			}
		} else {//　通版清单
			JSONObject json = JSONObject.parseObject(jsonData);
			if (LnkgManifest.checkJson(json)) {
				pManifest = JSON.toJavaObject(json, LnkgManifest.class);
			} else {
				force_tip_update = true;
			}
		}

		if (pManifest != null) {
			// Versions are compared number by number, e.g. "2.10" is above "2.9".
			if (pManifest.min_android_version != null && compareVersion(versionStr, pManifest.min_android_version) < 0) {
				pManifest.setAppSupport(false);
				pManifest.setHandleNetwork(false);
			}

			if (pManifest.isAppSupport()) {
				pManifest.setHandleNetwork(true);
				pManifest.downloadImage();
			}
		}

		return pManifest;
	}

	/**
	 * Compares two versions by their numbers in turn, a missing one counting as 0: "10.0" is above
	 * "9.0" and "4.3" equals "4.3.0". Below 0 when a is the older.
	 */
	static int compareVersion(String a, String b) {
		Matcher x = Pattern.compile("\\d+").matcher(a), y = Pattern.compile("\\d+").matcher(b);
		while (true) {
			boolean hasX = x.find(), hasY = y.find();
			if (!hasX && !hasY) return 0;
			int c = Long.compare(hasX ? Long.parseLong(x.group()) : 0, hasY ? Long.parseLong(y.group()) : 0);
			if (c != 0) return c;
		}
	}

	public void setUserName(String name) {
		userName = name;
	}

	@Override
	public boolean  update(String url, String text, int version) {
		if (url.equals(manifest_url) || url.equals(custom_manifest_url)) {
			doUpdateManifest(text, url, version);
		}
		return true;
	}

	@Override
	public void  updateImage(String url, String localPath) {

	}
	/**
	 * Old timestamps are saved before the overwrite so that a newer one is detected. A newer time
	 * with a non-zero old time drops the manifest, sets the reload flag and queries CLib. An
	 * unchanged time, or the first load (old time 0), reuses the LinkageManager entry keyed by URL
	 * plus time (e.g. "m.json" + 5 gives "m.json5") or else asks LinkageCache, parsing at once any
	 * non-empty JSON it returns. A zero time or an empty URL clears and queries.
	 */
	void updateManifest(CLibLinkageInfo clib) {
		int oldTime = manifest_time;
		manifest_time = clib.manifest_time;
		manifest_url = clib.manifest_url;

		if (support_custom_linkage) {
			int oldV2Time = custom_manifest_time;
			custom_manifest_time = clib.custom_manifest_time;
			custom_manifest_url = clib.custom_manifest_url;
			Log.Activity.i("zzzccc custom_manifest_time = " + custom_manifest_time + "," + "custom_manifest_url = " + custom_manifest_url);
			if (custom_manifest_time != 0 && !TextUtils.isEmpty(custom_manifest_url)) {
				if (custom_manifest_time > oldV2Time && oldV2Time != 0) {
					clearCustomManifest();
					//不能只QUERY 不下载
					LinkageManager.getInstance().setCustomReloadInfo(true);
					CLib.ClLkCustomManifestQuery();
				} else {
					if (customManifest == null) {
						String jsonData;
						Object o = LinkageManager.getInstance().getManifest(custom_manifest_url + custom_manifest_time);
						// getManifest returns an Object here; only a LnkgCustomManifest instance
						// is taken from memory, and anything else falls through to the disk cache.
						if (o instanceof LnkgCustomManifest) {
							customManifest = (LnkgCustomManifest) LinkageManager.getInstance().getManifest(custom_manifest_url + custom_manifest_time);
							if (customManifest == null) {
								jsonData = LinkageCache.getInstance(CLibApplication.getAppContext())
										.getCache(custom_manifest_url, LinkageCache.TYPE.TYPE_JSON_MANIFEST, this, custom_manifest_time);
								if (!TextUtils.isEmpty(jsonData)) {
									doUpdateManifest(jsonData, custom_manifest_url, custom_manifest_time);
								}
							} else {
								Log.CLibService.d("custom manifest memory");
							}
						} else {
							jsonData = LinkageCache.getInstance(CLibApplication.getAppContext())
									.getCache(custom_manifest_url, LinkageCache.TYPE.TYPE_JSON_MANIFEST, this, custom_manifest_time);
							if (!TextUtils.isEmpty(jsonData)) {
								doUpdateManifest(jsonData, custom_manifest_url, custom_manifest_time);
							}
							Log.CLibService.e("manifest is not belong custom manifest.");
						}
					}
				}
			} else {
				clearCustomManifest();
				CLib.ClLkCustomManifestQuery();
			}
		}

		if (manifest_time != 0 && !TextUtils.isEmpty(manifest_url)) {
			if (manifest_time > oldTime && oldTime != 0) {
				clearManifest();
				//不能只QUERY 不下载
				LinkageManager.getInstance().setReloadInfo(true);
				CLib.ClLkManifestQuery();
			} else {
				if (manifest == null) {
					manifest = LinkageManager.getInstance().getManifest(manifest_url + manifest_time);
					if (manifest == null) {
						String jsonData = LinkageCache.getInstance(CLibApplication.getAppContext())
								.getCache(manifest_url, LinkageCache.TYPE.TYPE_JSON_MANIFEST, this, manifest_time);
						if (!TextUtils.isEmpty(jsonData)) {
							doUpdateManifest(jsonData, manifest_url, manifest_time);
						}
					} else {
						Log.CLibService.d("manifest memory");
					}
				}
			}

		} else {
			clearManifest();
			CLib.ClLkManifestQuery();
		}
	}

	/**
	 * A null array leaves the id list empty.
	 */
	void updateUserId(int[] ids) {
		myUserId.clear();
		if (ids == null) return;
		for (int x : ids) {
			myUserId.add(x);
		}
	}
}
