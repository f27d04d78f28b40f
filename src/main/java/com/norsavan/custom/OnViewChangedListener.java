package com.norsavan.custom;

/**
 * Interface definition for a callback to be invoked when this view layout or
 * size changes.
 * 
 */
public interface OnViewChangedListener {

	/**
	 * Called when this view layout or size changes.
	 */
	void OnViewChanged(int state);

}
