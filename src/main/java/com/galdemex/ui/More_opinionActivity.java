package com.galdemex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.droidfu.http.BetterHttp;
import com.galdemex.util.Intents;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class More_opinionActivity extends AbstractActivity{
	private EditText opinion_back;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.more_opinion);
		opinion_back=(EditText)findViewById(R.id.opinion_back);
		Button call=(Button)findViewById(R.id.site_tel);
		call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=Intents.getCallCustomPhoneIntent();
				startActivity(intent);
			}
		});
		Button sent=(Button)findViewById(R.id.sent_opinion);
		sent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String content = opinion_back.getText().toString();
				// getText never yields null here, so only the empty check matters; empty feedback
				// shows a tip and is not sent.
				if(content != null && !"".equals(content)){
					// saveOpinion runs off the UI thread; the success toast and finish follow only
					// a sent feedback, a failed one stays on the screen.
					new Thread(new Runnable() {

						@Override
						public void run() {
							final boolean sent = saveOpinion(content);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (sent) {
										Toast.makeText(getSelfActivity(), "发送成功", Toast.LENGTH_SHORT).show();
										getSelfActivity().finish();
									} else {
										Toast.makeText(getSelfActivity(), "发送失败", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}).start();
				}else{
					tip("意见不能为空");
				}
			}
		});
	}

	@SuppressWarnings("static-access")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  // 按返回键结束窗口
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			getSelfActivity().finish();
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
    }
	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}
	/**
	 * Sends the feedback as a URL-encoded query parameter in a GET request and returns whether the
	 * server took it (state "true"); a network or server failure returns false. Both branches build
	 * the same parameter, so the login state makes no difference.
	 */
	private boolean saveOpinion(String content){
		try {
			String canshu = null;
			if(Variable.userInfo == null){
				canshu = "?content="+URLEncoder.encode(content);
			}else{
				canshu = "?content="+URLEncoder.encode(content);
			}
			String result = BetterHttp.get(Variable.SAVE_OPINION+canshu,false).send().getResponseBodyAsString();
			return "true".equals(new JSONObject(result).optString("state"));
		} catch (ConnectException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
