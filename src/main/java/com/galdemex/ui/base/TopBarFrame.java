package com.galdemex.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galdemex.R;
import com.galdemex.task.TaskManager;
import com.galdemex.ui.AbstractActivity;
import com.galdemex.ui.HomeActivity;
import com.galdemex.ui.More_aboutActivity;
import com.galdemex.ui.More_opinionActivity;
import com.galdemex.ui.widget.TopBarWidget;
import com.galdemex.util.Dialogs;

/**
 * <p>
 * Title: TopBarFrame.java
 * </p>
 * <p>
 * Description: the top bar UI framework for other table activities
 * </p>
 */
public abstract class TopBarFrame extends AbstractActivity {
	/**
	 * The container is only set once setContentView has run, so subclasses must call it before
	 * touching the body.
	 */
	private LinearLayout container;

	private TopBarWidget topBar;

	private static final int MENU_FEEDBACK = 0;
	/**
	 * Menu ids run 0, 1, 2 in this order; MENU_QUIT also doubles as the dialog id in
	 * onCreateDialog.
	 */
	private static final int MENU_ABOUT = MENU_FEEDBACK + 1;
	private static final int MENU_QUIT = MENU_ABOUT + 1;
	
	private TaskManager taskManager = new TaskManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature below must still come before any content is set, which
		// setContentView does later.
		super.onCreate(savedInstanceState);

		// this is no need to show the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// keep the screen on while this activity is visible
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(int layoutResID) {
		// The given layout is never set directly: the shared frame is set first and the layout is
		// inflated into its body.
		super.setContentView(R.layout.con_base_frame);
		container = (LinearLayout) findViewById(R.id.containerBody);

		View bodyView = View.inflate(this, layoutResID, null);
		bodyView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// this is the sub table body to add to main table body
		container.addView(bodyView);
		container.setVerticalScrollBarEnabled(false);

		// Order matters: init runs before getExtra, and the top bar is built last so initTopBar
		// sees both.
		init();
		getExtra();
		buildTopBar();
	}

	/**
	 * this is used for add top bar
	 * 
	 */
	protected void buildTopBar() {
		topBar = (TopBarWidget) findViewById(R.id.top_bar);
		// Subclasses fill the bar before the default back action is attached, so a click listener
		// set in initTopBar is replaced here.
		initTopBar(topBar);

		// for every sub table, you can reimplement again for the back
		// action
		topBar.setLeftBtnOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	/* Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_FEEDBACK, 0, R.string.MENU_FEEDBACK).setIcon(R.drawable.menu_feedback);
		menu.add(0, MENU_ABOUT, 0, R.string.MENU_ABOUT).setIcon(R.drawable.menu_about);
		menu.add(0, MENU_QUIT, 0, R.string.MENU_QUIT).setIcon(R.drawable.menu_quit);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Pending tasks are cancelled on destroy; removeTaskManager before this point would make
		// this call fail on null.
		super.onDestroy();
		// cancel all tasks
		getTaskManager().cancelAll();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case MENU_QUIT:
			// The dialog is built and shown here itself, and null from the super call is returned,
			// so the framework's dialog handling gets nothing back.
			Dialogs.getYesOrNoDialog(getSelfActivity(), R.string.DIALOG_TITLE_QUIT_APP,
					new Dialogs.Listener() {

						@Override
						public void handler(DialogInterface dialog, int which) {
							quitApp();
						}
					}).show();
			break;

		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	private void quitApp() {
		Intent intent = new Intent(getSelfActivity(), HomeActivity.class);
		// Clearing the stack down to the home activity and flagging the exit lets it close the
		// app; the broadcast reaches other listening screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// define a flag to exit app
		intent.putExtra("EXTRA_EXIT_APP", true);
		startActivity(intent);
		sendBroadcast(new Intent("EXIT_APP_ACTION"));
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id) {
		case MENU_ABOUT:
			Intent aboutIntent = new Intent(this, More_aboutActivity.class);
			startActivity(aboutIntent);
			break;
		case MENU_FEEDBACK:
			Intent feedbackIntent = new Intent(this, More_opinionActivity.class);
			startActivity(feedbackIntent);
			break;
		case MENU_QUIT:
			// Called directly, not through showDialog, so a fresh quit dialog is shown on every
			// selection.
			onCreateDialog(MENU_QUIT);
			break;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * get the TopBar widget
	 * 
	 * @return TopBarWidget
	 */
	public TopBarWidget getTopBar() {
		return topBar;
	}

	/**
	 * 
	 * this method is used for get the activity instance of itself, and this is
	 * used for dialog
	 * 
	 */
	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}

	// use for all kinds of tasks
	public TaskManager getTaskManager() {
		return taskManager;
	}

	public void removeTaskManager() {
		// After this, getTaskManager returns null and onDestroy will throw.
		taskManager = null;
	}

	/**
	 * this is used for initial topBar data and set the title
	 * 
	 * @param topBar
	 */
	protected abstract void initTopBar(TopBarWidget topBar);

	/**
	 * this is used for reset the parameters and view data which use for the
	 * main body
	 */
	protected abstract void init();

	/**
	 * this is used for get bundle extra
	 * 
	 */
	protected abstract void getExtra();
}
