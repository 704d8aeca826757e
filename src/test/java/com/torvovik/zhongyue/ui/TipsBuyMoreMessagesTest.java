/*
 * Robolectric tests for the content screens: driving tips, group buying with ordering, the more
 * screen with sharing and app update, and the message centre. Each test opens a screen and waits
 * with until for replies that arrive asynchronously. It pages lists through their more footer,
 * follows a row to its detail screen, and checks the intent extras, views and dialogs. The offline
 * and replying wrappers surround the steps that must see a network failure or a canned reply. The
 * static helpers read the unread count, render a row's icon, raise the update prompt and tap a
 * list's more footer.
 */
package com.torvovik.zhongyue.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.torvovik.zhongyue.AppTestBase;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.MessageBll;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TipsBuyMoreMessagesTest extends AppTestBase {

	// Tip types -> paged tips list with the "more" footer -> tip detail -> its picture dialog.
	@Test
	public void drivingTips() throws Exception {
		chooseCityAndCar("4", "上海", "191", "小车");
		DrivingCheatsActivity types = start(DrivingCheatsActivity.class);
		List<Intent> opened = new ArrayList<Intent>();
		// The five type buttons map in order to cheatsTypeId 1 to 5, which the concatenation
		// checks as 12345; only the first type is opened.
		for (int id : new int[] { R.id.study_process, R.id.class_one, R.id.class_two, R.id.class_three, R.id.tiro_must_know }) {
			types.findViewById(id).performClick();
			opened.add(next(types));
		}
		assertEquals("12345", opened.stream().map(t -> "" + t.getIntExtra("cheatsTypeId", 0)).reduce("", String::concat));
		DrivingCheatsStore store = start(DrivingCheatsStore.class, opened.get(0));
		ListView list = store.findViewById(R.id.cheat_list);
		// The first page holds 10 tips, and its first title belongs to the 学车流程 type.
		until(() -> count(list) == 10);
		assertEquals("学车流程|学车流程一：选择驾校", text(store, R.id.tv_title) + "|" + rows(list).get(0));
		// Offline, a more tap fails with 网络异常 instead of adding rows.
		offline(() -> {
			more(list);
			until(() -> "网络异常|确定".equals(dialogText()));
			return null;
		});
		more(list);
		until(() -> count(list) == 10);
		// Paging online brings the eleventh and last tip.
		more(list);
		until(() -> count(list) == 11);
		assertEquals("学车常见问题", rows(list).get(10));
		// The end of the data is reported in two ways: first an 已是最后一项 alert, then on a further
		// tap only the 没有新的数据 toast.
		more(list);
		until(() -> "已是最后一项|确定".equals(dialogText()));
		more(list);
		assertEquals("没有新的数据", toast());
		// Position 10, the eleventh row, opens the detail with n_id 11.
		list.performItemClick(null, 10, 10);
		Intent i = next(store);
		assertEquals("11", i.getStringExtra("n_id"));
		// A detail opened offline shows 网络异常, and tapping its picture area with nothing loaded
		// must not throw.
		offline(() -> {
			DrivingCheatDetail failed = start(DrivingCheatDetail.class, i);
			until(() -> "网络异常|确定".equals(dialogText()));
			failed.findViewById(R.id.big_rl).performClick();
			return null;
		});
		DrivingCheatDetail detail = start(DrivingCheatDetail.class, i);
		until(() -> text(detail, R.id.title_tv).length() > 0);
		assertEquals("学车常见问题|2024-01-11 09:00:00|来源：众悦学车|责任编辑：小众", text(detail, R.id.title_tv) + "|"
				+ text(detail, R.id.time_tv) + "|" + text(detail, R.id.from_tv) + "|" + text(detail, R.id.edit_tv));
		// The picture loads by URL and the body loads as HTML data.
		assertEquals("http://img.example/s_cheat11.jpg", shadowOf((WebView) detail.findViewById(R.id.im_web)).getLastLoadedUrl());
		assertEquals("<p>补考、预约等常见问题。</p>", shadowOf((WebView) detail.findViewById(R.id.note_web)).getLastLoadDataWithBaseURL().data);
		// The big-picture dialog fills its image asynchronously; 16 is the width of the bitmap
		// served for this picture.
		detail.findViewById(R.id.big_rl).performClick();
		ImageView iv = ShadowDialog.getLatestDialog().findViewById(R.id.iv);
		until(() -> iv.getDrawable() != null);
		assertEquals(16, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
	}

	// Group buys sorted by price, next page in the same order, last page, detail, order (empty count: alert) -> 团购成功;
	// after a no-results reply a sort brings back the more footer.
	@Test
	public void groupBuying() throws Exception {
		chooseCityAndCar("4", "上海", "191", "小车");
		ZhongYueBuyActivity buy = start(ZhongYueBuyActivity.class);
		ListView list = buy.findViewById(R.id.lv_buyInfo);
		until(() -> count(list) == 10);
		// The trailing |count after 已团 is cut off before comparing, e.g. …已团：|12 becomes …已团：.
		assertEquals("东方驾校|团购价：|￥3800|原价：|￥4200|已团：", rows(list).get(0).replaceAll("\\|\\d+$", ""));
		// Sorting by price reloads the first page of 10. The next page continues the same order,
		// giving 11 prices from ￥4800 down to ￥2900.
		buy.findViewById(R.id.im_price).performClick();
		until(() -> count(list) == 10);
		more(list);
		until(() -> count(list) == 11);
		List<String> prices = new ArrayList<String>();
		for (String r : rows(list))
			prices.add(r.split("\\|")[2]);
		assertEquals(List.of("￥4800", "￥4400", "￥4100", "￥3900", "￥3800", "￥3700", "￥3600", "￥3500", "￥3200", "￥3000", "￥2900"), prices);
		more(list);
		until(() -> "已是最后一项|确定".equals(dialogText()));
		// Position 11 lies past the 11 rows, on the footer, and opens nothing. Position 0 opens
		// the ￥4800 deal with tuanId 8.
		list.performItemClick(null, 11, 11);
		assertNull(next(buy));
		list.performItemClick(null, 0, 0);
		ZhongyueBuyDetailActivity detail = start(ZhongyueBuyDetailActivity.class, next(buy));
		until(() -> text(detail, R.id.tv_jxtitle).length() > 0);
		assertEquals("外滩驾校VIP团购|￥4800|￥5200|上海|2024-05-08至2024-12-31|021-63000008|一对一教学。", text(detail, R.id.tv_jxtitle) + "|"
				+ text(detail, R.id.tv_price) + "|" + text(detail, R.id.tv_originalPrice) + "|" + text(detail, R.id.tv_area) + "|"
				+ text(detail, R.id.tv_time) + "|" + text(detail, R.id.tv_phone) + "|" + text(detail, R.id.tv_introduction).trim());
		detail.findViewById(R.id.im_buy).performClick();
		Intent i = next(detail);
		assertEquals("4800|8", i.getStringExtra("price") + "|" + i.getIntExtra("tuanId", 0));
		ZhongyueBuySubmitOrderAcitivity order = start(ZhongyueBuySubmitOrderAcitivity.class, i);
		// One plus tap makes the total 9600元, twice the unit price of 4800.
		order.findViewById(R.id.im_plus).performClick();
		assertEquals("9600元", text(order, R.id.tv_price));
		type(order, R.id.et_name, "王五");
		type(order, R.id.et_phone, "13900000019");
		// With the quantity field cleared, submit and plus end in the 请填写正确的数量 alert rather than
		// an order.
		type(order, R.id.et_num, "");
		click(order, R.id.im_submit);
		click(order, R.id.im_plus);
		assertEquals("请填写正确的数量|确定", dialogText());
		// A valid quantity sends the order. The screen finishes with the success toast and returns
		// to the list.
		type(order, R.id.et_num, "2");
		order.findViewById(R.id.im_submit).performClick();
		until(order::isFinishing);
		assertEquals("团购成功，请等待商家电话确认", toast());
		assertEquals(ZhongYueBuyActivity.class.getName(), cls(next(order)));
		// Under the canned reply <a/><b>0</b>, the list opens with the no-results alert.
		ZhongYueBuyActivity none = replying("<a/><b>0</b>", () -> {
			ZhongYueBuyActivity b = start(ZhongYueBuyActivity.class);
			until(() -> "未查到符合条件的结果，请重新输入。|确定".equals(dialogText()));
			return b;
		});
		// A sort afterwards refills 10 rows and has exactly one more footer, neither none nor two.
		none.findViewById(R.id.im_price).performClick();
		until(() -> count(none, R.id.lv_buyInfo) == 10);
		assertEquals(1, ((ListView) none.findViewById(R.id.lv_buyInfo)).getFooterViewsCount());
	}

	// About (back finishes), recommend -> share dialog -> SMS, update found (screen reopened) -> prompt cancelled,
	// failed download, each back to -1 -> download -> unsigned file deleted.
	@Test
	public void more() {
		// Seeds the session with an IMEI and a user of u_id 1 before the screen opens.
		AppSession.IMEI = "862500000000025";
		AppSession.nowUser = row("u_id", "1");
		EvenMoreActivity more = start(EvenMoreActivity.class);
		more.findViewById(R.id.im_about).performClick();
		AboutZhongyueActivity about = start(AboutZhongyueActivity.class, next(more));
		about.findViewById(R.id.about_back).performClick();
		assertTrue(about.isFinishing());
		more.findViewById(R.id.im_recommend).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_shareToMessage).performClick();
		Intent sms = next(more);
		// Sharing by SMS sends ACTION_SENDTO to a bare smsto: address, with the recommendation
		// text as sms_body.
		assertEquals("smsto:|" + Intent.ACTION_SENDTO, sms.getDataString() + "|" + sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").startsWith("学车、选驾校"));
		// The screen's own update check settles at 0, and the screen is then opened again for the
		// update steps.
		until(() -> AppSession.neededUpdate == 0);
		more = start(EvenMoreActivity.class);
		more.findViewById(R.id.im_update).performClick();
		// Cancelling the update prompt sets neededUpdate back to -1.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertEquals(-1, AppSession.neededUpdate);
		String store = AppSession.storePath;
		// A path under /dev/null cannot be created, so the download fails and also ends at -1; the
		// real path is restored afterwards.
		AppSession.storePath = "/dev/null/";
		prompt(more);
		ok();
		until(() -> AppSession.neededUpdate == -1);
		AppSession.storePath = store;
		prompt(more);
		assertEquals("软件更新提示|发现最新版本1.1，是否更新？|更新|暂不更新", dialogText());
		// While the prompt offering version 1.1 is shown, neededUpdate holds -3.
		assertEquals(-3, AppSession.neededUpdate);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> AppSession.neededUpdate == -1);
		// After the download, the unsigned file is deleted and no install screen is opened.
		assertFalse(new File(AppSession.storePath, "ZhongYue_1.1.apk").exists());
		assertNull(next(more));
	}

	// Message list (all unread), footer row tap, last page, detail marks it read and the unread count drops.
	@Test
	public void messageCentre() {
		AppSession.IMEI = "862600000000026";
		// The call's status is joined to the total, here 成功 with 3 unread before anything has been
		// read.
		assertEquals("成功|3", unread());
		MessageCenterActivity centre = start(MessageCenterActivity.class);
		ListView list = centre.findViewById(R.id.info_list);
		until(() -> count(list) == 3);
		// The newest message comes first, and all three start unread, as row 1's icon shows.
		assertEquals(List.of("五一团购活动开始啦", "题库已更新", "欢迎使用众悦学车"), rows(list));
		assertEquals(R.drawable.message_center_with_update, icon(list, 1));
		// Position 3 is the footer below the three rows and opens nothing.
		list.performItemClick(null, 3, 3);
		assertNull(next(centre));
		more(list);
		until(() -> "已是最后一项|确定".equals(dialogText()));
		// Row 1 opens with m_id 2 and its title as extras.
		list.performItemClick(null, 1, 1);
		Intent i = next(centre);
		assertEquals("2|题库已更新", i.getStringExtra("m_id") + "|" + i.getStringExtra("m_title"));
		MessageDetailActivity detail = start(MessageDetailActivity.class, i);
		assertEquals("题库已更新", text(detail, R.id.tv_title));
		WebView content = detail.findViewById(R.id.webview_content);
		// The body loads as HTML once the reply arrives; the picture loads by URL.
		until(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>2024版题库已更新。</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);
		assertEquals("http://img.example/s_msg2.jpg", shadowOf((WebView) detail.findViewById(R.id.webview_pic)).getLastLoadedUrl());
		// Opening the detail marks message 2 read: the count drops to 2, and a freshly built row 1
		// shows the no-update icon.
		assertEquals("成功|2", unread());
		assertEquals(R.drawable.message_center_without_update, icon(list, 1));
	}

	static String unread() {
		MessageBll bll = new MessageBll();
		// String concatenation runs left to right, so bll.mTotal is read only after ask has
		// returned the call's status.
		return ask(h -> bll.GetNewCountByMobileSign(h, AppSession.IMEI)) + "|" + bll.mTotal;
	}

	static int icon(ListView list, int pos) {
		// Builds a fresh row view from a null convertView, so it reflects the adapter's current
		// data rather than what is on screen.
		return image(adapter(list).getView(pos, null, list).findViewById(R.id.im_isNew));
	}

	/**
	 * The first tap starts an update check. Once that check settles at 0, the second tap raises
	 * the prompt.
	 */
	static void prompt(EvenMoreActivity m) {
		m.findViewById(R.id.im_update).performClick();
		until(() -> AppSession.neededUpdate == 0);
		m.findViewById(R.id.im_update).performClick();
	}

	static void more(ListView list) {
		// When a ListView has a footer, its adapter counts the footer last, so the final position
		// is the more row whose button gets tapped.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.im_more_buttom).performClick();
	}
}
