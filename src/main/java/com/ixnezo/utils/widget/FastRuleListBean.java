/*
 * Serializable holder for the widget's rule slots. WidgetService sends it in an Intent extra to
 * FastRulesWidgets, and toString joins the entries inside brackets.
 */
package com.ixnezo.utils.widget;

import java.io.Serializable;

public class FastRuleListBean implements Serializable {
	public FastRules[] mFastRules;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (mFastRules != null) {
			sb.append("[");
			for (int i = 0; i < mFastRules.length; i++) {
				sb.append(mFastRules[i] != null ? mFastRules[i].toString() : "null,");
			}
			// This drops the last comma in the buffer, such as the one after a trailing "null,"
			// entry.
			int index = sb.lastIndexOf(",");
			if (index >= 0) sb.deleteCharAt(index);
			sb.append("]");
			
			return sb.toString();
		}
		
		return super.toString();
	}
	
}
