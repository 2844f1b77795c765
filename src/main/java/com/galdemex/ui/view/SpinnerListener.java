/*
 * Callback interface with a single no-argument onReady notification.
 */
package com.galdemex.ui.view;

public interface SpinnerListener {
	void onReady();
}
