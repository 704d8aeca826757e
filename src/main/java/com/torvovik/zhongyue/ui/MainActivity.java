/*
 * Runs the home screen: it binds the menu tiles to listeners that open other screens or dialogs,
 * shows the chosen city and vehicle type, and sets a badge when an update or new messages exist.
 * City and vehicle choices live in the shared AppSession maps and are persisted to a private
 * properties file. InitConfig writes that file on first run, getCityAndroidMode reads it back when
 * the session maps lack values, and the exit dialog saves the current choices. onCreate starts an
 * update request and an unread-message request that both report to the one handler, which reads
 * their result fields to set the badge.
 */
package com.torvovik.zhongyue.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.MessageBll;
import com.torvovik.zhongyue.bll.UpdateBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.BPUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 主Activity
 */
public class MainActivity extends BaseActivity {

	/**
	 * Kept as a field so the handler can read its resultMap after the update request reports back.
	 */
	private UpdateBll updateBll;
	private ImageView school_search_im, zhongyue_buy_im, traffic_rules_im,
			driving_cheat_im, individual_center_im, even_more_im, hot_line_im;
	/**
	 * Badge image on the "more" tile; the handler sets it and the "more" listener clears it.
	 */
	private ImageView im_new;

	private TextView area_tv;
	private TextView car_tv;

	/**
	 * Vehicle icon, switched by updataView according to the vehicle name.
	 */
	private ImageView car_im;

	private LinearLayout area_select_ll;
	private LinearLayout car_select_ll;

	/**
	 * Kept as a field so the handler can read its mTotal count; it stays null until getNewFlag
	 * assigns it.
	 */
	private MessageBll messageBll;

	/**
	 * 配置文件名
	 */
	private String fileName = "ZhongYue.properties";

	// 常量区
	/**
	 * 通知窗—软件退出
	 */
	private final int APP_EXIT = 1;
	/**
	 * 通知窗—电话
	 */
	private final int CALL_TEL = 2;

	/**
	 * Shared callback for both requests made in getNewFlag, so one message may arrive before the
	 * other result exists. The badge is shown when the update result is "true", or else when the
	 * message count is above zero; it is never cleared here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Only a "成功" status is acted on. A null obj or a missing v_result key throws, and
				// the catch below swallows it.
				if (msg.obj.toString().equals("成功")) {
					if (updateBll.resultMap != null
							&& updateBll.resultMap.get("v_result").toString()
									.equals("true"))
						im_new.setImageResource(R.drawable.message_center_with_update);
					else {
						// messageBll is null-checked because it is assigned after the update
						// request has already been started.
						if (messageBll != null && (messageBll.mTotal > 0))
							im_new.setImageResource(R.drawable.message_center_with_update);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyLog.e("MainActivity", "177行异常");
			}
		}
	};

	/**
	 * Every view is bound before InitConfig and getNewFlag run, so im_new exists by the time the
	 * handler touches it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		school_search_im = (ImageView) findViewById(R.id.school_search_im);
		school_search_im.setOnClickListener(school_searchListener);

		zhongyue_buy_im = (ImageView) findViewById(R.id.zhongyue_buy_im);
		zhongyue_buy_im.setOnClickListener(zhongyue_buyListener);

		traffic_rules_im = (ImageView) findViewById(R.id.traffic_rules_im);
		traffic_rules_im.setOnClickListener(traffic_rulesListener);

		driving_cheat_im = (ImageView) findViewById(R.id.driving_cheat_im);
		driving_cheat_im.setOnClickListener(driving_cheatListener);

		individual_center_im = (ImageView) findViewById(R.id.individual_center_im);
		individual_center_im.setOnClickListener(individual_centerListener);

		even_more_im = (ImageView) findViewById(R.id.even_more_im);
		even_more_im.setOnClickListener(even_moreListener);
		
		hot_line_im=(ImageView) findViewById(R.id.hot_line_im);
		hot_line_im.setOnClickListener(telListener);
		

		area_tv = (TextView) findViewById(R.id.area_tv);
		car_tv = (TextView) findViewById(R.id.car_tv);

		// 点击布局地区监听
		area_select_ll = (LinearLayout) findViewById(R.id.area_select_ll);
		area_select_ll.setOnClickListener(areaListener);
		car_select_ll = (LinearLayout) findViewById(R.id.car_select_ll);
		car_select_ll.setOnClickListener(driveListener);

		car_im = (ImageView) findViewById(R.id.car_im);

		im_new = (ImageView) findViewById(R.id.even_more_new_im);

		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		// 初始化性质设置
		InitConfig();
		// Runs last, because its requests report to a handler that updates im_new.
		getNewFlag();
	}

	/**
	 * 得到消息或者更新标志
	 */
	private void getNewFlag() {
		// 获取手机IMEI
		TelephonyManager telephonyManager = (TelephonyManager) MainActivity.this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Stored in AppSession before the message request below, which sends it as the device key.
		AppSession.IMEI = telephonyManager.getDeviceId();

		// 获取是否是更新
		updateBll = new UpdateBll();
		// Passes the version name; this is an empty string if the package lookup fails.
		updateBll.IsNeedUpdate(handler, getVerName(MainActivity.this), 2);

		// 获取是否有新消息
		messageBll = new MessageBll();
		messageBll.GetNewCountByMobileSign(handler, AppSession.IMEI);
	}

	// 获取版本号
	public String getVerName(Context context) {
		// Stays empty when the package name is not found, so callers always get a non-null string.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"com.torvovik.zhongyue", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("获取版本信息出错", e.getMessage());
		}
		return verName;
	}

	/**
	 * 获取离线状态下所有的题目图片
	 */
	public void getAllOffLineQuestionPicture() {
		// 获取题库离线文明模拟题

		List<Map<String, Object>> civilizeMock = dbHelper
				.selectOffLineAllCivilizeMock();

		// 获取题库离线模拟题
		List<Map<String, Object>> Mock = dbHelper.selectOffLineAllMock();
		// One index is shared by both loops and is reset to 0 before each loop.
		int i;
		// A picture is fetched only when q_pic is non-empty and no file named after q_id exists
		// yet, so questions already saved are skipped on a later pass.
		for (i = 0; i < Mock.size(); i++) {
			String url = Mock.get(i).get("q_pic").toString();
			String filename = Mock.get(i).get("q_id").toString();
			if (url != null && !url.equals("")) {
				// Only this loop creates the storage directory; the second loop relies on it
				// having run.
				File dir = new File(AppSession.storePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(filename);
				if (!file.exists()) {
					Bitmap bt = BPUtil.getBitmapFromURL(url);
					if (bt != null) {
						// A download that yields no bitmap is skipped silently, so that question
						// can be tried again on the next call.
						saveBitmap2file(bt, filename);
					}
				}
			}
		}

		for (i = 0; i < civilizeMock.size(); i++) {
			String url = civilizeMock.get(i).get("q_pic").toString();
			String filename = civilizeMock.get(i).get("q_id").toString();
			if (url != null && !url.equals("")) {
				File file = new File(filename);
				if (!file.exists()) {
					Bitmap bt = BPUtil.getBitmapFromURL(url);
					if (bt != null) {
						saveBitmap2file(bt, filename);
					}
				}
			}
		}
	}

	/**
	 * Refreshes the labels each time the screen returns, so choices made in the area or vehicle
	 * screens, which write to AppSession, show up here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updataView();
	}

	/**
	 * The config file is written only on first run, when it is absent; an existing file stays as
	 * it is until the exit dialog saves it again. The path is the app's private files directory
	 * (getFilesDir), the same one openFileInput and openFileOutput use.
	 */
	private void InitConfig() {

		File file = new File(getFilesDir(), fileName);
		if (!file.exists()) {
			try {
				updateProperties(false);
			} catch (FileNotFoundException e) {
				MyLog.d("配置文件", "配置文件载入异常");
				e.printStackTrace();
			} catch (IOException e) {
				MyLog.d("配置文件", "配置文件读写异常");
				e.printStackTrace();
			}
		}
	}

	/**
	 * With isexists true, the current file is loaded first so keys other than the six written here
	 * are kept. Without it the file is rebuilt from scratch.
	 */
	private void updateProperties(boolean isexists)
			throws FileNotFoundException, IOException {
		Properties prop = new Properties();
		if (isexists) {
			try (FileInputStream in = openFileInput(fileName)) {
				prop.load(in);
			}
		}
		// Each group falls back to fixed defaults when the session map is null or its title or id
		// is empty. For example, a null nowCity writes c_id 4, c_title 上海 and c_startletter s.
		if (AppSession.nowCity != null
				&& AppSession.nowCity.get("c_title").toString() != null
				&& AppSession.nowCity.get("c_title").toString().length() != 0) {
			prop.put("c_id", AppSession.nowCity.get("c_id").toString());
			prop.put("c_title", AppSession.nowCity.get("c_title").toString());
			prop.put("c_startletter", AppSession.nowCity.get("c_startletter")
					.toString());
		} else {
			prop.put("c_id", "4");
			prop.put("c_title", "上海");
			prop.put("c_startletter", "s");
		}

		if (AppSession.nowDrive != null
				&& AppSession.nowDrive.get("t_id").toString() != null
				&& AppSession.nowDrive.get("t_id").toString().length() != 0) {
			prop.put("t_id", AppSession.nowDrive.get("t_id").toString());
			prop.put("t_name", AppSession.nowDrive.get("t_name").toString());
			prop.put("t_license", AppSession.nowDrive.get("t_license")
					.toString());
		} else {
			prop.put("t_id", "191");
			prop.put("t_name", "小车");
			prop.put("t_license", "C1，C2，C3，C4");
		}
		// Write failures are swallowed inside saveConfig, so the IOException declared here can
		// only come from loading.
		saveConfig(prop);
	}

	/**
	 * MODE_PRIVATE replaces the whole file, which is why updateProperties merges the old contents
	 * before calling this.
	 */
	private void saveConfig(Properties properties) {
		try (FileOutputStream out = MainActivity.this.openFileOutput(fileName,
				Context.MODE_PRIVATE)) {
			properties.store(out, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires nowCity and nowDrive to be non-null, and updataView makes sure of that before
	 * calling. It overwrites the session values from the file.
	 */
	private void getCityAndroidMode() {
		Properties prop = new Properties();

		// If the file cannot be opened or read, prop stays empty and both groups below fall back
		// to defaults.
		try (FileInputStream in = openFileInput(fileName)) {
			prop.load(in);

		} catch (IOException e) {
			e.printStackTrace();
			MyLog.d("配置文件", "配置文件载入异常");
		}

		// A group is taken from the file only when both its id and its name are non-empty;
		// otherwise all three keys of that group get the defaults.
		if (prop.getProperty("c_id") != null
				&& prop.getProperty("c_id").length() != 0
				&& prop.getProperty("c_title") != null
				&& prop.getProperty("c_title").length() != 0) {
			AppSession.nowCity.put("c_id", prop.getProperty("c_id"));
			AppSession.nowCity.put("c_title", prop.getProperty("c_title"));
			AppSession.nowCity.put("c_startletter",
					prop.getProperty("c_startletter"));
		} else {
			AppSession.nowCity.put("c_id", "4");
			AppSession.nowCity.put("c_title", "上海");
			AppSession.nowCity.put("c_startletter", "s");
		}

		if (prop.getProperty("t_id") != null
				&& prop.getProperty("t_id").length() != 0
				&& prop.getProperty("t_name") != null
				&& prop.getProperty("t_name").length() != 0) {
			AppSession.nowDrive.put("t_id", prop.getProperty("t_id"));
			AppSession.nowDrive.put("t_name", prop.getProperty("t_name"));
			AppSession.nowDrive.put("t_license",
					prop.getProperty("t_license"));
		} else {
			// This default is stored as an Integer, while the file path stores strings. Callers
			// use toString, so both give "191".
			AppSession.nowDrive.put("t_id", 191);
			AppSession.nowDrive.put("t_name", "小车");
			AppSession.nowDrive.put("t_license", "C1，C2，C3，C4");
		}

	}

	/**
	 * 更新界面
	 */
	private void updataView() {
		// Reloads from the file when either map is missing or its display name is empty. A null
		// map is created first so getCityAndroidMode can fill it.
		if (AppSession.nowCity == null
				|| AppSession.nowCity.get("c_title").toString() == null
				|| AppSession.nowCity.get("c_title").toString().length() == 0
				|| AppSession.nowDrive == null
				|| AppSession.nowDrive.get("t_name").toString() == null
				|| AppSession.nowDrive.get("t_name").toString().length() == 0) {

			if (AppSession.nowCity == null)
				AppSession.nowCity = new HashMap<String, Object>();
			if (AppSession.nowDrive == null)
				AppSession.nowDrive = new HashMap<String, Object>();
			getCityAndroidMode();
		}
		area_tv.setText(AppSession.nowCity.get("c_title").toString());
		car_tv.setText(AppSession.nowDrive.get("t_name").toString());
		// Only the three names 小车, 客车 and 货车 change the icon; any other name leaves the current
		// image.
		if (AppSession.nowDrive.get("t_name").toString().equals("小车")) {
			car_im.setImageResource(R.drawable.car_car_im);
		}
		if (AppSession.nowDrive.get("t_name").toString().equals("客车")) {
			car_im.setImageResource(R.drawable.car_bus_im);
		}
		if (AppSession.nowDrive.get("t_name").toString().equals("货车")) {
			car_im.setImageResource(R.drawable.car_truck_im);
		}
	}

	/**
	 * 按钮监听-驾校查询
	 */
	private OnClickListener school_searchListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,
					SchoolQueryActivity.class);
			// SINGLE_TOP together with REORDER_TO_FRONT brings an existing instance of the target
			// screen to the front instead of stacking a new one. The other tiles use the same
			// pair.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};

	/**
	 * 按钮监听-中越购买
	 */
	private OnClickListener zhongyue_buyListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,
					ZhongYueBuyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};

	/**
	 * 按钮监听-交规选择
	 */
	private OnClickListener traffic_rulesListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the mode dialog (case 3 in onCreateDialog), whose buttons set
			// AppSession.isOffLine before calling JumpToTrafficRules.
			showDialog(3);

		}
	};

	/**
	 * 按钮监听-考试技巧
	 */
	private OnClickListener driving_cheatListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,
					DrivingCheatsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};

	/**
	 * 按钮监听-个人中心
	 */
	private OnClickListener individual_centerListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			// With no session user, the first stored user record becomes the session user; the
			// login screen opens only when the lookup returns null.
			if (AppSession.nowUser == null) {
				List<Map<String, Object>> resList = dbHelper
						.selectUserRecords();
				if (resList != null) {
					AppSession.nowUser = resList.get(0);
					intent = new Intent(MainActivity.this,
							IndividualCenterActivity.class);
				} else {
					intent = new Intent(MainActivity.this, LoginActivity.class);
					// The login screen gets "main" as its name extra.
					intent.putExtra("name", "main");
				}
			} else {
				intent = new Intent(MainActivity.this,
						IndividualCenterActivity.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};

	/**
	 * 按钮监听-地区切换
	 */
	private OnClickListener areaListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,
					AreaSelectionActivity.class);
			// Unlike most tiles, this one has no SINGLE_TOP flag and passes firstLaunch false to
			// the area screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("firstLaunch", false);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};

	/**
	 * 按钮监听-更多
	 */
	private OnClickListener even_moreListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,
					EvenMoreActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			// Opening the "more" screen resets the update flag to -1 and clears the badge straight
			// away.
			AppSession.neededUpdate = -1;
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			im_new.setImageResource(R.drawable.message_center_without_update);
		}
	};

	/**
	 * 按钮监听-车型切换
	 */
	private OnClickListener driveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,
					ModelsSelectActivity.class);
			// Starts with no flags, so each click opens a new vehicle selection screen.
			intent.putExtra("firstLaunch", false);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};

	/**
	 * 热线电话
	 */
	private OnClickListener telListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(CALL_TEL);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press opens the exit dialog and consumes the event. Repeats from a
		// held key and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showDialog(APP_EXIT);
		} else {
			// 将事件交由系统处理
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	/**
	 * 对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds each id only once and then reuses that dialog, so these builders run
		// at most once per id for this activity.
		switch (id) {
		case APP_EXIT: {
			// 通知窗构建器
			AlertDialog ad = new AlertDialog.Builder(MainActivity.this)
					.setMessage("确认退出？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// Saves the current city and vehicle, merging them into
										// the existing file, before the process is killed.
										updateProperties(true);
									} catch (FileNotFoundException e) {
										MyLog.d("配置文件", "配置文件载入异常");
										e.printStackTrace();
									} catch (IOException e) {
										MyLog.d("配置文件", "配置文件读写异常");
										e.printStackTrace();
									}
									dialog.dismiss();
									
									// Killing the process ends the app outright instead of only
									// closing this screen.
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
									finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			return ad;
		}
		case CALL_TEL:{
			return new AlertDialog.Builder(MainActivity.this)
					.setMessage("拨打400 123 4567电话咨询？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// ACTION_CALL dials directly without showing the dialer.
										// Any failure, such as a missing permission or no handler,
										// shows an alert instead of crashing.
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:4001234567"));
										startActivity(intent);
									} catch (Exception e) {
										AlertUtil
												.getInstance(
														MainActivity.this,
														"电话功能异常", "确定")
												.show();
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		}
		// Id 3 comes from the traffic rules tile. Both buttons go to the same screen and differ
		// only in the offline flag they set.
		case 3:{
			return new AlertDialog.Builder(MainActivity.this)
					.setMessage("建议您选择在线模式，离线模式下不保证图片的完整性！请根据您的需要，选择模式")
					.setPositiveButton("在线",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AppSession.isOffLine = false;
									JumpToTrafficRules();
									dialog.dismiss();
								}
							})
					.setNegativeButton("离线",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AppSession.isOffLine = true;
									JumpToTrafficRules();
									dialog.dismiss();
								}
							}).create();
		}
		}
		// An unknown id returns null, so no dialog is shown.
		return null;
	}

	public void JumpToTrafficRules() {
		Intent intent;
		// t_id "191" opens TrafficRules3Activity and any other id opens TrafficRules5Activity. For
		// example, the default vehicle with t_id 191 opens TrafficRules3Activity with examTypeId
		// 191.
		if (AppSession.nowDrive.get("t_id").toString().equals("191")) {
			intent = new Intent(MainActivity.this, TrafficRules3Activity.class);
		} else {
			intent = new Intent(MainActivity.this, TrafficRules5Activity.class);
		}
		// The id must be numeric; a non-numeric t_id throws NumberFormatException here before
		// anything is started.
		int examTypeId = Integer.parseInt(AppSession.nowDrive.get("t_id")
				.toString());
		intent.putExtra("examTypeId", examTypeId);

		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
}
