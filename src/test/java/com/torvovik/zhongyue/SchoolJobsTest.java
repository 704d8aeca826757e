/*
 * Drives the school screens end to end under Robolectric, using helpers from AppTestBase. It
 * covers list search and paging, the detail screen with its tabs and outgoing intents, the route
 * map, messages, reviews, class sign-up and the budget survey. Each test opens activities with
 * prepared intents or a chosen city and vehicle, waits for the asynchronous loads, then compares
 * rows, dialogs and toasts with strings joined by "|". Three tests send data (a message, a review,
 * a sign-up) and then reopen the screen to find the new entry.
 */
package com.torvovik.zhongyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.ui.*;
import com.torvovik.zhongyue.util.BPUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SchoolJobsTest extends AppTestBase {
	/**
	 * Row passed as the "schoolMap" extra, so it is cast to Serializable. Its t_xinji of 9 gives
	 * star_im_4_1 (9/2 = 4 full, 9%2 = 1 half), as checked in the detail test.
	 */
	static final Serializable SCHOOL1 = (Serializable) row("t_id", "1", "t_name", "东方驾校", "t_xinji", "9", "t_koubei", "4.8",
			"t_address", "上海市黄浦区中山南路100号", "t_minprice", "4200", "mytype", "school");

	/** School list for city and vehicle, paging by the last row, sort by price and renown, county filter, keyword. */
	@Test
	public void schoolSearch() throws Exception {
		// The local database is installed before the city is chosen; the county dialog and the
		// county filter both read from it.
		installDb();
		chooseCityAndCar("4", "上海", "191", "小车");
		Activity q = start(SchoolQueryActivity.class);
		// 11 rows are ten schools plus the "加载更多" footer row, which stays last, as the next two
		// assertions show.
		until(() -> count(q, R.id.school_list) == 11);
		assertEquals("田林驾校|￥3200起|地址：上海市徐汇区田林路1000号", rows(q, R.id.school_list).get(0));
		assertEquals("加载更多", rows(q, R.id.school_list).get(10));
		// Tapping the footer at index 10 appends the next page: two schools, with the footer moved
		// to index 12, so 13 rows.
		item(q, R.id.school_list, 10);
		until(() -> count(q, R.id.school_list) == 13);
		assertEquals(List.of("陆家嘴驾校|￥4800起|地址：上海市浦东新区陆家嘴环路900号", "外滩驾校|￥5200起|地址：上海市黄浦区中山东一路800号", "加载更多"),
				rows(q, R.id.school_list).subList(10, 13));
		// The footer tapped at the end of the data first brings the last-page dialog; once that is
		// dismissed, a second tap only toasts.
		item(q, R.id.school_list, 12);
		until(() -> "已是最后一项|确定".equals(dialogText()));
		ok();
		item(q, R.id.school_list, 12);
		assertEquals("没有新的数据", toast());
		// A sort reloads from the first page, so the list is back to 11 rows; only row 1 is
		// checked to see the new order.
		click(q, R.id.price_sort_bt);
		until(() -> count(q, R.id.school_list) == 11);
		assertTrue(rows(q, R.id.school_list).get(1).startsWith("陆家嘴驾校|￥4800起"));
		click(q, R.id.renown_sort_bt);
		until(() -> count(q, R.id.school_list) == 11);
		assertTrue(rows(q, R.id.school_list).get(1).startsWith("东方驾校|￥4200起"));
		// The dialog puts "全部区县" at index 0, so item 2 is 徐汇区; the filtered page holds three
		// schools plus the footer, 4 rows.
		click(q, R.id.country_tv);
		assertEquals("[全部区县, 黄浦区, 徐汇区, 浦东新区]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		until(() -> count(q, R.id.school_list) == 4);
		assertEquals("徐汇区", text(q, R.id.country_tv));
		// The regex removes each "|" and everything after it up to the next comma or bracket,
		// leaving only the school names.
		assertEquals("[徐汇驾校, 龙华驾校, 田林驾校, 加载更多]", rows(q, R.id.school_list).toString().replaceAll("\\|[^,\\]]*", ""));
		click(q, R.id.title_shcool_query);
		type(q, R.id.search_ed, "龙华");
		click(q, R.id.search_bt);
		// 2 rows are the one matching school plus the footer.
		until(() -> count(q, R.id.school_list) == 2);
		item(q, R.id.school_list, 0);
		// The tapped row itself travels to the detail screen as "schoolMap", so its id and name
		// can be read back.
		Intent detail = next(q);
		assertEquals(SchoolInfoActivity.class.getName(), cls(detail));
		Map<?, ?> picked = (Map<?, ?>) detail.getSerializableExtra("schoolMap");
		assertEquals("7|龙华驾校", picked.get("t_id") + "|" + picked.get("t_name"));
	}

	/** School detail: info, photo, classes, remark and route tabs, call, share, links to messages, reviews and map. */
	@Test
	public void schoolDetail() {
		// Only the header fields come from SCHOOL1; classes, phone and the message and review
		// counts arrive from a later load, hence the wait for three class rows.
		Activity info = start(SchoolInfoActivity.class, new Intent(app, SchoolInfoActivity.class).putExtra("schoolMap", SCHOOL1));
		ViewGroup classes = info.findViewById(R.id.class_list);
		until(() -> classes.getChildCount() == 3);
		// texts lists the visible texts of one class row in layout order, labels included.
		assertEquals("C1普通班|C1|周一至周日|报名|单笔：|4200元|分期：|4500元|已报名：|35|备注：含全部考试费用", String.join("|", texts(classes.getChildAt(0))));
		assertEquals("东方驾校|4.8|分（很好）|021-63000001|共11条|共2条", text(info, R.id.school_name_tv) + "|" + text(info, R.id.koubei_tv) + "|"
				+ text(info, R.id.koubei_title_tv) + "|" + text(info, R.id.school_tel) + "|" + text(info, R.id.user_msg) + "|" + text(info, R.id.user_review));
		assertEquals(R.drawable.star_im_4_1, image(info, R.id.xinji_im));
		assertEquals(16, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.school_photo)).getDrawable()).getBitmap().getWidth());
		click(info, R.id.school_mark);
		// The remark and route tabs fill WebViews through loadDataWithBaseURL, so the HTML is
		// checked through the shadow's last call.
		assertTrue(shadowOf((WebView) info.findViewById(R.id.t_remark)).getLastLoadDataWithBaseURL().data.contains("老牌驾校，通过率高"));
		click(info, R.id.school_way);
		assertTrue(info.findViewById(R.id.t_xianlu).isShown());
		assertTrue(shadowOf((WebView) info.findViewById(R.id.t_xianlu)).getLastLoadDataWithBaseURL().data.contains("南浦大桥站"));
		// Calling needs a confirmation first; the ACTION_CALL intent with a tel: URI is started
		// only after ok().
		click(info, R.id.school_tel);
		assertEquals("拨打电话：021-63000001|确定|取消", dialogText());
		ok();
		Intent call = next(info);
		assertEquals(Intent.ACTION_CALL + " tel:021-63000001", call.getAction() + " " + call.getData());
		// With no signed-in user, sharing asks for a login; the user set next carries a Sina
		// token, which lets the share dialog open.
		click(info, R.id.share_bt);
		assertEquals("此功能需要用户登陆，是否马上登录？|确定|取消", dialogText());
		AppSession.nowUser = row("sina_access_token", "sina-t3", "t_open_id", "", "t_access_token", "");
		click(info, R.id.share_bt);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_shareToSina).performClick();
		Intent share = next(info);
		// The share text is built from name, address and phone, separated by full-width commas.
		assertEquals(SinaShareActivity.class.getName() + "|东方驾校，上海市黄浦区中山南路100号，电话021-63000001",
				cls(share) + "|" + share.getStringExtra("content"));
		click(info, R.id.user_msg);
		// link gives the target's simple class name followed by the listed extras.
		assertEquals("MsgStoreActivity|1|东方驾校", link(next(info), "school_id", "school_name"));
		click(info, R.id.user_review);
		assertEquals("ReviewStoreActivity|1|东方驾校", link(next(info), "school_id", "school_name"));
		click(info, R.id.school_address);
		assertEquals("MapWayActivity|上海市黄浦区中山南路100号|东方驾校", link(next(info), "school_addr", "school_name"));
	}

	/** Route map: the school's address is placed in the current city; "get way" waits for a fix, then draws a transit route. */
	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void schoolRouteMap() {
		// The current city is used as the place in which the school address is geocoded;
		// DeviceGeocoder.answer is the result the shadow geocoder gives back.
		chooseCityAndCar("4", "上海", "191", "小车");
		DeviceGeocoder.answer = List.of(place("上海市", 31.2, 121.49));
		Activity map = start(MapWayActivity.class, new Intent(app, MapWayActivity.class).putExtra("school_addr", "上海市黄浦区中山南路100号")
				.putExtra("school_name", "东方驾校"));
		idle();
		assertEquals("东方驾校", text(map, R.id.tv_title));
		// Before any location fix, "get way" only toasts and draws nothing.
		click(map, R.id.im_getway);
		assertEquals("等待定位", toast());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		// A fresh GPS fix is fed to the shadow LocationManager; after idling, the second tap has
		// both ends of the route.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		click(map, R.id.im_getway);
		List<String> layers = new ArrayList<String>();
		for (Overlay o : ((MapView) map.findViewById(R.id.bmapsView)).getOverlays())
			layers.add(o.getClass().getSimpleName());
		// Overlay order is fixed: own location first, then the destination POI, then the transit
		// route.
		assertEquals(List.of("MyLocationOverlay", "PoiOverlay", "TransitOverlay"), layers);
	}

	/** School messages: paged list with replies, then a message with the captcha (a wrong one is refused). */
	@Test
	public void schoolMessages() {
		MsgStoreActivity store = start(MsgStoreActivity.class, school(MsgStoreActivity.class, "1", "东方驾校"));
		// Here the load-more control is the moreView field rather than a list row, so the count
		// covers only messages: 10 on the first page, 11 after one more.
		until(() -> count(store, R.id.msg_list) == 10);
		// A message with a reply adds "回复：" and the reply with its time; the phone number shows
		// with its last two digits masked.
		assertEquals("韩同学|手机：139111100**|2024-03-11|可以试学一节课吗？|回复：|可以，欢迎来电预约。【2024-03-11】", rows(store, R.id.msg_list).get(0));
		assertEquals("蒋先生|手机：139111100**|2024-03-10|考场在哪里？", rows(store, R.id.msg_list).get(1));
		store.moreView.findViewById(R.id.im_more_buttom).performClick();
		until(() -> count(store, R.id.msg_list) == 11);
		assertTrue(rows(store, R.id.msg_list).get(10).startsWith("王先生|手机：139111100**|2024-03-01|请问周末可以练车吗？"));
		store.moreView.findViewById(R.id.im_more_buttom).performClick();
		until(() -> "已是最后一项|确定".equals(dialogText()));
		MsgStoreActivity store2 = start(MsgStoreActivity.class, school(MsgStoreActivity.class, "2", "浦江驾校"));
		until(() -> count(store2, R.id.msg_list) > 0);
		click(store2, R.id.sendmsg_bt);
		Activity msg = follow(store2, MsgActivity.class);
		assertEquals("咨询驾校：浦江驾校", text(msg, R.id.school_name_tv));
		type(msg, R.id.username, "留言者T3");
		type(msg, R.id.phone_num, "13900003333");
		type(msg, R.id.ask_tv, "有夜班吗？");
		// A wrong captcha is refused with an alert before anything is sent.
		type(msg, R.id.code, "0000");
		click(msg, R.id.confirm_bt);
		assertEquals("验证码错误|确定", dialogText());
		// The expected code is read from the BPUtil singleton and is accepted in lower case.
		type(msg, R.id.code, BPUtil.getInstance().getCode().toLowerCase(Locale.ROOT));
		click(msg, R.id.confirm_bt);
		until(() -> "留言成功".equals(toast()));
		assertTrue(msg.isFinishing());
		Activity store3 = start(MsgStoreActivity.class, school(MsgStoreActivity.class, "2", "浦江驾校"));
		until(() -> count(store3, R.id.msg_list) > 0);
		// Reopening the list shows the new message first, with its phone number masked the same
		// way.
		assertTrue(rows(store3, R.id.msg_list).get(0).startsWith("留言者T3|手机：139000033**|"));
	}

	/** School reviews: paged list; writing one asks to sign in, then a signed-in user's review is sent with its scores. */
	@Test
	public void schoolReviews() {
		Activity store = start(ReviewStoreActivity.class, school(ReviewStoreActivity.class, "1", "东方驾校"));
		// Two reviews plus the footer; floors are numbered from 1 in list order.
		until(() -> count(store, R.id.review_list) == 3);
		assertEquals(List.of("lisi|1楼|口碑：4.0分|场地不错，就是人有点多。|2024-02-10 09:00:00",
				"zhangsan|2楼|口碑：5.0分|教练很耐心，一次通过。|2024-02-01 09:00:00", "加载更多"), rows(store, R.id.review_list));
		item(store, R.id.review_list, 2);
		until(() -> "已是最后一项|确定".equals(dialogText()));
		ok();
		item(store, R.id.review_list, 2);
		assertEquals("没有新的数据", toast());
		click(store, R.id.review_bt);
		// The write-review button carries the current school id to the next screen.
		assertEquals("1", next(store).getStringExtra("school_id"));
		Activity review = start(ReviewActivity.class, school(ReviewActivity.class, "3", "徐汇驾校"));
		type(review, R.id.review_msg, "T3点评：场地宽敞。");
		click(review, R.id.confirm_bt);
		assertEquals("此功能需要用户登陆，是否马上登录？|确定|取消", dialogText());
		ok();
		Intent login = next(review);
		// The login intent carries the name of the screen that asked for it, in the "name" extra.
		assertEquals(LoginActivity.class.getName() + "|ReviewActivity", cls(login) + "|" + login.getStringExtra("name"));
		AppSession.nowUser = row("u_id", "1", "u_name", "zhangsan");
		click(review, R.id.pass_rate);
		// Item 3 is "较好（3分）"; the overall score of 4.33 fits the mean (5+5+3)/3, and the list
		// later shows it with one decimal as 4.3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("较好（3分）|4.33分（很好）", text(review, R.id.pass_rate) + "|" + text(review, R.id.score));
		click(review, R.id.confirm_bt);
		until(() -> "点评成功".equals(toast()));
		assertTrue(review.isFinishing());
		Activity store3 = start(ReviewStoreActivity.class, school(ReviewStoreActivity.class, "3", "徐汇驾校"));
		until(() -> count(store3, R.id.review_list) > 0);
		assertTrue(rows(store3, R.id.review_list).get(0).startsWith("zhangsan|1楼|口碑：4.3分|T3点评：场地宽敞。|"));
	}

	/** Sign up for a class from the detail screen: class and residence choice, count, and the class's sign-up count rises. */
	@Test
	public void signUp() {
		Activity info = start(SchoolInfoActivity.class, new Intent(app, SchoolInfoActivity.class).putExtra("schoolMap", SCHOOL1));
		ViewGroup classes = info.findViewById(R.id.class_list);
		until(() -> classes.getChildCount() == 3);
		// Sign-up count of the second class, read before signing up; the final assertion expects
		// it to rise by one.
		int before = Integer.parseInt(((TextView) classes.getChildAt(1).findViewById(R.id.d_signcount_tv)).getText().toString());
		classes.getChildAt(1).findViewById(R.id.apply_bt).performClick();
		Activity sign = follow(info, SignUpActivity.class);
		// The form opens on the first class even though the second row's button was tapped, so
		// item 1 is picked explicitly next.
		assertEquals("当前驾校：东方驾校|C1普通班C1周一至周日", text(sign, R.id.school_tv) + "|" + text(sign, R.id.tv_class));
		click(sign, R.id.tv_class);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(sign, R.id.tv_homemode);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// An empty count is refused when plus is tapped; from 1, plus gives 2.
		type(sign, R.id.et_num, "");
		click(sign, R.id.im_plus);
		assertEquals("请填写正确的报名人数|确定", dialogText());
		type(sign, R.id.et_num, "1");
		click(sign, R.id.im_plus);
		assertEquals("C1VIP班C1周一至周日|非当地有暂住证|2", text(sign, R.id.tv_class) + "|" + text(sign, R.id.tv_homemode) + "|" + text(sign, R.id.et_num));
		type(sign, R.id.et_name, "报名者T3");
		type(sign, R.id.et_phone, "13900003334");
		click(sign, R.id.im_submit);
		until(() -> "报名成功".equals(toast()));
		assertTrue(sign.isFinishing());
		Activity again = start(SchoolInfoActivity.class, new Intent(app, SchoolInfoActivity.class).putExtra("schoolMap", SCHOOL1));
		ViewGroup classes2 = again.findViewById(R.id.class_list);
		until(() -> classes2.getChildCount() == 3);
		assertEquals("" + (before + 1), ((TextView) classes2.getChildAt(1).findViewById(R.id.d_signcount_tv)).getText().toString());
	}

	/** Budget survey: counties of the current city from the local DB, then 提交成功. */
	@Test
	public void budgetSurvey() throws Exception {
		installDb();
		chooseCityAndCar("4", "上海", "191", "小车");
		Activity money = start(MyMoneyActivity.class);
		// The county defaults to the first county; with no "全部区县" entry here, item 2 is 浦东新区.
		assertEquals("黄浦区", text(money, R.id.county));
		click(money, R.id.county);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("浦东新区", text(money, R.id.county));
		type(money, R.id.username, "预算者T3");
		type(money, R.id.tel, "13900003335");
		type(money, R.id.min_money, "3000");
		type(money, R.id.max_money, "5000");
		click(money, R.id.confirm_bt);
		until(() -> "提交成功".equals(toast()));
		assertTrue(money.isFinishing());
	}

	/**
	 * Intent carrying the school_id and school_name extras that the message and review screens
	 * read.
	 */
	Intent school(Class<?> cls, String id, String name) {
		return new Intent(app, cls).putExtra("school_id", id).putExtra("school_name", name);
	}

	/**
	 * The greedy regex strips everything up to the last dot. Each key adds "|" and its value, and
	 * a missing key adds "null". An intent with no extras at all would throw on getExtras().
	 */
	static String link(Intent i, String... keys) {
		String s = i.getComponent().getShortClassName().replaceAll(".*\\.", "");
		for (String k : keys)
			s += "|" + i.getExtras().get(k);
		return s;
	}
}
