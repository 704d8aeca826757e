/*
 * Client for the driving-school SOAP service: searching schools, loading one school's details and
 * photo, paging its messages and reviews, and submitting messages, reviews, research requests and
 * sign-ups. Each operation has a blocking String overload that calls WebServieUtil.invoke and maps
 * the reply to a status text, plus a Handler overload that runs it on a new thread and posts the
 * text as msg.obj. Parsed results stay in public fields (itemList, numbels, schoolmap, msgList,
 * reviewList, photo) for the handler to read. itemList is shared: a search fills it with schools
 * and GetDrivingById replaces it with the school's class list, so whichever call finished last
 * determines its contents.
 */
package com.torvovik.zhongyue.bll;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torvovik.zhongyue.JSonParse.SchoolPares;
import com.torvovik.zhongyue.util.BPUtil;
import com.torvovik.zhongyue.util.MyLog;
import com.torvovik.zhongyue.webservice.WebServieUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolBll {
	// -----------------------------------驾校模块-----------------------------------------//
	/**
	 * 根据车型和地区查询驾校列表
	 */
	public List<Map<String, Object>> itemList = null;
	/**
	 * Total match count from the last parsed search, taken from the parser's mTotalNum; it changes
	 * only when a "[[" reply is parsed.
	 */
	public int numbels = 0;

	public String GetDrivingByCondtion(String key, String cityId, String carTypeId, String regionId, int orderType,
			int orderAscOrDesc, int currPage) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		map.put("cityId", cityId);
		map.put("carTypeId", carTypeId);
		map.put("regionId", regionId);
		map.put("orderType", orderType);
		map.put("orderAscOrDesc", orderAscOrDesc);
		map.put("currPage", currPage);
		String result = WebServieUtil.invoke("http://api.drivingschool.example/",
				"GetDrivingByCondtion", "http://api.drivingschool.example/DrivingWS.asmx",
				map);
		// Unlike the other calls, null and blank are split here: null gives the network-error text
		// and a blank reply gives the no-results text.
		if (result == null) {
			result = "网络异常";
		} else {
			if (result.trim().length() == 0) {
				result = "未查到符合条件的结果，请重新输入。";
			} else {
				// A reply without "[" is returned to the caller as the raw service text.
				if (result.indexOf("[") != -1) {
					if (result.indexOf("[[") != -1) {
						// The old list is cleared in place before being replaced, so any view
						// still holding that list object sees it emptied.
						if (itemList != null) {
							itemList.clear();
							itemList = null;
						}
						SchoolPares schoolPares = new SchoolPares();
						itemList = schoolPares.parseSchoolforList(result);
						numbels = schoolPares.mTotalNum;
						if (itemList != null && itemList.size() > 0) {
							result = "成功";
						} else {
							result = "数据格式出错";
						}
					} else {
						// "[anyType{}, 0]" means the search matched nothing; any other bracketed
						// reply without "[[" is read as paging past the last item.
						if (result.equals("[anyType{}, 0]")) {
							result = "未查到符合条件的结果，请重新输入。";
						} else {
							result = "已是最后一项";
						}

					}
				}

			}
		}
		return result;
	}

	public void GetDrivingByCondtion(final Handler handler, final String key,
			final String cityId, final String carTypeId,
			final String regionId, final int orderType,
			final int orderAscOrDesc, final int currPage) {
		new Thread() {
			@Override
			public void run() {
				// Thread.run with no target does nothing, so calling it first has no effect on the
				// request.
				super.run();
				String result = GetDrivingByCondtion(key, cityId, carTypeId,
						regionId, orderType, orderAscOrDesc, currPage);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * 获取驾校的详细信息
	 */
	public Map<String, Object> schoolmap;
	public List<Map<String, Object>> msgList;
	public List<Map<String, Object>> reviewList;
	public Bitmap photo = null;

	public void GetDrivingById(final Handler handler, final String drivingId) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String result = GetDrivingById(drivingId);
				// The photo is fetched only while the field is null, so on a reused instance a
				// second school keeps the first school's bitmap.
				if(photo==null){
					try {
						// The full-width colon in the stored link is replaced with ":" before
						// download. Any exception, including a missing schoolmap or "t_img" entry
						// after a failed lookup, is only logged and leaves photo null; the status
						// message is still sent.
						photo = BPUtil.getBitmapFromURL(schoolmap.get("t_img").toString().replace("：", ":"));
					} catch (Exception e) {
						MyLog.e("图片下载", "下载异常");
					}
				}
				
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	public String GetDrivingById(String drivingId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("drivingId", drivingId);
		String result = WebServieUtil.invoke("http://api.drivingschool.example/",
				"GetDrivingById", "http://api.drivingschool.example/DrivingWS.asmx", map);
		if (result != null) {
			Log.i("result", result);
		}
		if (result == null || result.trim().length() == 0) {
			result = "网络异常";
		} else {
			// Only a reply containing "{" is parsed; other non-blank text is returned as is.
			if (result.indexOf("{") != -1) {
				SchoolPares schoolPares = new SchoolPares();
				schoolmap = schoolPares.parseSchoolInfo(result);
				// itemList here is overwritten with the school's class list from the same parse,
				// replacing any search results held in it.
				itemList = schoolPares.classList;
				// Success needs both the school map and a non-empty class list; a school with no
				// classes is reported as a format error.
				if(schoolmap==null||itemList==null||itemList.size()==0){
					result = "数据格式异常!";
				}else{
					result = "成功";	
				}
				
			}

		}
		return result;
	}

	public void GetMessageByDrivingId(final Handler handler,
			final String drivingId, final int currPage) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String result = GetMessageByDrivingId(drivingId, currPage);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Same paging rules as the search: "[[" replaces msgList, "[anyType{}, 0]" means no messages,
	 * and any other bracketed reply means the last page.
	 */
	public String GetMessageByDrivingId(String drivingId, int currPage) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("drivingId", drivingId);
		map.put("currPage", currPage);
		String result = WebServieUtil.invoke("http://api.drivingschool.example/",
				"GetMessageByDrivingId", "http://api.drivingschool.example/DrivingWS.asmx",
				map);
		if (result == null || result.trim().length() == 0) {
			result = "网络异常";
		} else {
			if (result.indexOf("[") != -1) {
				if (result.indexOf("[[") != -1) {
					// Clears the previous page's list object before assigning the newly parsed
					// one.
					if (msgList != null) {
						msgList.clear();
						msgList = null;
					}
					SchoolPares schoolPares = new SchoolPares();
					msgList = schoolPares.parseMsg(result);
					if (msgList != null && msgList.size() > 0) {
						result = "成功";
					} else {
						result = "数据格式出错";
					}
				} else {
					if (result.equals("[anyType{}, 0]")) {
						result = "未查到符合条件的结果，请重新输入。";
					} else {
						result = "已是最后一项";
					}
				}
			}

		}
		return result;
	}

	public void GetCommentByDrivingId(final Handler handler,
			final String drivingId, final int currPage) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String result = GetCommentByDrivingId(drivingId, currPage);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Review paging mirrors GetMessageByDrivingId, filling reviewList instead of msgList.
	 */
	public String GetCommentByDrivingId(String drivingId, int currPage) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("drivingId", drivingId);
		map.put("currPage", currPage);
		String result = WebServieUtil.invoke("http://api.drivingschool.example/",
				"GetCommentByDrivingId", "http://api.drivingschool.example/DrivingWS.asmx",
				map);
		if (result == null || result.trim().length() == 0) {
			result = "网络异常";
		} else {
			if (result.indexOf("[") != -1) {
				if (result.indexOf("[[") != -1) {
					if (reviewList != null) {
						reviewList.clear();
						reviewList = null;
					}
					SchoolPares schoolPares = new SchoolPares();
					reviewList = schoolPares.parseReview(result);
					if (reviewList != null && reviewList.size() > 0) {
						result = "成功";
					} else {
						result = "数据格式出错";
					}
				} else {
					if (result.equals("[anyType{}, 0]")) {
						result = "未查到符合条件的结果，请重新输入。";
					} else {
						result = "已是最后一项";
					}

				}
			}

		}
		return result;
	}

	/**
	 * The four submit operations below share one reply handling: a bracketed reply is passed to
	 * paresReview, which supplies the text sent to the handler.
	 */
	public void AddMessage(final Handler handler, final String drivingId,
			final String name, final String contact, final String content) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String result = AddMessage(drivingId, name, contact, content);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}

		}.start();
	}

	public String AddMessage(String drivingId, String name, String contact,
			String content) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("drivingId", drivingId);
		map.put("name", name);
		map.put("contact", contact);
		map.put("content", content);
		String result = WebServieUtil.invoke("http://api.drivingschool.example/",
				"AddMessage", "http://api.drivingschool.example/DrivingWS.asmx", map);
		if (result == null || result.trim().length() == 0) {
			result = "网络异常";
		} else {
			if (result.indexOf("[") != -1) {
				SchoolPares schoolPares = new SchoolPares();
				// The parsed text replaces the raw reply; a null result becomes the format-error
				// text, and a reply without "[" is returned unparsed.
				result = schoolPares.paresReview(result);
				if (result == null) {
					result = "数据格式出错";
				} else {
					if (result.indexOf("留言成功") != -1) {

					}
				}
			}

		}
		return result;
	}

	public void AddComment(final Handler handler, final String drivingId,
			final String userid, final int passRate,
			final int coachReputation, final int facilities,
			final String content) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String result = AddComment(drivingId, userid, passRate,
						coachReputation, facilities, content);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * The three rating ints are sent as given; no range check is made here.
	 */
	public String AddComment(String drivingId, String userid, int passRate,
			int coachReputation, int facilities, String content) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("drivingId", drivingId);
		map.put("userid", userid);
		map.put("passRate", passRate);
		map.put("coachReputation", coachReputation);
		map.put("facilities", facilities);
		map.put("content", content);
		String result = WebServieUtil.invoke("http://api.drivingschool.example/",
				"AddComment", "http://api.drivingschool.example/DrivingWS.asmx", map);
		if (result == null || result.trim().length() == 0) {
			result = "网络异常";
		} else {
			if (result.indexOf("[") != -1) {
				SchoolPares schoolPares = new SchoolPares();
				result = schoolPares.paresReview(result);
				if (result == null) {
					result = "数据格式出错";
				} else {
					if (result.indexOf("点评成功") != -1) {

					}
				}
			}

		}
		return result;
	}

	public void AddResearch(final Handler handler, final String name,
			final String contact, final String regionId,
			final String minMoney, final String maxMoney) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String result = AddResearch(name, contact, regionId, minMoney,
						maxMoney);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * minMoney and maxMoney are sent as strings exactly as entered, with no numeric parsing.
	 */
	public String AddResearch(String name, String contact, String regionId,
			String minMoney, String maxMoney) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("contact", contact);
		map.put("regionId", regionId);
		map.put("minMoney", minMoney);
		map.put("maxMoney", maxMoney);
		String result = WebServieUtil.invoke("http://api.drivingschool.example/",
				"AddResearch", "http://api.drivingschool.example/DrivingWS.asmx", map);
		if (result == null || result.trim().length() == 0) {
			result = "网络异常";
		} else {
			if (result.indexOf("[") != -1) {
				SchoolPares schoolPares = new SchoolPares();
				result = schoolPares.paresReview(result);
				if (result == null) {
					result = "数据格式出错";
				} else {
					if (result.indexOf("提交成功") != -1) {

					}
				}
			}

		}
		return result;
	}

	public void AddSign(final Handler handler, final String drivingId,
			final String classId, final String name, final String sex,
			final String num, final String tel, final String addr,
			final String hukou, final String email, final String remark) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String result = AddSign(drivingId, classId, name, sex, num,
						tel, addr, hukou, email, remark);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}

		}.start();

	}

	/**
	 * All ten fields are sent as plain strings, and null arguments are put into the request map
	 * unchanged.
	 */
	public String AddSign(String drivingId, String classId, String name,
			String sex, String num, String tel, String addr, String hukou,
			String email, String remark) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("drivingId", drivingId);
		map.put("classId", classId);
		map.put("name", name);
		map.put("sex", sex);
		map.put("num", num);
		map.put("tel", tel);
		map.put("addr", addr);
		map.put("hukou", hukou);
		map.put("email", email);
		map.put("remark", remark);

		String result = WebServieUtil.invoke("http://api.drivingschool.example/", "AddSign",
				"http://api.drivingschool.example/DrivingWS.asmx", map);
		if (result == null || result.trim().length() == 0) {
			result = "网络异常";
		} else {
			if (result.indexOf("[") != -1) {
				SchoolPares schoolPares = new SchoolPares();
				// On success this returns whatever message the service put in the reply rather
				// than a fixed "成功".
				result = schoolPares.paresReview(result);
				if (result == null) {
					result = "数据格式出错";
				} else {
					if (result.indexOf("报名成功") != -1) {

					}
				}
			}

		}

		return result;
	}
}
