/*
 * Shows the raw agreement resource as text in a full-screen activity that has no title bar and
 * keeps the screen on, and closes it on back. onCreate sets the window flags before
 * setContentView. init then reads the raw file, decodes it as GBK, passes it through
 * Commons.suitToLinuxStr and puts the result in the text view.
 */
package com.galdemex.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galdemex.R;
import com.galdemex.util.Commons;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AgreementActivity extends AbstractActivity{
	private TextView agreement_textview;
	private Button back_top_btn;
	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.agreement);
		init();
	}
	private void init(){
		agreement_textview=(TextView) findViewById(R.id.agreement_textview);
		InputStream ips=getResources().openRawResource(R.raw.agreement);
		DataInputStream dis=new DataInputStream(ips);
		// 读取文件内容   
		 byte[] buffer;
		try {
			// The buffer is sized from available() once; each pass keeps only the bytes it read,
			// and the whole raw file is decoded as GBK at the end.
			buffer = new byte[dis.available()];
		    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		    int n;
		    // Reads from ips directly; dis only wraps the same stream and is closed first in the
		    // finally block.
		    while ((n = ips.read(buffer)) != -1)   
		       bytes.write(buffer, 0, n);
		    String s = bytes.toString("GBK");
		    agreement_textview.setText(Commons.suitToLinuxStr(s));
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try{
				dis.close();
				ips.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}  
		  
	}
	/**
	 * Capture back-press
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.getSelfActivity().finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
