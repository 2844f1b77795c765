/*
 * Lets the user choose a sort order from radio buttons. OK turns the checked button into a sort
 * and orderBy pair and then notifies the listener, which can read them through getSort and
 * getOrderBy. The dialog is built once on first show and reused after that.
 */
package com.galdemex.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.galdemex.R;
import com.galdemex.util.Dialogs;

public class SortAlertDialog {

	private Context mContext;

	private View sortView;
	private AlertDialog dialog;
	private Dialogs.Listener linstener;

	private RadioButton stars;
	private RadioButton descaverage;
	private RadioButton ascaverage;
	private RadioButton favorable;
	private String sort;
	private String orderBy;

	public SortAlertDialog(Context context,
			Dialogs.Listener linstener) {
		mContext = context;
		// getDialogView also assigns sortView itself, and the return value stores the same view
		// again.
		sortView = this.getDialogView(mContext);
		this.linstener = linstener;
	}

	private View getDialogView(Context context) {
		sortView = LayoutInflater.from(mContext).inflate(R.layout.sort, null);
		RadioButton def = (RadioButton) sortView.findViewById(R.id.defaultsort);
		stars = (RadioButton) sortView.findViewById(R.id.stars);
		ascaverage = (RadioButton) sortView.findViewById(R.id.ascaverage);
		descaverage = (RadioButton) sortView.findViewById(R.id.descaverage);
		favorable = (RadioButton) sortView.findViewById(R.id.favorable);
		// When called from the constructor, sort and orderBy are still null, so the default button
		// ends up checked.
		if ("stars".equals(sort)) {
			stars.setChecked(true);
		} else if ("average".equals(sort)
				&& "asc".equals(orderBy)) {
			ascaverage.setChecked(true);
		} else if ("average".equals(sort)
				&& "desc".equals(orderBy)) {
			descaverage.setChecked(true);
		} else if ("has_coupon".equals(sort)) {
			favorable.setChecked(true);
		} else {
			def.setChecked(true);
		}
		return sortView;
	}

	/**
	 * 显示dialog
	 */
	public void showDialog() {
		// Reusing the dialog keeps the same inflated view, so the buttons keep their last checked
		// state between showings.
		if (dialog == null) {
			dialog = buildDialog();
		}
		dialog.show();
	}

	private AlertDialog buildDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("排序");
		builder.setView(sortView);
		builder.setPositiveButton(R.string.DIALOG_OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (ascaverage.isChecked()) {
							sort = "average";
							orderBy = "asc";
						} else if (descaverage.isChecked()) {
							sort = "average";
							orderBy = "desc";
						} else if (stars.isChecked()) {
							sort = "stars";
							// Only the average sorts carry a direction, and the others use an
							// empty orderBy.
							orderBy = "";
						} else if (favorable.isChecked()) {
							sort = "has_coupon";
							orderBy = "";
						} else {
							// The default choice clears both fields to empty strings rather than
							// null.
							sort = "";
							orderBy = "";
						}
						// The listener runs after both fields are set, so it reads the new choice.
						linstener.handler(dialog, which);
					}
				});
		builder.setNegativeButton(R.string.DIALOG_CANCEL,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel leaves sort and orderBy unchanged and does not notify the
						// listener.
						dialog.dismiss();
					}
				});
		return builder.create();
	}

	public String getSort() {
		return sort;
	}

	public String getOrderBy() {
		return orderBy;
	}
}
