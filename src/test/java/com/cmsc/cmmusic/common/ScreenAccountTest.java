/*
 * Drives the library's account screens in CMMusicActivity under Robolectric: SMS verify-code
 * login, register, password login and transfer, plus an order screen whose caller the server does
 * not know. setUp installs a SIM that is not in the server data, so requests are tied to a
 * subscriber only through a saved token or a login. Each test starts a library call or
 * showActivityDefault, takes the opened screen from Screens.open, fills fields found by edit(),
 * clicks buttons by their text, and waits on the callback, a toast or MusicServer's request log.
 * Verify codes are read from MusicServer.lastSms, and validation failures are proved by field
 * errors together with the absence of the matching server request.
 */
package com.cmsc.cmmusic.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.GetUserInfoRsp;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.TransferResult;
import com.cmsc.cmmusic.init.InitCmmInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.MusicServer;

/**
 * The account screens (ReqTypes 8, 11, 12, 13) and the SMS verify-code login that an order screen
 * puts first for a caller the server does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenAccountTest {

	/** A SIM that is not in the server data. */
	private static final String UNKNOWN_IMSI = "460009999999999";

	private Activity host;

	@Before
	public void setUp() throws Exception {
		// Unless a test calls startHostWith, the SIM stays unknown to the server.
		HostApp.setUp(UNKNOWN_IMSI);
		host = Screens.host();
	}

	@Test
	public void smsLoginScreenSavesTokenThatIdentifiesLaterRequests() {
		Screens.Callback<Result> cb = new Screens.Callback<>();
		UserManagerInterface.smsAuthLogin(host, cb);
		// Screens.open returns the activity started by the library call just made.
		CMMusicActivity screen = Screens.open(host);
		Screens.awaitText(screen, "请使用短信验证码登录");

		String code = requestCode(screen, "13800000002");
		edit(screen, "请输入短信验证码").setText(code);
		Screens.click(screen, "确认");
		Screens.await(() -> cb.called);

		assertEquals("000000", cb.result.getResCode());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// the SIM is unknown: only the saved token tells the server who asks (subscriber 2 is level 3)
		GetUserInfoRsp me = UserManagerInterface.getUserInfo(host);
		assertEquals("3", me.getUserInfo().getMemLevel());
		// The user query carries the token as an OEPAUTH Authorization header.
		assertTrue(MusicServer.lastRequest("user/query").startsWith("Authorization: OEPAUTH realm=\"OEP\",Token=\""));
	}

	@Test
	public void smsLoginScreenErrors() {
		Screens.Callback<Result> cb = new Screens.Callback<>();
		UserManagerInterface.smsAuthLogin(host, cb);
		CMMusicActivity screen = Screens.open(host);
		Screens.awaitText(screen, "请使用短信验证码登录");
		EditText phone = edit(screen, "请输入您的手机号码");
		EditText code = edit(screen, "请输入短信验证码");

		// empty and malformed phone numbers: the field says so and nothing is sent
		Screens.click(screen, "获取短信验证码");
		assertEquals("请正确输入手机号码", phone.getError().toString());
		phone.setText("1380000");
		code.setText("123456");
		// The error is cleared so that the next assertion proves the confirm button set it again
		// for the seven-digit number.
		phone.setError(null);
		Screens.click(screen, "确认");
		assertEquals("请正确输入手机号码", phone.getError().toString());
		assertNull(MusicServer.lastRequest("getValidateCode"));
		assertNull(MusicServer.lastRequest("smsLoginAuth"));

		// a number the server does not know gets no code
		phone.setText("13900000000");
		Screens.click(screen, "获取短信验证码");
		// The server sends no code to 13900000000, and the screen shows its failure toast.
		awaitToast("获取短信验证码失败，请重试");

		// no code entered
		String sent = requestCode(screen, "13800000001");
		code.setText("");
		Screens.click(screen, "确认");
		assertEquals("请输入短信验证码", code.getError().toString());

		// a wrong code: the server's message; a missing answer: the screen's own
		code.setText(sent.equals("000000") ? "111111" : "000000");
		Screens.click(screen, "确认");
		awaitToast("验证码错误");
		// With the answer refused, the screen shows its own failure text, not a server message.
		MusicServer.refuseNext("smsLoginAuth");
		code.setText(sent);
		Screens.click(screen, "确认");
		awaitToast("登录失败，请重试");
		// Failed attempts neither call back nor save a token; only Cancel ends the screen, with a
		// null result.
		assertFalse(cb.called);
		assertEquals("", PreferenceUtil.getToken(host));

		Screens.click(screen, "取消");
		Screens.await(() -> cb.called);
		assertNull(cb.result);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void orderScreenForUnknownCallerLogsInFirstThenContinues() {
		Screens.Callback<OrderResult> cb = new Screens.Callback<>();
		FullSongManagerInterface.getFullSongDownloadUrl(host, "60084600001", cb);
		CMMusicActivity screen = Screens.open(host);
		Screens.awaitText(screen, "请使用短信验证码登录");
		// The login comes before the song policy is asked for, so no policy request is made until
		// the caller is known.
		assertNull(MusicServer.lastRequest("song/policy"));

		edit(screen, "请输入短信验证码").setText(requestCode(screen, "13800000001"));
		Screens.click(screen, "确认");
		// After login, the order form shows the song's quality line and greets the number just
		// logged in.
		String shown = Screens.awaitText(screen, "标清版（40kbps）/免费");
		assertTrue(shown, shown.contains("尊敬的手机用户\n13800000001，点击“确认”直接下载歌曲至手机"));
		assertTrue(shown, shown.contains("歌   曲:   晨风"));

		Screens.click(screen, "确认");
		Screens.await(() -> cb.called);
		assertEquals("000000", cb.result.getResCode());
		// The download request is authorised with the token saved by the login.
		assertTrue(MusicServer.lastRequest("song/downlink").contains("Token=\"" + PreferenceUtil.getToken(host) + "\""));
	}

	@Test
	public void orderScreenWithoutLoginTakesSmsOrderType() {
		// the host asks for SMS first: no login screen but the SMS form
		Screens.Callback<OrderResult> cb = new Screens.Callback<>();
		Bundle info = new Bundle();
		info.putString("MusicId", "60084600001");
		info.putBoolean("PrioritySMS", true);
		// PrioritySMS makes the screen show the SMS form straight away: no verify-code login, no
		// quality line, no policy request. Confirm then ends it with a null result.
		CMMusicActivity.showActivityDefault(host, info, CMMusicActivity.TYPE_FULL_SONG, cb);
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "确认");
		assertFalse(shown, shown.contains("短信验证码"));
		assertFalse(shown, shown.contains("标清版"));
		assertNull(MusicServer.lastRequest("song/policy"));
		Screens.click(screen, "确认");
		Screens.await(() -> cb.called);
		assertNull(cb.result);

		// no network: the SMS form too (not the login screen), and the screen asks for a network
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is reported as disconnected, so the order screen falls back to the
		// SMS form.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		Screens.Callback<OrderResult> cb2 = new Screens.Callback<>();
		FullSongManagerInterface.getFullSongDownloadUrl(host, "60084600001", cb2);
		screen = Screens.open(host);
		shown = Screens.awaitText(screen, "确认");
		assertFalse(shown, shown.contains("短信验证码"));
		assertFalse(shown, shown.contains("标清版"));
		// ProgressDialog is itself an AlertDialog, so it is filtered out to find the no-network
		// dialog.
		AlertDialog noNetwork = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)).findFirst().get();
		assertEquals("请连接网络", shadowOf(noNetwork).getMessage().toString());
		// Its positive button ends the order with a null result.
		noNetwork.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.await(() -> cb2.called);
		assertNull(cb2.result);
	}

	@Test
	public void registScreenRegistersNewNumber() throws Exception {
		// Subscriber 2's SIM: its number 13800000002 has no account yet.
		startHostWith("460001234567802");
		Screens.Callback<Result> cb = new Screens.Callback<>();
		CMMusicActivity screen = openIntentOnly(CMMusicActivity.TYPE_REGIST, new Bundle(), cb);
		Screens.awaitText(screen, "注册");
		fillRegist(screen, "13800000002", "654321", "654321");
		// The first screen is passed with 确认 before the form's 注册 is pressed.
		Screens.click(screen, "确认");
		Screens.click(screen, "注册");
		Screens.await(() -> cb.called);
		assertEquals("000000", cb.result.getResCode());

		// the number is registered now: the login takes its password
		Screens.Callback<Result> login = new Screens.Callback<>();
		screen = openIntentOnly(CMMusicActivity.TYPE_LOGIN, new Bundle(), login);
		// The new password logs the number in.
		login(screen, "13800000002", "654321");
		Screens.await(() -> login.called);
		assertEquals("000000", login.result.getResCode());
	}

	@Test
	public void registScreenForRegisteredNumberShowsAlreadyRegistered() throws Exception {
		// Subscriber 1 is registered already, so the screen shows only the notice, and 确定 ends it
		// with a null result.
		startHostWith(HostApp.IMSI);
		Screens.Callback<Result> cb = new Screens.Callback<>();
		CMMusicActivity screen = openIntentOnly(CMMusicActivity.TYPE_REGIST, new Bundle(), cb);
		String shown = Screens.awaitText(screen, "确定");
		assertTrue(shown, shown.contains("尊敬的手机用户13800000001您已经成功注册过，可以直接通过此手机号进行登陆。"));
		assertFalse(shown, shown.contains("注册\n"));
		Screens.click(screen, "确定");
		Screens.await(() -> cb.called);
		assertNull(cb.result);
	}

	@Test
	public void registScreenErrors() throws Exception {
		startHostWith("460001234567802");
		Screens.Callback<Result> cb = new Screens.Callback<>();
		CMMusicActivity screen = openIntentOnly(CMMusicActivity.TYPE_REGIST, new Bundle(), cb);
		Screens.awaitText(screen, "注册");
		Screens.click(screen, "确认");

		// Each bad entry sets an error on its own field, and no register request is sent.
		fillRegist(screen, "", "654321", "654321");
		Screens.click(screen, "注册");
		assertEquals("请输入正确的手机号码", edit(screen, "账户名：").getError().toString());
		fillRegist(screen, "13800000002", "", "");
		Screens.click(screen, "注册");
		assertEquals("密码不能为空", edit(screen, "密码：").getError().toString());
		fillRegist(screen, "13800000002", "654321", "654322");
		Screens.click(screen, "注册");
		assertEquals("密码不一致", edit(screen, "确认密码：").getError().toString());
		assertNull(MusicServer.lastRequest("member/register"));

		// a number that has an account already
		fillRegist(screen, "13800000004", "654321", "654321");
		Screens.click(screen, "注册");
		Screens.await(() -> cb.called);
		assertEquals("300008", cb.result.getResCode());
	}

	@Test
	public void loginScreenAcceptsRightPassword() throws Exception {
		Screens.Callback<Result> cb = new Screens.Callback<>();
		CMMusicActivity screen = openIntentOnly(CMMusicActivity.TYPE_LOGIN, new Bundle(), cb);
		login(screen, "13800000001", "123456");
		Screens.await(() -> cb.called);
		assertEquals("000000", cb.result.getResCode());
		// A successful login saves the account name.
		assertEquals("13800000001", PreferenceUtil.getName(host));
	}

	@Test
	public void loginScreenErrors() throws Exception {
		Screens.Callback<Result> cb = new Screens.Callback<>();
		CMMusicActivity screen = openIntentOnly(CMMusicActivity.TYPE_LOGIN, new Bundle(), cb);
		// Field checks come before any server call; a wrong password then reaches the server and
		// returns 300006.
		login(screen, "1380000", "123456");
		assertEquals("请正确输入手机号码", edit(screen, "账户名：").getError().toString());
		login(screen, "13800000001", "");
		assertEquals("密码不能为空", edit(screen, "密码：").getError().toString());
		assertNull(MusicServer.lastRequest("member/login"));

		login(screen, "13800000001", "654321");
		Screens.await(() -> cb.called);
		assertEquals("300006", cb.result.getResCode());
	}

	@Test
	public void transferScreenMovesMoney() throws Exception {
		Screens.Callback<Result> cb = new Screens.Callback<>();
		CMMusicActivity screen = openTransfer("13800000001", cb);
		transfer(screen, "13800000004", "1.50", "123456");
		Screens.await(() -> cb.called);
		TransferResult result = (TransferResult) cb.result;
		assertEquals("000000", result.getResCode());
		// From a balance of 100 yuan, 1.50 leaves 98.50, reported in hundredths as 9850.
		assertEquals("9850", result.getBalance());
		assertNotNull(result.getTradeNum());
	}

	@Test
	public void transferScreenErrors() throws Exception {
		Screens.Callback<Result> cb = new Screens.Callback<>();
		CMMusicActivity screen = openTransfer("13800000001", cb);
		transfer(screen, "", "1", "123456");
		assertEquals("请输入正确的用户ID", edit(screen, "收款人ID：").getError().toString());
		transfer(screen, "13800000004", "", "123456");
		assertEquals("金额不能为空", edit(screen, "转账金额：").getError().toString());
		assertNull(MusicServer.lastRequest("account/transfer"));
		transfer(screen, "13800000004", "1", "654321");
		Screens.await(() -> cb.called);
		assertEquals("300006", cb.result.getResCode());

		// more than the balance (100 yuan)
		Screens.Callback<Result> cb2 = new Screens.Callback<>();
		screen = openTransfer("13800000001", cb2);
		// 100.01 is one hundredth more than the balance, and the server refuses it with 300007.
		transfer(screen, "13800000004", "100.01", "123456");
		Screens.await(() -> cb2.called);
		assertEquals("300007", cb2.result.getResCode());
	}

	/** The host app on a subscriber's SIM, started: the library has identified the SIM. */
	private void startHostWith(String imsi) throws Exception {
		HostApp.setUp(imsi);
		// Confirms the library has identified the SIM's phone number before a screen opens.
		assertTrue(InitCmmInterface.isGetPhoneNumber(host));
	}

	/** Starts an Intent-only screen with the Intent built as showActivityDefault builds it. */
	private CMMusicActivity openIntentOnly(int reqType, Bundle info, Screens.Callback<Result> cb) {
		// Starts the screen that reqType names, with info as its extras, and returns it once it is
		// open.
		CMMusicActivity.showActivityDefault(host, info, reqType, cb);
		return Screens.open(host);
	}

	private CMMusicActivity openTransfer(String uid, Screens.Callback<Result> cb) {
		Bundle info = new Bundle();
		info.putString("UID", uid);
		CMMusicActivity screen = openIntentOnly(CMMusicActivity.TYPE_TRANSFER, info, cb);
		Screens.awaitText(screen, "转账");
		return screen;
	}

	/** Enters the number, presses the get-code button and reads the code from the SMS. */
	private static String requestCode(CMMusicActivity screen, String msisdn) {
		edit(screen, "请输入您的手机号码").setText(msisdn);
		Screens.click(screen, "获取短信验证码");
		// The toast confirms the server sent the code; the code is then read from the SMS that
		// MusicServer logged for the number.
		awaitToast("验证码短信已发出，请注意查收");
		String code = MusicServer.lastSms(msisdn);
		assertNotNull(code);
		return code;
	}

	private static void fillRegist(CMMusicActivity screen, String phone, String pwd, String confirm) {
		edit(screen, "账户名：").setText(phone);
		edit(screen, "密码：").setText(pwd);
		edit(screen, "确认密码：").setText(confirm);
	}

	private static void login(CMMusicActivity screen, String phone, String pwd) {
		edit(screen, "账户名：").setText(phone);
		edit(screen, "密码：").setText(pwd);
		Screens.click(screen, "登陆");
	}

	private static void transfer(CMMusicActivity screen, String payee, String amount, String pwd) {
		edit(screen, "收款人ID：").setText(payee);
		edit(screen, "转账金额：").setText(amount);
		edit(screen, "支付密码：").setText(pwd);
		Screens.click(screen, "转账");
	}

	private static void awaitToast(String text) {
		// The toast is reset after a match, so a later wait for the same text cannot be met by the
		// old toast.
		Screens.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** The input field with this hint, or the one beside the label with this text. */
	private static EditText edit(Activity activity, String hintOrLabel) {
		EditText found = edit(activity.getWindow().getDecorView(), hintOrLabel);
		assertNotNull("no field " + hintOrLabel, found);
		return found;
	}

	/**
	 * Searches depth first. A field matches by its hint; otherwise, inside a group, the group's
	 * first EditText is taken when a sibling TextView shows the key as its label text. For
	 * example, a row holding the label 密码： and a field returns that field. Failing both, children
	 * are searched in order, and null means nothing matched anywhere.
	 */
	private static EditText edit(View view, String key) {
		if (view instanceof EditText && ((EditText) view).getHint() != null
				&& key.contentEquals(((EditText) view).getHint())) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			EditText field = null;
			boolean labelled = false;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// Only the first EditText of a group counts, so a label finds the field only when
				// that field is the group's first one.
				if (child instanceof EditText && field == null) {
					field = (EditText) child;
				} else if (child instanceof TextView && key.contentEquals(((TextView) child).getText())) {
					labelled = true;
				}
			}
			if (labelled && field != null) {
				return field;
			}
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText inner = edit(group.getChildAt(i), key);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}
}
