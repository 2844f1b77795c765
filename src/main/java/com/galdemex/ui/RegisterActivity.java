/*
 * Registration screen that asks the server for an SMS verification code and then submits phone,
 * nickname, password and code. Both network calls run on plain background threads. They report
 * back to the UI thread by sending registerHandler a message code: 1 for a countdown tick, 2 for
 * success, 3 for a rejection, 4 for no response and 5 for the result of the code request. The
 * remaining countdown seconds live in time and are mirrored into Variable.vCardTime, so reopening
 * the screen resumes a countdown that is still running. The back key clears isGetTime, which stops
 * the countdown loops.
 */
package com.galdemex.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.droidfu.http.BetterHttp;
import com.galdemex.service.json.DevilJson;
import com.galdemex.util.Commons;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AbstractActivity implements View.OnClickListener{
	/**返回（上一步）*/
	private Button back_top_btn;
	/**手机号码编辑框*/
	private EditText register_account_edit;
	/**昵称编辑框*/
	private EditText register_nickname_edit;
	/**密码编辑框*/
	private EditText register_password_edit;
	/**验证码编辑框*/
	private EditText register_verificationcode_edit;
	/**协议*/
	private TextView register_agreement_textview;
	/**提交*/
	private Button register_submit_btn;
	/**获取验证码*/
	private Button get_verificationcode_btn;
	
	private String phoneNum;
	
	private String nickName;
	
	private String passWord;
	
	private String verificationCode;
	
	private ProgressDialog progressDialog;
	
	private DevilJson dJson;
	
	/**
	 * Starts from the shared Variable.vCardTime. The value 120 means idle, and the handler writes
	 * it back when a countdown reaches zero.
	 */
	private int time = Variable.vCardTime;
	
	/**
	 * Each countdown loop checks this flag once per second. Only the back key sets it to false.
	 */
	private Boolean isGetTime = true;
	
	/**0：等于该手机号未发送验证码，1：已经发送验证码*/
	private int codeType = 0;

	private Handler handler = new Handler();

	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}

	private void initSize() {
		switch (Variable.Size.SCREEN_SIZE) {
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSize();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.register);
		init();
	}

	private void init(){
		dJson = new DevilJson();
		
		get_verificationcode_btn = (Button)findViewById(R.id.get_verificationcode_btn);
		get_verificationcode_btn.setOnClickListener(this);
		//倒计时未结束时按钮变为灰色不可点击
		if(time != 120){
			// A value other than 120 means a countdown from an earlier visit is still running.
			// Example: reopening with 45 left shows "45" with the button disabled, and a new
			// thread continues from there.
			get_verificationcode_btn.setClickable(false);
			get_verificationcode_btn.setBackgroundDrawable(getSelfActivity().getResources().getDrawable(R.drawable.get_verificationcode_btn_pressed_bg));
			String btnTxt = String.valueOf(time)+"秒后再操作";
			get_verificationcode_btn.setText(btnTxt);
			
			//开启线程继续倒计时
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Each pass sleeps one second, decrements time, saves it to Variable and sends
					// message 1 so the button text changes on the UI thread.
					while (time > 0 && isGetTime) {
						try {
							Thread.sleep(1000);
							time--;
							Variable.setvCardTime(time);
							registerHandler.sendEmptyMessage(1);
						} catch (Exception e) {
						}
					}
				}

			}).start();
		}

		register_agreement_textview = (TextView)findViewById(R.id.register_agreement_textview);
		Commons.makeUnderLine(register_agreement_textview);
		register_agreement_textview.setOnClickListener(this);
		
		register_account_edit = (EditText)findViewById(R.id.register_account_edit);
		register_nickname_edit = (EditText)findViewById(R.id.register_nickname_edit);
		register_password_edit = (EditText)findViewById(R.id.register_password_edit);
		register_verificationcode_edit = (EditText)findViewById(R.id.register_verificationcode_edit);
		
		//提交
		register_submit_btn = (Button)findViewById(R.id.register_submit_btn);
		register_submit_btn.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verificationcode_btn:
			phoneNum = register_account_edit.getText().toString();
			// Only the length is checked, and it must be exactly 11 characters. A 10-character
			// entry is rejected and no request is sent.
			if(null == phoneNum || 11 != phoneNum.length()){
				tip("手机号码输入有误!");
				break;
			}
			// Picks up the shared value, which is 120 when no countdown is running.
			time = Variable.vCardTime;
			// The button is disabled right away so repeated taps cannot send more requests.
			// Message 5 enables it again if the request fails.
			get_verificationcode_btn.setClickable(false);
			//验证码请求在后台线程，发送成功后才开始倒计时
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// codeType is written here on the worker thread. Message 5 is sent only after
					// this assignment, so the handler reads the new value.
					codeType = getVerificationCode(phoneNum);
					registerHandler.sendEmptyMessage(5);
					// The countdown runs only when the server reported state 1 (code sent). Any
					// other state ends the thread right after message 5.
					while (codeType == 1 && time > 0 && isGetTime) {
						try {
							Thread.sleep(1000);
							time--;
							Variable.setvCardTime(time);
							registerHandler.sendEmptyMessage(1);
						} catch (Exception e) {
						}
					}
				}
			}).start();
			break;
		//提交
		case R.id.register_submit_btn:
			phoneNum = register_account_edit.getText().toString();
			if(null == phoneNum || 11 != phoneNum.length()){
				tip("手机号码输入有误!");
				break;
			}
			
			nickName = register_nickname_edit.getText().toString();
			if(null == nickName || "".equals(nickName)){
				tip("昵称输入有误!");
				break;
			}
			passWord =  register_password_edit.getText().toString();
			// The password must be 6 to 12 characters inclusive. For example, 5 characters are
			// rejected and 12 are accepted.
			if(null == passWord || passWord.length() < 6 || passWord.length() > 12){
				tip("密码输入有误!");
				break;
			}
			// Only the verification code is trimmed. The other fields are sent exactly as typed.
			verificationCode = register_verificationcode_edit.getText().toString().trim();
			if(null == verificationCode || "".equals(verificationCode)){
				tip("验证码输入有误!");
				break;
			}
			
			progressDialog = Commons.getNoTitleProgressDialog(getSelfActivity(), R.string.PROGRESS_LOADING);
			progressDialog.show();
			// Any key event on the progress dialog dismisses it, and returning false lets normal
			// key handling continue. The registration thread keeps running regardless, and its
			// message later calls dismiss again.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					return false;
				}
			});
			new Thread(){
				@Override
				public void run() {
					try {
						// Waits one second before sending the request.
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// State 1 maps to message 2, -1 to message 3 and -2 to message 4. Any other
					// state sends no message, so the progress dialog stays up until a key
					// dismisses it.
					int state =  doRegister(phoneNum, nickName, passWord, verificationCode);
					if (state == 1) {
						registerHandler.sendEmptyMessage(2);
					}else if (state == -1) {
						registerHandler.sendEmptyMessage(3);
					}else if (state == -2) {
						registerHandler.sendEmptyMessage(4);
					}
				}
			}.start();
			break;
			
		case R.id.register_agreement_textview:
			Intent intent = new Intent(this,AgreementActivity.class);
			startActivity(intent);
			break;
		
		default:
			break;
		}
		
	}
	/***
	 * 注册
	 * @param num
	 * @param name
	 * @param password
	 * @param vCard
	 * @return
	 */
	private int doRegister(String num,String name,String password,String vCard){
		String result = null;
		// Stays -2 when the request throws an IOException (ConnectException included), when there
		// is no body, or when the body is not valid JSON. Otherwise dJson.getState decides the
		// value.
		int state = -2;
		try {
			//POST表单，密码不放在URL里
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("phone", num));
			form.add(new BasicNameValuePair("name", name));
			form.add(new BasicNameValuePair("password", password));
			form.add(new BasicNameValuePair("verificationCode", vCard));
			// Sends the fields as a UTF-8 URL-encoded POST body to Variable.USER_REGISTER and
			// reads the reply as a string.
			result = BetterHttp.post(Variable.USER_REGISTER, new UrlEncodedFormEntity(form, "UTF-8")).send().getResponseBodyAsString();
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(result != null){
			try {
				JSONObject jsonObject = new JSONObject(result);
				state = dJson.getState(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return state;
	}
	/***
	 * 获取验证码，state =1 发送成功，另外情况为发送失败
	 * @param num
	 * @return state
	 */
	private int getVerificationCode(String num){
		// Uses the same -2 default as doRegister when the request or the JSON parse fails.
		int state = -2;
		String result = null;
		try {
			// The phone number is URL-encoded into the query string. This single-argument
			// URLEncoder.encode uses the platform default charset.
			String canshu = "?phone="+URLEncoder.encode(num);
			result = BetterHttp.get(Variable.VERIFICATION_CODE+canshu,false).send().getResponseBodyAsString();
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(result != null){
			try {
				JSONObject jsonObject = new JSONObject(result);
				state = dJson.getState(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return state;
	}
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs on
	 * the main looper and can touch the views.
	 */
	private Handler registerHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// While seconds remain, the button stays disabled and shows the count.
				if(time > 0){
					get_verificationcode_btn.setClickable(false);
					get_verificationcode_btn.setBackgroundDrawable(getSelfActivity().getResources().getDrawable(R.drawable.get_verificationcode_btn_pressed_bg));
					String btnTxt = String.valueOf(time)+"秒后再操作";
					get_verificationcode_btn.setText(btnTxt);
				}
				// At zero the button is enabled and restored, and Variable.vCardTime is reset to
				// 120 so init treats the next visit as idle.
				if(time == 0){
					get_verificationcode_btn.setText("免费领取验证码");
					get_verificationcode_btn.setClickable(true);
					get_verificationcode_btn.setBackgroundDrawable(getSelfActivity().getResources().getDrawable(R.drawable.get_verificationcode_btn_bg));
					Variable.setvCardTime(120);
				}
				System.out.println("get_verificationcode_btn.isClickable()" + get_verificationcode_btn.isClickable());
				break;
			case 2://注册成功
				progressDialog.dismiss();
				getSelfActivity().finish();
				break;
			case 3:
				progressDialog.dismiss();
				// Shows the shared Variable.errorInfo text when it is non-empty, otherwise a
				// generic failure tip.
				if (Variable.errorInfo != null && !"".equals(Variable.errorInfo)) {
					tip(Variable.errorInfo);
				}else {
					tip("注册失败!");
				}
				break;
			case 4:
				progressDialog.dismiss();
				tip("服务器无响应!");
				break;
			case 5://验证码请求结果
				if(codeType == 1){
					Toast.makeText(getSelfActivity(), "验证码发送成功", Toast.LENGTH_SHORT).show();
				}else{
					// On failure the button is enabled again. The countdown loop did not start
					// because codeType is not 1.
					get_verificationcode_btn.setClickable(true);
					Toast.makeText(getSelfActivity(), "验证码发送失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	// Stops the countdown loops at their next check. Variable.vCardTime keeps its last
        	// value, so a later visit resumes the countdown from that number.
        	isGetTime = false;
        	getSelfActivity().finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
	}
}
