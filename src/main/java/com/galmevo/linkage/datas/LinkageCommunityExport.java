/*
 * Builds a flat copy of a LinkageCommunity for display and export: its devices, members, labels,
 * shortcuts and dictionary entries, with rules split by type into plain and custom lists.
 * Shortcut-rule entries are not exported as rules; instead, their device serials are stored on the
 * shortcuts bound to them. Modules are converted only when addMasterDev is true. The remaining
 * methods edit the copied lists locally and look up devices by handle or serial, including
 * sub-objects found through DevInfo.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomManifest;
import com.galmevo.linkagecustom.datas.LnkgCustomRule;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;

import java.util.ArrayList;

public class LinkageCommunityExport
{
	public static final int SHORTCUT_NUM = 6;
	//clib共享
	public int handle;
	public int id;//共享家庭id  默认为0为本地共享(没有云端同步)
	public String name;//共享家庭名
	public boolean is_def_home;//联动家庭是否是默认的家庭
	
	public String passwd;
	public String shareCode;
	
	//以下属性导出使用
	public ArrayList<DevInfo> dev = new ArrayList<DevInfo>();
	public ArrayList<LnkgModuleExport> modules = new ArrayList<LnkgModuleExport>();
	public ArrayList<LnkgRuleExport> rules = new ArrayList<LnkgRuleExport>();
	public ArrayList<LnkgCustomRuleExport> rules_custom = new ArrayList<LnkgCustomRuleExport>();
	public ArrayList<LinkageCommunityMemberExport> members = new ArrayList<LinkageCommunityMemberExport>();
	public ArrayList<LnkgLabelExport> labels = new ArrayList<LnkgLabelExport>();
	public ArrayList<LnkgShortcutExport> shortcuts = new ArrayList<LnkgShortcutExport>();
	public ArrayList<LnkgDicExport> dicts = new ArrayList<LnkgDicExport>();

	/**
	 * Creates a named home with id 0 and empty lists.
	 */
	LinkageCommunityExport(String name)
	{
		this.name = name;
		this.id = 0;
	}

	/**
	 * Devices are copied into a new list, so replaceDev and the local add and delete methods leave
	 * the community's own array unchanged.
	 */
	LinkageCommunityExport(LinkageCommunity community, boolean addMasterDev)
	{
		handle = community.handle;
		id = community.id;
		// A null or empty name falls back to the default home name resource.
		if(community.name != null && community.name.length() != 0)
			this.name = community.name;
		else
			this.name = CLibApplication.getAppContext().getString(R.string.linkage_family_def_name);
		this.is_def_home = community.is_def_home;
		this.passwd = community.passwd;
		this.shareCode = community.share;
		if(community.dev != null)
		{
			for(DevInfo d :community.dev)
			{
				dev.add(d);
			}
		}

		for(LinkageCommunityMember member : community.members){
			members.add(new LinkageCommunityMemberExport(member));
		}

		for(LnkgLabel label : community.labels){
			labels.add(new LnkgLabelExport(label));
		}

		for(LnkgShortcut shortcut : community.shortcuts){
			shortcuts.add(new LnkgShortcutExport(shortcut));
		}

		for(LnkgDict dic : community.dict){
			dicts.add(new LnkgDicExport(dic));
		}

		// Shortcuts are filled before this loop so that shortcut rules can hand them their device
		// serials. A failing custom rule is skipped on its own, but an exception anywhere else
		// ends the loop and keeps only the rules collected so far.
		try{
			LnkgCustomManifest customManifest = LinkageManager.getInstance().getCustomManifest();
			for(LnkgRuleBase rule : community.rules){
				if(rule instanceof  LnkgCustomRule){
					try{
						LnkgCustomRule customRule = (LnkgCustomRule) rule;
						rules_custom.add(new LnkgCustomRuleExport(customRule, customManifest));
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
				else if(rule instanceof LnkgRule){
					rules.add(new LnkgRuleExport((LnkgRule)rule));
				}
				else if(rule instanceof LnkgShortcutRuleExport){
					LnkgShortcutRuleExport shortcutRule = (LnkgShortcutRuleExport)rule;
					for(LnkgShortcutExport shortcut: shortcuts){
						if(shortcut.bindRuleId == shortcutRule.ruleId){
							shortcut.setRuleSn(shortcutRule.includeDevSns);
						}
					}
				}
			}
		}
		catch(Exception e){
			Log.CLib.e("xxxddd inner rule to export exception, e = " +e.getMessage());
		}
		if(addMasterDev)
		{
			try{
				// Null module slots are skipped, and an exception stops the conversion of the
				// remaining modules.
				for(LnkgModule module : community.modules){
					if(module != null)
						modules.add(new LnkgModuleExport(module,LinkageManager.getInstance().getManifest()));
				}
			}
			catch(Exception e)
			{
				Log.CLib.e("xxxddd inner module to export exception, e = " +e.getMessage());
			}
		}
	}

	/**
	 * Replaces the first device with the same handle, and returns false on null input or no match.
	 */
	boolean replaceDev(DevInfo dev)
	{
		boolean isreplaced = false;
		if(dev == null) return isreplaced;
		for(int i=0; i< this.dev.size(); i++)
		{
			if(dev.handle == this.dev.get(i).handle)
			{
				this.dev.set(i, dev);
				isreplaced = true;
				break;
			}
		}
		return isreplaced;
	}

	/**
	 * Searches each device's objects in list order, and the first hit wins.
	 */
	Obj FindObjByHandle(int handle)
	{
		Obj obj = null;
		if(dev != null)
		{
			for(DevInfo d : dev)
			{
				obj = d.findObjByHandle(handle);
				if(obj != null)
					return obj;
			}
		}
		return null;
	}
	
	Obj FindObjBySn(long snd)
	{
		Obj obj = null;
		if(dev != null)
		{
			for(DevInfo d : dev)
			{
				 obj = d.findObjBySn(snd);
				 if(obj != null)
					 return obj;
				 
			}
		}
		return null;
	}
	
	void setMemberName(int id, String name)
	{
		for(LinkageCommunityMemberExport lcme : members)
		{
			if(lcme.id == id)
			{
				lcme.desc = name;
				break;
			}
		}
	}
	
	void setLocalName(String name)
	{
		this.name = name;
	}

	void setLocalRule(LnkgRule lnkgRule)
	{
		
	}
	
	void removeLocalRule(int id)
	{
		
	}
	
	/**
	 * Removes only the first member with the id. Breaking right after the removal avoids
	 * continuing the iteration over a list that has just changed.
	 */
	void removeLocalUser(int id)
	{
		
		for(LinkageCommunityMemberExport lcme : members)
		{
			if(lcme.id == id)
			{
				members.remove(lcme);
				break;
			}
		}
		
	}
	
	/**
	 * Serials unknown to UserManager are skipped. No duplicate check is made, so a serial already
	 * present is added again.
	 */
	void addLocalDev(long[] sns)
	{
		for(int i = 0; i < sns.length; i++)
		{
			DevInfo info = UserManager.sharedUserManager().findDevBySn(sns[i]);
			if(info != null)
			{
				dev.add(info);
			}
		}
	}
	
	/**
	 * Removes at most one device per serial, leaving the inner loop right after each removal.
	 */
	void delLocalDev(long[] snds)
	{
		for(int i = 0; i<snds.length; i++)
		{
			for(DevInfo info : dev)
			{
				if(info.sn == snds[i])
				{
					dev.remove(info);
					break;
				}
			}
		}
	}
	
	/**
	 * Gives the fraction of LAN devices whose serial matches a master device here: 3 matches out
	 * of 4 gives 0.75, and null or empty input gives 0.0.
	 */
	public double devInLanRatio(LanDevInfo[] info)
	{
		int all = 0 ;
		double ratio = 0.0;
		if(info == null || info.length == 0) return ratio;
		all = info.length;
		for(LanDevInfo inf : info)
		{
			if(findMasterDev(inf.dev_sn) != null)
				ratio++;
		}
		ratio = ratio/all;
		return ratio;
	}
	
	/**
	 * Matches a device either by its own handle or by the handle of an object inside it.
	 */
	DevInfo findDev(int handle)
	{
		
		if(dev != null)
		{
			for(DevInfo di : dev)
			{
				if(di.handle == handle || di.findObjByHandle(handle) != null)
				{
					return di;
				}
			}
		}
		return null;
	}
	
	DevInfo findMasterDev(long sn)
	{
		
		if(dev != null)
		{
			for(DevInfo di : dev)
			{
				if(di.sn == sn)
				{
					return di;
				}
			}
		}
		return null;
	}
	
	/**
	 * Treats a serial as this home's when it belongs to a device or to any object inside one.
	 */
	boolean isMyDev(long sn)
	{
		if(dev != null)
		{
			for(DevInfo di : dev)
			{
				if(di.sn == sn || di.findObjBySn(sn) != null)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the handle of the device that contains an object with the given handle, or 0 when
	 * none does.
	 */
	int getMasterHandle(int handle){
		if(dev != null)
		{
			for(DevInfo di : dev)
			{
				Obj o = di.findObjByHandle(handle);
				if(o != null)
				{
					return di.handle;
				}
			}
		}
		return 0;
	}

	LnkgLabelExport findLabel(int labelId){
		for(LnkgLabelExport label: labels){
			if(label.id == labelId)
				return label;
		}
		return null;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers affect this export.
	 */
	public ArrayList<DevInfo> getDevs()
	{
		return dev;
	}

	LinkageCommunityMemberExport getMember(int memberId) {
		for(LinkageCommunityMemberExport lcme : members) {
			if(lcme.id == memberId) {
				return lcme;
			}
		}
		return null;
	}
}
