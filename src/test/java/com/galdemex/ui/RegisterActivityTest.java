/*
 * Walks through registration: asking for an SMS code, which the test reads from text printed to
 * standard output, then submitting it with a nickname and password, then logging in with the new
 * account. Other tests check three things: the code request is made off the main thread, the
 * password is absent from the recorded register request, and the agreement screen shows its text.
 * The last test checks the order in which the form's fields are validated. Phone numbers are built
 * from System.nanoTime, so each run usually gets a fresh number.
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.galdemex.Accounts;
import com.galdemex.R;
import com.galdemex.Requests;
import com.galdemex.common.fusion.Variable;
import com.galdemex.stub.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register with the SMS code, then log in; the user agreement; the checked mistakes. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		// Clears the logged-in user and lastVisitor in these static fields so one test's login
		// does not carry into the next.
		Variable.userInfo = null;
		Variable.lastVisitor = -1;
	}

	/** Taps "get code" and returns the code the server's SMS stand-in prints. */
	private static String getCode(AppHost host) throws Exception {
		// System.out is swapped for a UTF-8 buffer while the tap is followed, then put back in
		// finally even if the tap throws.
		PrintStream stdout = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			host.tap("get_verificationcode_btn");
			host.follow();
		} finally {
			System.setOut(stdout);
		}
		// The code is the run of digits after 验证码是 and a space; if none was printed, the assertion
		// fails and shows the captured text.
		Matcher code = Pattern.compile("验证码是 (\\d+)").matcher(sms.toString("UTF-8"));
		assertTrue(sms.toString("UTF-8"), code.find());
		return code.group(1);
	}

	private static String tip(AppHost host, String tap) throws Exception {
		host.tap(tap);
		// Reads the message of the latest AlertDialog, which is how the form reports a failed
		// check.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		// 137 plus eight zero-padded digits makes 11 digits; for example, nanoTime ending in
		// 12345678 gives 13712345678, and substring(7) later makes the nickname 新人5678.
		String phone = String.format("137%08d", System.nanoTime() % 100000000L);
		AppHost host = new AppHost();
		host.run("guide_register_btn,register_account_edit=" + phone);
		String code = getCode(host);
		assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
		host.follow();
		TextView button = (TextView) host.top().findViewById(R.id.get_verificationcode_btn);
		// While the resend countdown runs, the button reads "…秒后再操作" and is not clickable.
		assertTrue(button.getText().toString(), button.getText().toString().endsWith("秒后再操作"));
		assertFalse(button.isClickable());

		host.tap("register_nickname_edit=新人" + phone.substring(7));
		host.tap("register_password_edit=abc123");
		host.tap("register_verificationcode_edit=" + code);
		host.tap("register_submit_btn");
		host.follow();
		// A successful registration returns to GuidePage; the recorded screens serve as the
		// failure message.
		assertTrue(host.screens.toString(), host.top() instanceof GuidePage);

		host.tap("guide_login_btn");
		host.follow();
		host.tap("login_account_edit=" + phone);
		host.tap("login_password_edit=abc123");
		host.tap("login_btn");
		host.follow();
		// Logging in loads the nickname given above into Variable.userInfo.
		assertEquals("新人" + phone.substring(7), Variable.userInfo.getName());
	}

	@Test
	public void codeIsAskedOffTheMainThreadAndThePasswordPosted() throws Exception {
		String phone = String.format("136%08d", System.nanoTime() % 100000000L);
		Requests requests = Requests.record();
		AppHost host = new AppHost();
		host.run("guide_register_btn,register_account_edit=" + phone);
		String code = getCode(host);
		String ask = requests.to("/get_verification_code").toString();
		// The recorded text must start with [GET and must not contain [main], which would mark a
		// request made on the main thread.
		assertTrue(ask, ask.startsWith("[GET ") && !ask.contains("[main]"));
		host.tap("register_nickname_edit=n" + phone);
		host.tap("register_password_edit=abc123");
		host.tap("register_verificationcode_edit=" + code);
		host.tap("register_submit_btn");
		host.follow();
		String register = requests.to("/user/register").toString();
		// The register request must be a POST whose recorded text does not contain the typed
		// password abc123.
		assertTrue(register, register.contains("POST /user/register]") && !register.contains("abc123"));
		assertTrue(host.screens.toString(), host.top() instanceof GuidePage);
	}

	@Test
	public void agreementShowsItsRawText() throws Exception {
		AppHost host = new AppHost();
		host.open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		host.tap("register_agreement_textview");
		host.follow();
		String shown = host.screens.get(host.screens.size() - 1);
		assertTrue(shown, shown.startsWith("AgreementActivity: | 用户协议\n\n欢迎使用本应用。"));
	}

	@Test
	public void eachFieldIsCheckedAndServerErrorsShown() throws Exception {
		String taken = Accounts.register();
		AppHost host = new AppHost();
		host.open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		// 1380013800 has ten digits, so both buttons reject it before any request is made.
		host.tap("register_account_edit=1380013800");
		assertEquals("手机号码输入有误!", tip(host, "get_verificationcode_btn"));
		assertEquals("手机号码输入有误!", tip(host, "register_submit_btn"));
		host.tap("register_account_edit=" + taken);
		// With a valid number and an empty nickname, the nickname is the next check.
		assertEquals("昵称输入有误!", tip(host, "register_submit_btn"));
		host.tap("register_nickname_edit=小明");
		// Passwords of 5 and 13 characters are rejected; 123456, with six characters, passes on to
		// the code check.
		host.tap("register_password_edit=12345");
		assertEquals("密码输入有误!", tip(host, "register_submit_btn"));
		host.tap("register_password_edit=1234567890123");
		assertEquals("密码输入有误!", tip(host, "register_submit_btn"));
		host.tap("register_password_edit=123456");
		assertEquals("验证码输入有误!", tip(host, "register_submit_btn"));
		// A well-formed code that the server does not accept comes back as 验证码错误 in a dialog after
		// the request.
		host.tap("register_verificationcode_edit=000000");
		host.tap("register_submit_btn");
		host.follow();
		assertEquals("验证码错误", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// A code request for the number Accounts.register already used gets the 验证码发送失败 toast, and
		// the screen stays on RegisterActivity.
		host.tap("get_verificationcode_btn");
		host.follow();
		assertEquals("验证码发送失败", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof RegisterActivity);
	}
}
