/*
 * Reports a chosen sub-tag's id and name, and reports when the popup closes.
 */
package com.galvebex.healthaide.fitness.inter;

public interface OnSalesRecordSubTagItemCallBack {
	void onSelectSubTagInfo(int subTagId, String subTagName);

	void onPopWindowDismiss();
	
}
