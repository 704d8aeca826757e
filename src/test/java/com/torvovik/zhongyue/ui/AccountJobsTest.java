/*
 * Account flows driven end to end through the real screens: registering with an SMS check code,
 * signing in by password and by QQ, editing and signing out in the personal centre, binding and
 * unbinding Sina and Tencent Weibo, and sharing. Each test begins with installDb and follows the
 * intent each screen starts into the next screen. Results are checked through toasts, dialogs,
 * view contents, the session map AppSession.nowUser, and the user row read back through the
 * helper. OAuth screens receive their redirect URLs directly through their WebViewClient instead
 * of loading pages.
 */
package com.torvovik.zhongyue.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.torvovik.zhongyue.AppTestBase;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.UserBll;
import com.torvovik.zhongyue.data.ZhongYueDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class AccountJobsTest extends AppTestBase {
	/**
	 * The text the share screens are expected to prefill. The Tencent case also sends it with "&"
	 * in front.
	 */
	static final String SHARE = "学车、选驾校、上畅行学车网(www.changxing.example)！中国第一学车互动平台，学车团购价，更有多重惊喜等你来拿。";

	/**
	 * Imitates an OAuth redirect by calling onPageStarted on the client installed on the screen's
	 * WebView. The screens read the code, token or error from that URL. idle follows so that work
	 * posted by the callback runs before the next assertion.
	 */
	static void redirect(Activity a, int web, String url) {
		WebView v = a.findViewById(web);
		shadowOf(v).getWebViewClient().onPageStarted(v, url, null);
		idle();
	}

	/**
	 * Fills the register form in screen order. A check code is requested first and must be
	 * acknowledged with 执行成功 before submitting. The code typed is the mobile number from its sixth
	 * character on, so 13914000020 gives 000020. The helper returns only once the screen is
	 * finishing and the 添加成功 toast has appeared.
	 */
	static void register(RegisterActivity reg, String mobile, String name, String pswd) {
		type(reg, R.id.mobile_et, mobile);
		click(reg, R.id.getmsg_bt);
		until(() -> "执行成功".equals(toast()));
		type(reg, R.id.check_code_et, mobile.substring(5));
		type(reg, R.id.username_et, name);
		type(reg, R.id.pswd_et, pswd);
		type(reg, R.id.repect_et, pswd);
		click(reg, R.id.register_submit);
		until(reg::isFinishing);
		assertEquals("添加成功", toast());
	}

	/**
	 * Reads the signed-in user's row back by the u_id held in AppSession.nowUser, so a test checks
	 * what was saved and not just the in-memory map. It throws if no one is signed in or no row
	 * exists.
	 */
	private Map<String, Object> stored(ZhongYueDBHelper db) {
		return db.selectUserRecords(AppSession.nowUser.get("u_id").toString()).get(0);
	}

	/**
	 * The name extra main tags the sign-in screen's origin. After a successful sign-in, that
	 * screen leads to the personal centre.
	 */
	private ActivityController<LoginActivity> login() {
		return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("name", "main")).setup();
	}

	// Register with a check code (lands in the personal centre), then sign in with the new name and password.
	@Test
	public void registerAndSignIn() throws Exception {
		installDb();
		ActivityController<LoginActivity> login = login();
		click(login.get(), R.id.icenter_register);
		RegisterActivity reg = follow(login.get(), RegisterActivity.class);
		register(reg, "13914000020", "reg20", "pass2020");
		// Delivers the registration screen's outgoing intent to the still-open sign-in screen as a
		// new intent. The sign-in screen then opens the personal centre showing the new user.
		login.newIntent(next(reg));
		assertEquals("reg20", text(follow(login.get(), IndividualCenterActivity.class), R.id.username));
		// Clearing the session leaves the next sign-in starting with no user in memory.
		AppSession.nowUser = null;
		login = login();
		type(login.get(), R.id.username, "reg20");
		type(login.get(), R.id.psword, "pass2020");
		click(login.get(), R.id.icenter_login);
		until(login.get()::isFinishing);
		assertEquals("登录成功", toast());
		assertEquals("reg20", text(follow(login.get(), IndividualCenterActivity.class), R.id.username));
		ZhongYueDBHelper db = new ZhongYueDBHelper(app, "ZhongYue.db", null);
		// The stored signed-in row holds the user name, while the phone number is checked in the
		// session map under m_pn.
		assertEquals("reg20|13914000020", db.selectUserRecords().get(0).get("u_name") + "|" + AppSession.nowUser.get("m_pn"));
	}

	// QQ sign-in: a bound openid signs in; an unbound one registers, which binds it.
	@Test
	public void qqSignIn() throws Exception {
		installDb();
		ActivityController<LoginActivity> login = login();
		click(login.get(), R.id.icenter_qq_login);
		// The intent started by the QQ button is kept and reused for every QQ attempt below.
		Intent qqIntent = next(login.get());
		QQLoginActivity qq = start(QQLoginActivity.class, qqIntent);
		// Token qqtoken1 resolves to an openid already bound to lisi, so this attempt signs in
		// straight away.
		redirect(qq, R.id.web, "http://www.redirect.example#access_token=qqtoken1&expires_in=7776000");
		until(qq::isFinishing);
		assertEquals("登录成功！", toast());
		login.newIntent(next(qq));
		assertEquals("lisi", text(follow(login.get(), IndividualCenterActivity.class), R.id.username));
		assertEquals("李四", stored(new ZhongYueDBHelper(app, "ZhongYue.db", null)).get("name"));
		AppSession.nowUser = null;
		qq = start(QQLoginActivity.class, qqIntent);
		// Token qq21 resolves to an openid bound to no user. The screen says so and continues to
		// registration.
		redirect(qq, R.id.web, "http://www.redirect.example#access_token=qq21&expires_in=7776000");
		until(qq::isFinishing);
		assertEquals("改用户没有绑定，请先绑定！", toast());
		register(follow(qq, RegisterActivity.class), "13914000021", "qq21", "qqpass21");
		// After the registration that QQ started, the session's QQ_OpenId is null again.
		assertNull(AppSession.QQ_OpenId);
		AppSession.nowUser = null;
		qq = start(QQLoginActivity.class, qqIntent);
		// The same token now signs in as qq21, which shows that the registration bound the openid.
		redirect(qq, R.id.web, "http://www.redirect.example#access_token=qq21&expires_in=7776000");
		until(qq::isFinishing);
		assertEquals("qq21", AppSession.nowUser.get("u_name"));
	}

	// Personal centre: change the password, edit name and phone, sign out; still signed out after a restart.
	@Test
	public void personalCentre() throws Exception {
		installDb();
		ZhongYueDBHelper db = new ZhongYueDBHelper(app, "ZhongYue.db", null);
		UserBll bll = new UserBll();
		// The user is created through UserBll, requesting the check code first as register does
		// above, so only the centre's own screens are driven through the UI.
		assertEquals("执行成功", bll.getCheckCode("13914000022"));
		assertEquals("添加成功", bll.addUser(db, "pc22", "pass2222", "13914000022", "000022"));
		// The info screen shows pc22, so addUser's success left that user signed in for the
		// centre.
		IndividualCenterActivity centre = start(IndividualCenterActivity.class);
		click(centre, R.id.user_info_im);
		UserInfoActivity info = follow(centre, UserInfoActivity.class);
		assertEquals("pc22|13914000022", text(info, R.id.username) + "|" + text(info, R.id.mobile));
		click(info, R.id.pas_change_bt);
		PassWordActivity pw = follow(info, PassWordActivity.class);
		type(pw, R.id.old_pswd_et, "pass2222");
		type(pw, R.id.new_pswd_et, "newpass22");
		type(pw, R.id.repeat_et, "newpass22");
		click(pw, R.id.confirm_bt);
		until(pw::isFinishing);
		assertEquals("修改成功", toast());
		// The old password is now refused, which shows the change reached the server.
		assertEquals("用户名或密码错误", bll.getUser(db, "pc22", "pass2222"));
		// The info screen stayed open beneath the password screen, so its fields are edited and
		// saved next.
		type(info, R.id.name, "王五");
		type(info, R.id.tel, "021-55550022");
		click(info, R.id.confirm_bt);
		until(info::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("王五|021-55550022", stored(db).get("name") + "|" + stored(db).get("tel"));
		// Signing out clears the session and opens the sign-in screen tagged main. Starting the
		// loading screen afterwards brings no user back, because no stored row remains signed in.
		click(centre, R.id.icenter_logout);
		assertNull(AppSession.nowUser);
		assertEquals("main", follow(centre, LoginActivity.class).getIntent().getStringExtra("name"));
		Robolectric.buildActivity(LodingActivity.class).setup();
		assertNull(AppSession.nowUser);
		assertNull(db.selectUserRecords());
	}

	// Weibo settings: bind Sina (code -> token) and Tencent (token from the redirect), then unbind both.
	@Test
	public void weiboSettings() throws Exception {
		installDb();
		ZhongYueDBHelper db = new ZhongYueDBHelper(app, "ZhongYue.db", null);
		// Signs zhangsan in through UserBll so the centre and settings screens open with a user.
		assertEquals("成功", new UserBll().getUser(db, "zhangsan", "123456"));
		IndividualCenterActivity centre = start(IndividualCenterActivity.class);
		click(centre, R.id.weibo_bt_im);
		ActivityController<WeiBoSettingActivity> set = Robolectric.buildActivity(WeiBoSettingActivity.class, next(centre)).setup();
		click(set.get(), R.id.sina_weibo_switch);
		SinaLoginActivity sina = follow(set.get(), SinaLoginActivity.class);
		// Sina redirects with an authorization code, which is then exchanged. The token finally
		// stored is sina-C.
		redirect(sina, R.id.web, "http://www.app-site.example/?code=C");
		until(sina::isFinishing);
		assertEquals("绑定成功！", toast());
		// A Tencent redirect carrying error=access_denied only closes that screen.
		TencentLoginActivity denied = start(TencentLoginActivity.class);
		redirect(denied, R.id.tencent_web, "http://www.redirect-host.example/?error=access_denied");
		assertTrue(denied.isFinishing());
		click(set.get(), R.id.tend_weibo_switch);
		TencentLoginActivity tencent = follow(set.get(), TencentLoginActivity.class);
		// Tencent puts the token in the URL fragment, and access_token A and openid O are stored
		// as given.
		redirect(tencent, R.id.tencent_web, "http://www.redirect-host.example/#access_token=A&expires_in=E&openid=O&openkey=K");
		assertTrue(tencent.isFinishing());
		assertEquals("绑定成功！", toast());
		// Pausing and resuming makes the settings screen redraw both switches from the bound user.
		set.pause().resume();
		assertEquals(R.drawable.sina_weibo_switch_open, image(set.get(), R.id.sina_weibo_switch));
		assertEquals(R.drawable.tend_weibo_switch_open, image(set.get(), R.id.tend_weibo_switch));
		assertEquals("sina-C|A|O", stored(db).get("sina_access_token") + "|" + stored(db).get("t_access_token") + "|" + stored(db).get("t_open_id"));
		// Clicking a bound switch unbinds it. The tokens become empty strings rather than null,
		// because a null would appear as the text null and not as "||".
		click(set.get(), R.id.sina_weibo_switch);
		click(set.get(), R.id.tend_weibo_switch);
		assertEquals(R.drawable.sina_weibo_switch_closed, image(set.get(), R.id.sina_weibo_switch));
		assertEquals(R.drawable.tend_weibo_switch_closed, image(set.get(), R.id.tend_weibo_switch));
		assertEquals("||", stored(db).get("sina_access_token") + "|" + stored(db).get("t_access_token") + "|" + stored(db).get("t_open_id"));
	}

	// The share dialog asks to sign in first; then Sina and Tencent, where a failed send can be sent again (text with "&").
	@Test
	public void shareDialog() throws Exception {
		installDb();
		AppSession.IMEI = DEVICE_ID;
		EvenMoreActivity more = start(EvenMoreActivity.class);
		click(more, R.id.im_recommend);
		// With nobody signed in, sharing first asks the user to sign in. Confirming opens the
		// sign-in screen tagged MockExamResult instead of main.
		assertEquals("此功能需要用户登陆，是否马上登录？|确定|取消", dialogText());
		ok();
		assertEquals("MockExamResult", follow(more, LoginActivity.class).getIntent().getStringExtra("name"));
		assertEquals("成功", new UserBll().getUser(new ZhongYueDBHelper(app, "ZhongYue.db", null), "zhangsan", "123456"));
		// Tokens are put directly into the session, so both services count as bound and the dialog
		// offers sharing instead of binding.
		AppSession.nowUser.put("sina_access_token", "sina-C");
		AppSession.nowUser.put("t_access_token", "A");
		AppSession.nowUser.put("t_open_id", "O");
		click(more, R.id.im_recommend);
		assertEquals("分享到新浪微博|分享到腾讯微博|短信分享|取消", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_shareToSina).performClick();
		SinaShareActivity sina = follow(more, SinaShareActivity.class);
		assertEquals(SHARE, text(sina, R.id.content_et));
		click(sina, R.id.weibo_submit_im);
		until(sina::isFinishing);
		assertEquals("发送成功", toast());
		click(more, R.id.im_recommend);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_shareToTencent).performClick();
		TencentShareActivity tencent = follow(more, TencentShareActivity.class);
		// Empty text makes the Tencent send fail with an alert, but the screen stays open for
		// another attempt.
		type(tencent, R.id.content_et, "");
		click(tencent, R.id.weibo_submit_im);
		until(() -> "发送失败|确定".equals(dialogText()));
		// The retry succeeds with text that starts with "&", a separator character in form-encoded
		// request bodies.
		type(tencent, R.id.content_et, "&" + SHARE);
		click(tencent, R.id.weibo_submit_im);
		until(tencent::isFinishing);
		assertEquals("发送成功", toast());
	}
}
