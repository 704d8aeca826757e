/*
 * Rule and edge-case checks for accounts. These cover client-side validation on each account
 * screen and the strings UserBll returns for server refusals, unusable OAuth replies and no
 * network. They also cover which calls still succeed while plain-http traffic is blocked, how the
 * JSON parsers change the database and session, and the failure branches of Weibo binding and
 * sharing. SHARE and redirect come from AccountJobsTest. Every check asserts a returned string, an
 * alert's text, fields of AppSession, or rows read through ZhongYueDBHelper.
 */
package com.torvovik.zhongyue.ui;

import static com.torvovik.zhongyue.ui.AccountJobsTest.SHARE;
import static com.torvovik.zhongyue.ui.AccountJobsTest.redirect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.torvovik.zhongyue.AppTestBase;
import com.torvovik.zhongyue.JSonParse.QQinfoPares;
import com.torvovik.zhongyue.JSonParse.SinaPares;
import com.torvovik.zhongyue.JSonParse.UserPares;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.UserBll;
import com.torvovik.zhongyue.data.ZhongYueDBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Map;

public class AccountRulesTest extends AppTestBase {
	/**
	 * Types vals into ids pairwise, so vals must be at least as long as ids. It then clicks the
	 * button and expects an alert reading msg with a single 确定 button. Every listed field is
	 * retyped on each call, so successive calls on one screen set their own inputs.
	 */
	static void form(Activity a, int button, int[] ids, String msg, String... vals) {
		for (int k = 0; k < ids.length; k++)
			type(a, ids[k], vals[k]);
		a.findViewById(button).performClick();
		assertEquals(msg + "|确定", dialogText());
	}

	/**
	 * Installs the database and returns a helper opened on it.
	 */
	private ZhongYueDBHelper db() throws Exception {
		installDb();
		return new ZhongYueDBHelper(app, "ZhongYue.db", null);
	}

	// Form checks of sign-in, register (check code and submit), change password and edit profile, in the screens' order.
	@Test
	public void formChecks() {
		// One intent, retargeted with setClass, carries the name extra main to both the sign-in
		// and register screens.
		Intent main = new Intent().putExtra("name", "main");
		Activity a = start(LoginActivity.class, main.setClass(app, LoginActivity.class));
		int[] ids = { R.id.username, R.id.psword };
		// A user name made of a single space counts as empty.
		form(a, R.id.icenter_login, ids, "请填写用户名", " ", "123456");
		form(a, R.id.icenter_login, ids, "请填写用密码", "zhangsan", "");
		// Five characters is rejected as too short, while six characters, as in pass50 below, pass
		// the length check.
		form(a, R.id.icenter_login, ids, "您输入的密码过短请重新输入", "zhangsan", "12345");
		form(a, R.id.icenter_login, ids, "提示不能输入空格", "zhangsan", "123 456");
		a = start(RegisterActivity.class, main.setClass(app, RegisterActivity.class));
		form(a, R.id.getmsg_bt, new int[] { R.id.mobile_et }, "请填写手机号码", "");
		// Ten digits fail the number format check, and every accepted number here has eleven.
		form(a, R.id.getmsg_bt, new int[] { R.id.mobile_et }, "请填写正确的手机号码", "1391400005");
		ids = new int[] { R.id.mobile_et, R.id.check_code_et, R.id.username_et, R.id.pswd_et, R.id.repect_et };
		// On submit, a malformed number gives the plain 请填写手机号码 and not the format message shown
		// by the check-code button.
		form(a, R.id.register_submit, ids, "请填写手机号码", "1391400005", "000050", "formuser", "pass50", "pass50");
		form(a, R.id.register_submit, ids, "请填写校验码", "13914000050", "", "formuser", "pass50", "pass50");
		form(a, R.id.register_submit, ids, "请填写用户名", "13914000050", "000050", "", "pass50", "pass50");
		form(a, R.id.register_submit, ids, "请填写用密码", "13914000050", "000050", "formuser", "", "");
		form(a, R.id.register_submit, ids, "您输入的密码过短请重新输入", "13914000050", "000050", "formuser", "pass5", "pass5");
		form(a, R.id.register_submit, ids, "提示不能输入空格", "13914000050", "000050", "formuser", "pass 50", "pass 50");
		form(a, R.id.register_submit, ids, "两次输入密码不一致", "13914000050", "000050", "formuser", "pass50", "pass51");
		// A password equal to the user name is rejected even when all the other fields are valid.
		form(a, R.id.register_submit, ids, "为了安全，请不要使用和用户名一样的密码", "13914000050", "000050", "formuser", "formuser", "formuser");
		a = start(PassWordActivity.class);
		ids = new int[] { R.id.old_pswd_et, R.id.new_pswd_et, R.id.repeat_et };
		// An old password of a single space again counts as empty.
		form(a, R.id.confirm_bt, ids, "请填写旧密码", " ", "newpass", "newpass");
		form(a, R.id.confirm_bt, ids, "请填写新密码", "oldpass", "", "newpass");
		form(a, R.id.confirm_bt, ids, "请填写重复密码", "oldpass", "newpass", "");
		// Each of the three password fields has its own too-short message. The first short field
		// in old, new, repeat order is the one reported.
		form(a, R.id.confirm_bt, ids, "您输入的旧密码过短请重新输入", "old", "newpass", "newpass");
		form(a, R.id.confirm_bt, ids, "您输入的新密码过短请重新输入", "oldpass", "new", "newpass");
		form(a, R.id.confirm_bt, ids, "您输入的重复密码过短请重新输入", "oldpass", "newpass", "new");
		form(a, R.id.confirm_bt, ids, "两次输入密码不一致", "oldpass", "newpass", "newpas2");
		// The profile screen needs a signed-in user. Saving with the loaded values untouched
		// reports that nothing changed.
		AppSession.nowUser = row("u_id", "1", "u_name", "zhangsan", "m_pn", "13800000001", "name", "张三", "tel", "");
		a = start(UserInfoActivity.class);
		form(a, R.id.confirm_bt, new int[0], "您未修改任何数据");
	}

	// UserBll replies: the server's messages verbatim (sign-in alert, the two-part [false, msg] family), bad OAuth replies and no network -> 网络异常.
	@Test
	public void userBllReplies() throws Exception {
		ZhongYueDBHelper db = db();
		Activity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("name", "main"));
		type(login, R.id.username, "zhangsan");
		type(login, R.id.psword, "wrong12");
		click(login, R.id.icenter_login);
		// A wrong password comes back as the server's message in an alert.
		until(() -> "用户名或密码错误|确定".equals(dialogText()));
		UserBll b = new UserBll();
		assertEquals("用户名不存在", b.getUser(db, "nobody", "123456"));
		assertEquals("手机号码格式不正确", b.getCheckCode("23914000030"));
		assertEquals("执行成功", b.getCheckCode("13914000030"));
		assertEquals("校验码错误", b.addUser(db, "rule30", "pass3030", "13914000030", "999999"));
		assertEquals("用户名已存在", b.addUser(db, "zhangsan", "pass3030", "13914000030", "000030"));
		// rule30 was never added because its check code was wrong, so looking up its id gives the
		// string -1.
		assertEquals("-1", b.GetUserIdByUsername("rule30"));
		assertEquals("用户不存在", b.updataUser(db, "999", "某人", "1"));
		assertEquals("原密码错误", b.updataPswd("1", "nope123", "newpass1"));
		// An empty access token or code yields a reply the parsers can't use, and this too is
		// reported as 网络异常 without signing anyone in.
		assertEquals("网络异常", b.GetUserByQQOpenId(db, "https://graph.qq.com/oauth2.0/me?access_token="));
		assertEquals("网络异常", b.sinaWeiBoLogin(db, "https://api.weibo.com/oauth2/access_token?code="));
		assertNull(AppSession.nowUser);
		assertNull(db.selectUserRecords());
		// With the network cut by offline, every UserBll call returns 网络异常, whatever it sends, and
		// nobody becomes signed in.
		offline(() -> {
			assertEquals("网络异常", b.getUser(db, "zhangsan", "123456"));
			assertEquals("网络异常", b.getCheckCode("13914000031"));
			assertEquals("网络异常", b.addUser(db, "rule31", "pass3131", "13914000031", "000031"));
			assertEquals("网络异常", b.GetUserIdByUsername("zhangsan"));
			assertEquals("网络异常", b.updataUser(db, "999", "某人", "1"));
			assertEquals("网络异常", b.updataPswd("999", "pass3131", "newpass1"));
			assertEquals("网络异常", b.GetUserByQQOpenId(db, "https://graph.qq.com/oauth2.0/me?access_token=qqtoken1"));
			assertEquals("网络异常", b.sinaWeiBoLogin(db, "https://api.weibo.com/oauth2/access_token?code=C"));
			return null;
		});
		assertNull(AppSession.nowUser);
	}

	// Calls that carry a password go over TLS: with plain http down they still reach the server; a registration whose
	// user-id lookup (plain http) then fails stores no user. A reply without "]" is shown as it is.
	@Test
	public void passwordsOverTls() throws Exception {
		ZhongYueDBHelper db = db();
		UserBll b = new UserBll();
		// replying makes the server answer with markup containing no "]". getCheckCode returns
		// 服务器忙, the text between the tags.
		assertEquals("服务器忙", replying("<a>服务器忙</a>", () -> b.getCheckCode("13914000034")));
		// Normal replies resume afterwards, and both numbers receive codes for the registrations
		// below.
		assertEquals("执行成功|执行成功", b.getCheckCode("13914000034") + "|" + b.getCheckCode("13914000035"));
		// Plain-http requests go through the proxy port named by http.proxyPort, so the current
		// value is saved for the finally block.
		String http = System.getProperty("http.proxyPort");
		// A ServerSocket bound to port 0 takes a free port and is closed immediately. The proxy
		// then points at a port where nothing listens, so plain-http connections are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		try {
			// Password-carrying calls still reach the server over https, so the wrong old password
			// gets the server's own reply.
			assertEquals("原密码错误", b.updataPswd("1", "nope123", "newpass1"));
			assertEquals("添加成功", b.addUser(db, "tls34", "pass3434", "13914000034", "000034"));
			AppSession.QQ_OpenId = "QQTLS";
			// Both registrations report success, yet nobody is signed in and no user row is
			// stored, because the follow-up user-id lookup over plain http fails.
			assertEquals("添加成功", b.AddUserByQQ(db, "tls35", "pass3535", "13914000035", "000035"));
			assertNull(AppSession.nowUser);
			assertNull(db.selectUserRecords());
			// Sign-in also travels over https and succeeds, which shows tls34 exists on the
			// server.
			assertEquals("成功", b.getUser(db, "tls34", "pass3434"));
		} finally {
			// Puts the saved proxy port back so later plain-http calls can connect.
			System.setProperty("http.proxyPort", http);
		}
	}

	// UserPares: a new uid is stored and signed in, a known one updated keeping its tokens, a reply missing a field or not JSON changes nothing; QQ/Sina parsers.
	@Test
	public void parsers() throws Exception {
		ZhongYueDBHelper db = db();
		// A one-element array in the shape UserPares reads. The phone is filled in through %s so
		// the same uid can be parsed twice with different values, and the user name has spaces
		// around it.
		String u = "[{\"uid\":\"905\",\"username\":\" wangwu \",\"mobile\":\"13914000040\",\"realname\":\"王五\",\"phone\":\"%s\"}]";
		new UserPares().parseJsonMulti(db, String.format(u, "021-1"));
		// The name is stored trimmed, the phone goes to tel, and the new row gets u_state 1,
		// meaning signed in.
		assertEquals("wangwu|021-1|1", AppSession.nowUser.get("u_name") + "|" + AppSession.nowUser.get("tel") + "|" + db.selectUserRecords().get(0).get("u_state"));
		// Giving the row a Sina token and marking it signed out lets the next parse show whether
		// it updates or replaces the row.
		db.updataUserRecords("905", row("sina_access_token", "sina-X", "u_state", "0"));
		new UserPares().parseJsonMulti(db, String.format(u, "021-2"));
		Map<String, Object> r = db.selectUserRecords("905").get(0);
		// The second parse changed tel to 021-2, kept the token the reply lacks, and set u_state
		// back to 1. The session copy carries the token too.
		assertEquals("021-2|sina-X|1", r.get("tel") + "|" + r.get("sina_access_token") + "|" + r.get("u_state"));
		assertEquals("sina-X", AppSession.nowUser.get("sina_access_token"));
		AppSession.nowUser = null;
		// A reply without a phone field changes nothing, and neither does a reply that is not
		// JSON.
		new UserPares().parseJsonMulti(db, "[{\"uid\":\"906\",\"username\":\"x\",\"mobile\":\"1\",\"realname\":\"\"}]");
		new UserPares().parseJsonMulti(db, "用户名不存在");
		assertNull(AppSession.nowUser);
		assertNull(db.selectUserRecords("906"));
		// With an openid present, QQinfoPares sets AppSession.Code to 0 and stores the openid.
		// Without one, Code becomes -1.
		new QQinfoPares().parseJsonMulti("{\"client_id\":\"C\",\"openid\":\"OID\"}");
		assertEquals("0|OID", AppSession.Code + "|" + AppSession.QQ_OpenId);
		new QQinfoPares().parseJsonMulti("{\"client_id\":\"C\"}");
		assertEquals(-1, AppSession.Code);
		new SinaPares().parseJsonMulti("{\"access_token\":\"sina-Z\",\"expires_in\":1}");
		assertEquals("0|sina-Z", AppSession.Code + "|" + AppSession.XINLANG_ACCESS_TOKEN);
		// Truncated JSON also sets Code to -1, and no exception reaches the caller.
		new SinaPares().parseJsonMulti("{\"access_token\":");
		assertEquals(-1, AppSession.Code);
	}

	// Weibo branches: stray Sina redirect alerts, failed code exchange retried, 21330 closes; unbound share binds first; expired Sina and Tencent tokens fail.
	@Test
	public void weiboBranches() throws Exception {
		assertEquals("成功", new UserBll().getUser(db(), "zhangsan", "123456"));
		AppSession.IMEI = DEVICE_ID;
		EvenMoreActivity more = start(EvenMoreActivity.class);
		click(more, R.id.im_recommend);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_shareToSina).performClick();
		SinaLoginActivity sina = follow(more, SinaLoginActivity.class);
		// A redirect carrying error=denied, without error_code 21330, keeps the screen open and
		// shows 异常出错！.
		redirect(sina, R.id.web, "http://www.app-site.example/?error=denied");
		assertEquals("异常出错！|确定", dialogText());
		// Exchanging the code while offline fails with an alert, and the screen stays usable.
		// Replaying the same redirect afterwards succeeds.
		offline(() -> {
			redirect(sina, R.id.web, "http://www.app-site.example/?code=C");
			until(() -> "网络异常|确定".equals(dialogText()));
			return null;
		});
		redirect(sina, R.id.web, "http://www.app-site.example/?code=C");
		until(sina::isFinishing);
		// Binding started from the share dialog continues to the share screen once the token is
		// stored.
		SinaShareActivity share = follow(sina, SinaShareActivity.class);
		assertEquals(SHARE, text(share, R.id.content_et));
		// An expired token makes the send fail with an alert, and the share screen stays open.
		AppSession.nowUser.put("sina_access_token", "sina-expired");
		click(share, R.id.weibo_submit_im);
		until(() -> "发送失败|确定".equals(dialogText()));
		click(more, R.id.im_recommend);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_shareToTencent).performClick();
		TencentLoginActivity tencent = follow(more, TencentLoginActivity.class);
		// Tencent binding started from the share dialog likewise goes on to its share screen.
		redirect(tencent, R.id.tencent_web, "http://www.redirect-host.example/#access_token=A&expires_in=E&openid=O&openkey=K");
		TencentShareActivity tShare = follow(tencent, TencentShareActivity.class);
		assertEquals(SHARE, text(tShare, R.id.content_et));
		AppSession.nowUser.put("t_access_token", "expired");
		click(tShare, R.id.weibo_submit_im);
		until(() -> "发送失败|确定".equals(dialogText()));
		SinaLoginActivity denied = start(SinaLoginActivity.class);
		// error_code 21330 closes the screen with no alert, unlike the plain error above.
		redirect(denied, R.id.web, "http://www.app-site.example/?error_uri=%2Foauth2%2Fauthorize&error=access_denied&error_code=21330");
		assertTrue(denied.isFinishing());
	}
}
