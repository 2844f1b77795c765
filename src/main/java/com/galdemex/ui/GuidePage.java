/*
 * Shows the entry screen with three choices: log in, register, or continue as a visitor. Login
 * opens LoginActivity with the type "guide", and register opens RegisterActivity. Visitor goes to
 * HomeActivity and records that choice both in saved settings and in the shared Variable holder.
 */
package com.galdemex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.galdemex.R;
import com.galdemex.common.fusion.Variable;

public class GuidePage extends AbstractActivity implements View.OnClickListener {
	private Button guide_visitor_btn;
	private Button guide_login_btn;
	private Button guide_register_btn;
	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects feature
		// requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏访问没有标题栏的资源
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置屏幕常亮
		setContentView(R.layout.guide_page);
		Variable.guideActivity = this.getSelfActivity();
		init();
	}
	private void init(){
		guide_login_btn = (Button)findViewById(R.id.guide_login_btn);
		guide_login_btn.setOnClickListener(this);
		guide_register_btn = (Button)findViewById(R.id.guide_register_btn);
		guide_register_btn.setOnClickListener(this);
		guide_visitor_btn = (Button)findViewById(R.id.guide_visitor_btn);
		guide_visitor_btn.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.guide_login_btn:
			Intent intent = new Intent(GuidePage.this,LoginActivity.class);
			Bundle loginB = new Bundle();
			// Only the login path carries a real extra; register passes none, and the visitor path
			// passes an empty bundle.
			loginB.putString("type", "guide");
			intent.putExtras(loginB);
			startActivity(intent);
			break;
		case R.id.guide_register_btn:
			Intent registerIntent = new Intent(GuidePage.this,RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.guide_visitor_btn:
			Bundle b = new Bundle();
			jump(HomeActivity.class,b);
			// The visitor flag is saved as the string "1" and mirrored as the int 1 in Variable,
			// so the stored copy and the in-memory copy agree after this tap.
			saveSettingInfo("lastVisitor", "1");
			Variable.lastVisitor = 1;
			break;
		default:
			break;
		}
	}
}
