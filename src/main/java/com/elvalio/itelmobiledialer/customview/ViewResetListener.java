/*
 * One callback, run after the layout is already hidden.
 */
package com.elvalio.itelmobiledialer.customview;

/**
 * Told when a ResettableLayout is reset, so its owner can restore the controls tied to it.
 */
public interface ViewResetListener {

	void onViewReset();

}
