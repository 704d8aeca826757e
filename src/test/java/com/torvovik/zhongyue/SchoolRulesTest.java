/*
 * Checks the rules beneath the school screens. These cover how SchoolBll maps each raw reply shape
 * to a result, how SchoolPares turns JSON into row maps and rejects rows with missing fields, and
 * how ratings and scores are rendered. They also cover how the route map reports geocoding and the
 * order in which each form validates. Reply cases are tables whose first column is the reply
 * handed to replying, with the expected results of the different calls in the other columns. That
 * first column is also each assertion's message, so a failure names its reply.
 */
package com.torvovik.zhongyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.FrameLayout;

import com.torvovik.zhongyue.JSonParse.SchoolPares;
import com.torvovik.zhongyue.adapter.MsgAdapter;
import com.torvovik.zhongyue.adapter.SchoolAdapter;
import com.torvovik.zhongyue.bll.SchoolBll;
import com.torvovik.zhongyue.ui.*;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class SchoolRulesTest extends AppTestBase {
	static final String NONE = "未查到符合条件的结果，请重新输入。";

	/** SchoolBll list replies (schools; messages and reviews): network failure, blank, nothing found, last page, format error, server text. */
	@Test
	public void listReplies() throws Exception {
		SchoolBll b = new SchoolBll();
		// Columns: reply, school list result, messages and reviews result. A blank first part
		// means nothing found for schools but a network error for the other two. A total of 0
		// means nothing found, a total of 12 with no rows means the last page, a row lacking
		// fields is a format error, and plain text comes back unchanged.
		String[][] cases = { { null, "网络异常", "网络异常" }, { "<a> </a>", NONE, "网络异常" }, { "<a/><b>0</b>", NONE, NONE },
				{ "<a/><b>12</b>", "已是最后一项", "已是最后一项" }, { "<a>[{\"t_id\":\"1\"}]</a><b>12</b>", "数据格式出错", "数据格式出错" },
				{ "<a>参数错误</a>", "参数错误", "参数错误" } };
		for (String[] c : cases) {
			assertEquals(c[0], c[1], replying(c[0], () -> b.GetDrivingByCondtion("", "4", "191", "0", 1, 0, 0)));
			assertEquals(c[0], c[2], replying(c[0], () -> b.GetMessageByDrivingId("1", 0)));
			assertEquals(c[0], c[2], replying(c[0], () -> b.GetCommentByDrivingId("1", 0)));
		}
	}

	/** SchoolBll.GetDrivingById and the sending calls (AddMessage, AddComment, AddResearch, AddSign) on each reply shape. */
	@Test
	public void detailAndSendReplies() throws Exception {
		SchoolBll b = new SchoolBll();
		// Columns: reply, GetDrivingById result, result of each send call. For "[true]",
		// GetDrivingById returns the body while the senders need a second element. For "false"
		// with a second part, GetDrivingById returns both as list text while the senders return
		// only the second. Empty BaseInfo gives "数据格式异常!".
		String[][] cases = { { null, "网络异常", "网络异常" }, { "<a> </a>", "网络异常", "网络异常" }, { "<a>服务器忙</a>", "服务器忙", "服务器忙" },
				{ "<a>[true]</a>", "[true]", "数据格式出错" }, { "<a>false</a><b>驾校不存在</b>", "[false, 驾校不存在]", "驾校不存在" },
				{ "<a>{\"BaseInfo\":[],\"ClassInfo\":[]}</a>", "数据格式异常!", "数据格式出错" } };
		List<Supplier<String>> sends = List.of(() -> b.AddMessage("1", "王", "139", "问"), () -> b.AddComment("1", "1", 5, 5, 5, "好"),
				() -> b.AddResearch("王", "139", "401", "3000", "5000"), () -> b.AddSign("1", "101", "王", "1", "1", "139", "", "1", "", ""));
		for (String[] c : cases) {
			assertEquals(c[0], c[1], replying(c[0], () -> b.GetDrivingById("1")));
			for (Supplier<String> send : sends)
				assertEquals(c[0], c[2], replying(c[0], send));
		}
		// An id the backend does not know gives the same text as an empty BaseInfo.
		assertEquals("数据格式异常!", b.GetDrivingById("999"));
	}

	/** SchoolPares on good and malformed replies: school list with total, school info with classes, messages (a row without a reply shows none), reviews, send result. */
	@Test
	public void schoolPares() {
		SchoolPares p = new SchoolPares();
		List<Map<String, Object>> l = p.parseSchoolforList("[[{\"t_id\":\"7\",\"t_name\":\"龙华驾校\",\"t_xinji\":\"7\",\"t_koubei\":\"4.0\","
				+ "\"t_address\":\"龙华路\",\"t_minprice\":\"3900\",\"rownumber\":\"1\"}], 12]");
		// rownumber is dropped and mytype "school" is added; the total, 12, is kept separately in
		// mTotalNum.
		assertEquals(List.of(row("t_id", "7", "t_name", "龙华驾校", "t_xinji", "7", "t_koubei", "4.0", "t_address", "龙华路", "t_minprice", "3900",
				"mytype", "school")), l);
		assertEquals(12, p.mTotalNum);
		// One row missing fields makes the whole list null, not just that row.
		assertNull(p.parseSchoolforList("[[{\"t_id\":\"7\"}], 12]"));
		assertNull(p.parseSchoolforList("anyType{}"));
		Map<String, Object> info = p.parseSchoolInfo("{\"BaseInfo\":[{\"t_id\":\"1\",\"t_name\":\"东方驾校\",\"t_img\":\"\",\"t_xinji\":\"9\",\"t_koubei\":\"\","
				+ "\"t_address\":\"路\",\"t_tel\":\"021\",\"t_xianlu\":\"\",\"t_remark\":\"\",\"t_messageCount\":\"0\",\"t_commentCount\":\"0\","
				+ "\"t_share\":\"电话：021\"}],\"ClassInfo\":[{\"d_id\":\"101\",\"d_title\":\"C1班\",\"d_time\":\"周末\",\"chexing\":\"C1\","
				+ "\"d_int\":\"1\",\"d_out\":\"2\",\"d_remark\":\"\",\"d_signcount\":\"3\"}]}");
		// parseSchoolInfo fills classList as a side effect and turns the full-width colon in
		// t_share into ":".
		assertEquals("东方驾校|电话:021|101|C1班", info.get("t_name") + "|" + info.get("t_share") + "|" + p.classList.get(0).get("d_id") + "|"
				+ p.classList.get(0).get("d_title"));
		assertNull(new SchoolPares().parseSchoolInfo("{\"BaseInfo\":[]}"));
		// Unlike the school list, message rows keep rownumber; mytype becomes "msg".
		assertEquals(List.of(row("c_name", "王", "c_content", "问", "c_lianxi", "139", "c_addtime", "t", "c_backAndTime", "", "rownumber", "1", "mytype", "msg")),
				p.parseMsg("[[{\"c_name\":\"王\",\"c_content\":\"问\",\"c_lianxi\":\"139\",\"c_addtime\":\"t\",\"c_backAndTime\":\"\",\"rownumber\":\"1\"}], 1]"));
		assertNull(p.parseMsg("[[{\"c_name\":\"王\"}], 1]"));
		Map<String, Object> noReply = row("c_name", "王", "c_content", "问", "c_lianxi", "139", "c_addtime", "t", "mytype", "msg");
		// A message without c_backAndTime renders no reply lines; "139" masks to "1**", the last
		// two characters replaced.
		assertEquals("王|手机：1**|t|问", String.join("|", texts(new MsgAdapter(app, List.of(noReply)).getView(0, null, new FrameLayout(app)))));
		assertEquals(List.of(row("c_username", "lisi", "c_content", "好", "c_koubei", "4.0", "c_addtime", "t", "rownumber", "1", "mytype", "review")),
				p.parseReview("[[{\"c_username\":\"lisi\",\"c_content\":\"好\",\"c_koubei\":\"4.0\",\"c_addtime\":\"t\",\"rownumber\":\"1\"}], 1]"));
		assertNull(p.parseReview("[[{\"c_username\":\"lisi\"}], 1]"));
		// The text is the second element of an array that starts with true; a one-element array or
		// broken JSON gives null.
		assertEquals("留言成功", p.paresReview("[true, 留言成功]"));
		assertNull(p.paresReview("[true]"));
		assertNull(p.paresReview("{"));
	}

	/** Ratings shown: t_xinji n (1..10) is star_im_{n/2}_{n%2} in the list and the detail header, else none; t_koubei bands in the detail. */
	@Test
	public void ratingsShown() {
		// n/2 full stars and n%2 half, e.g. 7 gives star_im_3_1; empty, non-numeric and 11 all
		// give star_im_0_0.
		String[] xinji = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "", "x", "11" };
		int[] stars = { R.drawable.star_im_0_1, R.drawable.star_im_1_0, R.drawable.star_im_1_1, R.drawable.star_im_2_0, R.drawable.star_im_2_1,
				R.drawable.star_im_3_0, R.drawable.star_im_3_1, R.drawable.star_im_4_0, R.drawable.star_im_4_1, R.drawable.star_im_5_0,
				R.drawable.star_im_0_0, R.drawable.star_im_0_0, R.drawable.star_im_0_0 };
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (String x : xinji)
			l.add(row("t_name", "驾校", "t_xinji", x, "t_minprice", "1", "t_address", "路"));
		SchoolAdapter ad = new SchoolAdapter(app, l);
		for (int i = 0; i < xinji.length; i++)
			assertEquals(xinji[i], stars[i], image(ad.getView(i, null, new FrameLayout(app)).findViewById(R.id.xinji_im)));
		// Columns: t_koubei, t_xinji, expected score|band. An empty score shows "暂无评论". Others are
		// shown with one decimal, e.g. 3.996 as 4.0 (很好) and 4.999 as 5.0 (非常好); "abc" counts as
		// 0.0.
		String[][] koubei = { { "", "7", "|暂无评论" }, { "0.5", "1", "0.5|分（很差）" }, { "2", "10", "2.0|分（一般）" }, { "3.996", "x", "4.0|分（很好）" },
				{ "4.999", "", "5.0|分（非常好）" }, { "abc", "8", "0.0|分（很差）" } };
		for (String[] k : koubei) {
			Activity a = start(SchoolInfoActivity.class, new Intent(app, SchoolInfoActivity.class).putExtra("schoolMap",
					(Serializable) row("t_id", "0", "t_name", "驾校", "t_xinji", k[1], "t_koubei", k[0], "t_address", "路")));
			assertEquals(k[0], k[2], text(a, R.id.koubei_tv) + "|" + text(a, R.id.koubei_title_tv));
			// The header star is looked up in the same table through the position of the t_xinji
			// value.
			assertEquals(k[1], stars[List.of(xinji).indexOf(k[1])], image(a.findViewById(R.id.xinji_im)));
			// t_id 0 makes the detail load fail with this dialog; waiting for it settles each
			// screen before the next start.
			until(() -> "数据格式异常!|确定".equals(dialogText()));
		}
	}

	/** Route map places: found only in other cities names them and leaves no destination for "get way"; found nowhere says so. */
	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void routeMapPlaces() {
		chooseCityAndCar("4", "上海", "191", "小车");
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setTime(System.currentTimeMillis());
		// A last known location is set, so the failure below is about the destination and not
		// about a missing fix.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Intent way = new Intent(app, MapWayActivity.class).putExtra("school_addr", "中山南路100号").putExtra("school_name", "东方驾校");
		DeviceGeocoder.answer = List.of(place("杭州市", 30.2, 120.1), place("苏州市", 31.3, 120.6));
		Activity map = start(MapWayActivity.class, way);
		// Each matching city name is followed by a comma; none of them is the current city, so no
		// destination is set.
		assertEquals("在杭州市,苏州市,找到结果", toast());
		click(map, R.id.im_getway);
		assertEquals("目的地为空", toast());
		DeviceGeocoder.answer = List.of();
		start(MapWayActivity.class, way);
		assertEquals("抱歉，未找到结果", toast());
	}

	/** Form checks of the school screens, and the search screen's "nothing found" reply dropping the keyword. */
	@Test
	public void formChecks() throws Exception {
		installDb();
		chooseCityAndCar("4", "上海", "191", "小车");
		Activity q = start(SchoolQueryActivity.class);
		until(() -> count(q, R.id.school_list) == 11);
		click(q, R.id.title_shcool_query);
		// An empty search is refused; the typed name matches no school.
		alerts(q, R.id.search_bt, "请填写搜索内容！", R.id.search_ed, "没有这个驾校");
		click(q, R.id.search_bt);
		until(() -> (NONE + "|确定").equals(dialogText()));
		// The "nothing found" reply empties the list; the sort that follows reloads a full 11
		// rows, which shows the keyword was dropped.
		assertEquals(0, count(q, R.id.school_list));
		click(q, R.id.price_sort_bt);
		until(() -> count(q, R.id.school_list) == 11);
		Activity msg = start(MsgActivity.class, new Intent(app, MsgActivity.class).putExtra("school_id", "2").putExtra("school_name", "浦江驾校"));
		// The message form checks name, phone and content, then the captcha.
		alerts(msg, R.id.confirm_bt, "请填写姓名", R.id.username, "王", "请填写联系电话", R.id.phone_num, "139", "请填写咨询内容", R.id.ask_tv, "问",
				"验证码错误");
		Activity sign = start(SignUpActivity.class, new Intent(app, SignUpActivity.class).putExtra("school_id", "1").putExtra("school_name", "东方驾校")
				.putExtra("classList", new ArrayList<Object>(List.of(row("d_id", "101", "d_title", "C1普通班")))));
		// A name of a single space is refused like an empty one.
		alerts(sign, R.id.im_submit, "请填写姓名", R.id.et_name, " ", "请填写姓名", R.id.et_name, "王", "请填写联系电话");
		Activity money = start(MyMoneyActivity.class);
		// Equal prices are refused as not lower, and "5千" is refused as not a number.
		alerts(money, R.id.confirm_bt, "请填写姓名", R.id.username, "王", "请填写联系电话", R.id.tel, "139", "请填写最低价格", R.id.min_money, "5000",
				"请填写最高价格", R.id.max_money, "5000", "最低价格应该低于最高价格", R.id.max_money, "5千", "请填写正确的价格");
		// City 3 has no counties, so the county stays empty, tapping it alerts, and the form still
		// submits.
		chooseCityAndCar("3", "天津", "191", "小车");
		Activity tj = start(MyMoneyActivity.class);
		assertEquals("", text(tj, R.id.county));
		alerts(tj, R.id.county, "该市没有区县");
		type(tj, R.id.username, "王");
		type(tj, R.id.tel, "139");
		type(tj, R.id.min_money, "3000");
		type(tj, R.id.max_money, "5000");
		click(tj, R.id.confirm_bt);
		until(() -> "提交成功".equals(toast()));
	}

	/**
	 * Steps come in triples: expected alert, field id, text. Each click checks the alert and then
	 * types into the field before the next click; a last bare message ends the run. E.g. ("请填写姓名",
	 * R.id.username, "王", "请填写联系电话") gives two clicks and one typed name.
	 */
	static void alerts(Activity a, int button, Object... steps) {
		for (int i = 0; i < steps.length; i += 3) {
			click(a, button);
			assertEquals(steps[i] + "|确定", dialogText());
			if (i + 2 < steps.length)
				type(a, (Integer) steps[i + 1], (String) steps[i + 2]);
		}
	}
}
