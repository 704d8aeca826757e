/*
 * Checks the BuyParse, CheatPares, MessageParse and UpdateParse parsers. List calls take a
 * two-element array of rows and a total, set mTotalNum from the total and return the rows as
 * string maps. Detail calls take a one-element array, and the order and update calls read a
 * leading boolean. In each, a missing key or malformed text is expected to give null rather than a
 * partial result.
 */
package com.torvovik.zhongyue.JSonParse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvovik.zhongyue.AppTestBase;

import org.junit.Test;

import java.util.List;

public class BuyCheatMessageUpdateParseTest extends AppTestBase {

	// BuyParse: list rows trimmed with ￥ prices and ASCII colons plus the total, detail without ￥, order flag and message, malformed -> null.
	@Test
	public void buyParse() {
		BuyParse p = new BuyParse();
		// Prices gain a ￥ prefix only in list rows; the detail row below keeps 3000 as sent.
		assertEquals(List.of(row("t_id", "7", "t_classtitle", "C1", "t_price", "￥3000", "t_originalPrice", "￥3800", "t_num", "12",
				"t_picurl", "http://img.example/L_7.jpg", "t_jxname", "东方驾校", "rownumber", "1")),
				p.parseTuanByCondition("[[{\"t_id\":\" 7 \",\"t_classtitle\":\"C1\",\"t_price\":\"3000\",\"t_originalPrice\":\"3800\",\"t_num\":\"12\","
						+ "\"t_picurl\":\"http：//img.example/L_7.jpg\",\"t_jxname\":\"东方驾校 \",\"rownumber\":\"1\"}], 12]"));
		// mTotalNum is taken from the second element of the outer array, here 12.
		assertEquals(12, p.mTotalNum);
		assertNull(p.parseTuanByCondition("[[{\"t_id\":\"7\"}], 12]"));
		assertEquals(row("t_id", "7", "t_classtitle", "C1", "t_price", "3000", "t_originalPrice", "3800", "t_starttime", "2024-05-01 00:00:00",
				"t_endtime", "2024-12-31 23:59:59", "t_num", "12", "t_picurl", "http://i/L_7.jpg", "t_title", "团购", "t_tel", "021-1",
				"t_introduce", "<p>x</p>", "t_share", "团购:仅需3000元"),
				p.parseTuanById("[{\"t_id\":\"7\",\"t_classtitle\":\"C1\",\"t_price\":\"3000 \",\"t_originalPrice\":\"3800\",\"t_starttime\":\"2024-05-01 00:00:00\","
						+ "\"t_endtime\":\"2024-12-31 23:59:59\",\"t_num\":\"12\",\"t_picurl\":\"http：//i/L_7.jpg\",\"t_title\":\"团购\",\"t_tel\":\"021-1\","
						+ "\"t_introduce\":\"<p>x</p>\",\"t_share\":\"团购：仅需3000元\"}]"));
		assertNull(p.parseTuanById("[{\"t_id\":\"7\"}]"));
		// The bare words after the boolean are read as the message; a message containing a space
		// gives null.
		assertEquals(row("result", true, "msg", "下单成功"), p.parseAddedTuanOrder("[true, 下单成功]"));
		assertEquals(row("result", false, "msg", "购买数量不正确"), p.parseAddedTuanOrder("[false, 购买数量不正确]"));
		assertNull(p.parseAddedTuanOrder("[true, 下单 成功]"));
	}

	// CheatPares: list rows and total, detail fields, a missing key or non-JSON -> null.
	@Test
	public void cheatParse() {
		CheatPares p = new CheatPares();
		assertEquals(List.of(row("n_id", "1", "n_title", "选择驾校", "rownumber", "1"), row("n_id", "2", "n_title", "报名体检", "rownumber", "2")),
				p.parseCheatforList("[[{\"n_id\":\"1\",\"n_title\":\"选择驾校\",\"rownumber\":\"1\"},{\"n_id\":2,\"n_title\":\"报名体检\",\"rownumber\":\"2\"}], 11]"));
		assertEquals(11, p.mTotalNum);
		assertNull(p.parseCheatforList("[[{\"n_id\":\"1\"}], 11]"));
		assertEquals(row("n_id", "1", "n_title", "选择驾校", "n_shenhetime", "2024-01-01 09:00:00", "n_from", "众悦", "n_editor", "小众",
				"n_newsimage", "http://i/L_1.jpg", "n_note", "<p>x</p>"),
				p.parseCheatDetail("[{\"n_id\":\"1\",\"n_title\":\"选择驾校\",\"n_shenhetime\":\"2024-01-01 09:00:00\",\"n_from\":\"众悦\",\"n_editor\":\"小众\","
						+ "\"n_newsimage\":\"http://i/L_1.jpg\",\"n_note\":\"<p>x</p>\"}]"));
		assertNull(p.parseCheatDetail("[{\"n_id\":\"1\"}]"));
		assertNull(p.parseCheatDetail("not json"));
	}

	// MessageParse: list rows trimmed with the C#-style isNew and the total, detail with ASCII colons, a missing key -> null.
	@Test
	public void messageParse() {
		MessageParse p = new MessageParse();
		// isNew stays the text True as sent, not a boolean.
		assertEquals(List.of(row("m_id", "3", "m_title", "五一团购", "isNew", "True", "rownumber", "1")),
				p.parseMessageByMobilesign("[[{\"m_id\":\" 3\",\"m_title\":\"五一团购 \",\"isNew\":\"True\",\"rownumber\":\"1\"}], 3]"));
		assertEquals(3, p.mTotalNum);
		assertNull(p.parseMessageByMobilesign("[[{\"m_id\":\"3\"}], 3]"));
		assertEquals(row("m_id", "2", "m_title", "题库已更新", "m_picurl", "http://i/L_msg2.jpg", "m_content", "<p>x</p>", "m_addtime", "2024-03-01 10:00:00"),
				p.parseMessageDetailsById("[{\"m_id\":\"2\",\"m_title\":\"题库已更新\",\"m_picurl\":\"http：//i/L_msg2.jpg\",\"m_content\":\"<p>x</p>\","
						+ "\"m_addtime\":\"2024-03-01 10:00:00\"}]"));
		assertNull(p.parseMessageDetailsById("[{\"m_id\":\"2\"}]"));
	}

	// UpdateParse: newer version with trimmed fields and ASCII colons, latest version with its reason, malformed -> null.
	@Test
	public void updateParse() {
		UpdateParse p = new UpdateParse();
		// When an update is needed, v_result is true and the version fields come back trimmed with
		// ASCII colons; after false, the text becomes resultMsg.
		assertEquals(row("v_result", true, "v_number", "1.1", "v_downUrl", "http://h/zy.apk", "v_AppStoreUrl", "http://app"),
				p.parseIsNeedUpdate("[true, [{\"v_number\":\" 1.1 \",\"v_downUrl\":\"http：//h/zy.apk\",\"v_AppStoreUrl\":\"http：//app\"}]]"));
		assertEquals(row("v_result", false, "resultMsg", "已是最新版本"), p.parseIsNeedUpdate("[false, 已是最新版本]"));
		assertNull(p.parseIsNeedUpdate("anyType{}"));
		assertNull(p.parseIsNeedUpdate("[true, [{\"v_number\":\"1.1\"}]]"));
	}
}
