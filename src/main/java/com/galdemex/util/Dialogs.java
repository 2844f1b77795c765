package com.galdemex.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galdemex.R;

/**
 * Dialogs are returned unshown, so callers can keep the reference and dismiss the dialog later.
 */
public class Dialogs {

	/**
	 * Called when the dialog's positive button is pressed.
	 */
	public interface Listener {
		void handler(DialogInterface dialog, int which);
	}

	/**
	 * A dialog titled titleRes: OK calls the listener, Cancel only closes it. The caller shows it.
	 */
	public static Dialog getYesOrNoDialog(Context context, int titleRes, final Listener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleRes);
		builder.setPositiveButton(R.string.DIALOG_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// listener is used without a null check, so it must not be null. AlertDialog
				// buttons close the dialog after onClick, so the listener need not dismiss it.
				listener.handler(dialog, which);
			}
		});
		builder.setNegativeButton(R.string.DIALOG_CANCEL, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}
}
