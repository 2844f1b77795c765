package com.galdemex;

import android.content.Intent;

import com.galdemex.common.fusion.Variable;
import com.galdemex.stub.AppHost;
import com.galdemex.ui.LoginActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertNotNull;

/** Accounts on the API server stand-in: registered with the code its "SMS" prints, logged in through LoginActivity. */
public final class Accounts {
	public static final String PASSWORD = "secret1";
	/**
	 * Starts from the clock, so separate runs against the same server are unlikely to reuse a
	 * phone number.
	 */
	private static int next = (int) (System.nanoTime() % 1000000);

	public static String get(String path) throws Exception {
		return read(new URL("http://127.0.0.1:18080" + path).openStream());
	}

	/** Posts the url-encoded form to the path, as the app sends a password. */
	public static String post(String path, String form) throws Exception {
		// Same host and port as get.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return read(c.getInputStream());
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads until end of stream.
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	/** Registers a new phone number and returns it. */
	public static synchronized String register() throws Exception {
		AppHost.serve();
		// "139" plus eight zero-padded digits; for example, next = 42 gives "13900000042". Safe to
		// increment because the method is synchronized.
		String phone = String.format("139%08d", next++);
		PrintStream stdout = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		// The server prints the verification SMS to standard output, so standard output is
		// captured while the code is requested. It is restored in finally even if the request
		// fails.
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			get("/user/register/get_verification_code?phone=" + phone);
		} finally {
			System.setOut(stdout);
		}
		// The code is the last run of four or more digits at the end of the printed text. If none
		// is found, group(1) throws IllegalStateException.
		Matcher code = Pattern.compile("(\\d{4,})\\s*$").matcher(sms.toString("UTF-8").trim());
		code.find();
		// The form values are not URL-encoded; this only works because phone, name and PASSWORD
		// are plain letters and digits.
		post("/user/register", "phone=" + phone + "&name=u" + phone + "&password=" + PASSWORD + "&verificationCode=" + code.group(1));
		return phone;
	}

	/** Registers a new account and logs it in as a person would; returns its phone number. */
	public static String logIn(AppHost host) throws Exception {
		String phone = register();
		host.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		host.tap("login_account_edit=" + phone);
		host.tap("login_password_edit=" + PASSWORD);
		host.tap("login_btn");
		host.follow();
		// A successful login leaves the user in Variable.userInfo.
		assertNotNull(Variable.userInfo);
		return phone;
	}
}
