/*
 * Exercises the four business classes BuyBll, CheatBll, MessageBll and UpdateBll, plus the order
 * form and the more screen. Each call runs against the stub backend, against canned replies or
 * offline. ask runs a call that takes a Handler and yields its result text. via and sync wrap a
 * call either with a reply built from parts as <E> elements or, with no parts, offline. Each
 * business class is built once per test and reused across its cases.
 */
package com.torvovik.zhongyue.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.widget.ListView;

import com.torvovik.zhongyue.AppTestBase;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.ui.EvenMoreActivity;
import com.torvovik.zhongyue.ui.ZhongYueBuyActivity;
import com.torvovik.zhongyue.ui.ZhongyueBuySubmitOrderAcitivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class BuyCheatMessageUpdateBllTest extends AppTestBase {
	static final String NONE = "未查到符合条件的结果，请重新输入。";

	// BuyBll replies: nothing found (the list screen drops its footer), last page, unknown id, refused order, server text, format errors, no network.
	@Test
	public void buyReplies() throws Exception {
		BuyBll b = new BuyBll();
		assertEquals("已是最后一项", ask(h -> b.GetTuanByCondition(h, 4, 191, 1, 1, 5)));
		assertEquals("该团购信息不存在！", ask(h -> b.GetTuanById(h, 999)));
		// ask reports success even for a refused order; the refusal and its reason sit in
		// mResultMap.
		assertEquals("成功|false|该团购不存在", ask(h -> b.AddTuanOrder(h, 999, "王五", 1, "13900000019")) + "|" + b.mResultMap.get("result") + "|" + b.mResultMap.get("msg"));
		// An empty row list with a total of 0 is a format error here, not "nothing found".
		assertEquals("数据格式出错", via(h -> b.GetTuanByCondition(h, 4, 191, 0, 0, 0), "[]", "0"));
		assertEquals("数据格式出错", via(h -> b.GetTuanById(h, 1), "[{\"t_id\":\"1\"}]"));
		assertEquals("数据格式错误", via(h -> b.AddTuanOrder(h, 1, "王五", 1, "13900000019"), "[true"));
		// For each of the three calls, a plain text reply comes back unchanged, and running with
		// no parts, offline, gives the network error.
		for (Consumer<Handler> c : List.<Consumer<Handler>>of(h -> b.GetTuanByCondition(h, 4, 191, 0, 0, 0), h -> b.GetTuanById(h, 1),
				h -> b.AddTuanOrder(h, 1, "王五", 1, "13900000019"))) {
			assertEquals("系统维护", via(c, "系统维护"));
			assertEquals("网络异常", via(c));
		}
		chooseCityAndCar("999", "无", "191", "小车");
		ZhongYueBuyActivity buy = start(ZhongYueBuyActivity.class);
		until(() -> (NONE + "|确定").equals(dialogText()));
		// When nothing is found, the list screen removes its load-more footer.
		assertEquals(0, ((ListView) buy.findViewById(R.id.lv_buyInfo)).getFooterViewsCount());
	}

	// Order form: empty name, empty phone, minus stops at 1, a refused quantity shows the server's message.
	@Test
	public void orderForm() {
		ZhongyueBuySubmitOrderAcitivity order = start(ZhongyueBuySubmitOrderAcitivity.class,
				new Intent(app, ZhongyueBuySubmitOrderAcitivity.class).putExtra("price", "3500").putExtra("tuanId", 2));
		order.findViewById(R.id.im_minus).performClick();
		// Minus does nothing at 1; the price shown is 3500 × 1.
		assertEquals("1|3500元", text(order, R.id.et_num) + "|" + text(order, R.id.tv_price));
		order.findViewById(R.id.im_submit).performClick();
		assertEquals("请填写姓名|确定", dialogText());
		type(order, R.id.et_name, "王五");
		order.findViewById(R.id.im_submit).performClick();
		assertEquals("请填写联系电话|确定", dialogText());
		type(order, R.id.et_phone, "13900000019");
		// A quantity of 0 passes the form and is refused with the reply's own message.
		type(order, R.id.et_num, "0");
		order.findViewById(R.id.im_submit).performClick();
		until(() -> "购买数量不正确|确定".equals(dialogText()));
	}

	// CheatBll replies: nothing found, last page, blank, server text, format errors, no network.
	@Test
	public void cheatReplies() throws Exception {
		CheatBll c = new CheatBll();
		assertEquals(NONE, c.GetCheatsByTypeId("4", "191", 9, 0));
		assertEquals("已是最后一项", c.GetCheatsByTypeId("4", "191", 1, 2));
		// A blank reply is a network error for the list but "nothing found" for the detail.
		assertEquals("网络异常|" + NONE, sync(() -> c.GetCheatsByTypeId("4", "191", 1, 0) + "|" + c.GetCheatsById("1"), " "));
		assertEquals("暂无|暂无", sync(() -> c.GetCheatsByTypeId("4", "191", 1, 0) + "|" + c.GetCheatsById("1"), "暂无"));
		assertEquals("数据格式出错", sync(() -> c.GetCheatsByTypeId("4", "191", 1, 0), "[]", "3"));
		assertEquals("数据格式出错", sync(() -> c.GetCheatsById("1"), "[{\"n_id\":\"1\"}]"));
		assertEquals("网络异常|网络异常", sync(() -> c.GetCheatsByTypeId("4", "191", 1, 0) + "|" + c.GetCheatsById("1")));
	}

	// MessageBll replies: invalid device id, last page, unknown message, no unread, no right, format errors, no network.
	@Test
	public void messageReplies() throws Exception {
		MessageBll m = new MessageBll();
		String bad = "123456", dev = "863000000000030";
		// A 6-digit device id is refused by all three calls; the valid one below has 15 digits.
		assertEquals("手机标识格式不正确", ask(h -> m.GetMessageByMobilesign(h, bad, 0)));
		assertEquals("手机标识格式不正确", ask(h -> m.GetMessageDetailsById(h, bad, 1)));
		assertEquals("手机标识格式不正确", ask(h -> m.GetNewCountByMobileSign(h, bad)));
		assertEquals("已是最后一项", ask(h -> m.GetMessageByMobilesign(h, dev, 1)));
		assertEquals("该信息不存在", ask(h -> m.GetMessageDetailsById(h, dev, 999)));
		// An absent first part with a total of 0 means no unread messages; a single absent part
		// gives the empty string.
		assertEquals("您没有未读的消息！", via(h -> m.GetMessageByMobilesign(h, dev, 0), null, "0"));
		assertEquals("", via(h -> m.GetMessageByMobilesign(h, dev, 0), (String) null));
		assertEquals("数据格式出错", via(h -> m.GetMessageByMobilesign(h, dev, 0), "[]", "3"));
		assertEquals("数据格式错误！", via(h -> m.GetMessageDetailsById(h, dev, 1), "[{}]"));
		assertEquals("没有新消息", via(h -> m.GetNewCountByMobileSign(h, dev), "0"));
		// -1 means no right; "3 ", with its trailing space, is a format error rather than a count.
		assertEquals("没有权限", via(h -> m.GetNewCountByMobileSign(h, dev), "-1"));
		assertEquals("数据格式错误！", via(h -> m.GetNewCountByMobileSign(h, dev), "3 "));
		assertEquals("网络异常", via(h -> m.GetMessageByMobilesign(h, dev, 0)));
		assertEquals("网络异常", via(h -> m.GetMessageDetailsById(h, dev, 1)));
		// A null device id ends in the network error.
		assertEquals("网络异常", ask(h -> m.GetNewCountByMobileSign(h, null)));
	}

	// UpdateBll replies (newer, latest, format error, no network) and the more screen: failed check alerts and retries, then 已是最新版本.
	@Test
	public void updateReplies() throws Exception {
		UpdateBll u = new UpdateBll();
		assertEquals("成功", ask(h -> u.IsNeedUpdate(h, "1.0", 2)));
		// Version 1.0 is answered with version 1.1 and its store and download URLs in resultMap.
		assertEquals("true|1.1|http://app.example/zhongyue", u.resultMap.get("v_result") + "|" + u.resultMap.get("v_number") + "|" + u.resultMap.get("v_AppStoreUrl"));
		assertTrue(u.resultMap.get("v_downUrl").toString().endsWith("/download/ZhongYue_1.1.apk"));
		assertEquals("成功|false|已是最新版本", ask(h -> u.IsNeedUpdate(h, "1.1", 2)) + "|" + u.resultMap.get("v_result") + "|" + u.resultMap.get("resultMsg"));
		assertEquals("数据格式错误！", via(h -> u.IsNeedUpdate(h, "1.0", 2), (String) null));
		// The device id and the package's versionName are set, so the more screen checks as
		// version 1.1.
		AppSession.IMEI = "862700000000027";
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		// The screen first starts offline, so its automatic check fails with neededUpdate -1 and
		// an alert. A tap after dismissing the alert retries against the backend.
		EvenMoreActivity more = sync(() -> {
			EvenMoreActivity a = start(EvenMoreActivity.class);
			until(() -> AppSession.neededUpdate == -1 && "网络异常|确定".equals(dialogText()));
			return a;
		});
		ShadowDialog.getLatestDialog().dismiss();
		more.findViewById(R.id.im_update).performClick();
		until(() -> AppSession.neededUpdate == 1);
		more.findViewById(R.id.im_update).performClick();
		assertEquals("已是最新版本|确定", dialogText());
	}

	static String via(Consumer<Handler> call, String... parts) throws Exception {
		return sync(() -> ask(call), parts);
	}

	/**
	 * Null parts become "<E/>" and others "<E>p</E>", e.g. ("[]", "3") gives "<E>[]</E><E>3</E>".
	 * With no parts the call runs offline, which is why callers pass (String) null to mean one
	 * absent element.
	 */
	static <T> T sync(Supplier<T> call, String... parts) throws Exception {
		String s = "";
		for (String p : parts)
			s += p == null ? "<E/>" : "<E>" + p + "</E>";
		return parts.length == 0 ? offline(call) : replying(s, call);
	}
}
