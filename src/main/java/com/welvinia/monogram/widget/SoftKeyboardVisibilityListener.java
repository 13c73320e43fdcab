package com.welvinia.monogram.widget;

/**
 * Calls alternate, and the first call can only be onSoftKeyboardShown.
 */
public interface SoftKeyboardVisibilityListener {
	// If the keyboard becomes visible
	void onSoftKeyboardShown();
	// If the keyboard becomes hidden
	void onSoftKeyboardHidden();
}
