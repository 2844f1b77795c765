package com.galdemex.logic.http;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.droidfu.http.BetterHttp;

import java.io.IOException;
import java.net.ConnectException;

/**
 * http请求为get方式
 */
public class HttpLogic
{
	/**
	 * get请求
	 * 
	 * @param params
	 *            请求的url
	 * 
	 * @return 响应内容，失败时为null
	 */
	public static String getStart(String params)
	{

		// Stays null when either exception below is caught, which is how callers see a failure.
		String getResult = null;
		try
		{
			// Blocks until the whole body is read.
			getResult = BetterHttp.get(params, false).send().getResponseBodyAsString();

		}
		catch (ConnectException e)
		{
			// A Toast needs a thread with a Looper, so it is shown from the main thread.
			showError();

			e.printStackTrace();

		}
		catch (IOException e)
		{

			showError();
			e.printStackTrace();

		}
		return getResult;
	}

	private static void showError()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Toast.makeText(QApplication.mContext, QApplication.mContext.getString(R.string.HttpHandlerException), Toast.LENGTH_SHORT).show();
			}
		});
	}

}
