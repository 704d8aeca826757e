/*
 * Builds a city picker and records the chosen city in AppSession.nowCity. getData fills one shared
 * itemList of row maps, each tagged "type" as "title" or "city" with an icon for its place in a
 * group, and CityAdapter displays that list. On first launch, a permission dialog can start a
 * location lookup on a background thread. Its result comes back through myHandler, which rebuilds
 * itemList with a guessed city at the top. Picking a city row, or pressing the top-right button
 * once a city is set, either moves on to ModelsSelectActivity (first launch) or closes this
 * screen.
 */
package com.torvovik.zhongyue.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.adapter.CityAdapter;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.gps.BaiDuLocation;
import com.torvovik.zhongyue.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择城市页面
 */
public class AreaSelectionActivity extends BaseActivity {

	private ListView areaListView = null;
	private ListAdapter adapter = null;
	/**
	 * getData clears and refills this same instance, so the adapter built in onCreate is refreshed
	 * with notifyDataSetChanged rather than replaced.
	 */
	private List<Map<String, Object>> itemList;
	private ProgressDialog progressDialog;
	private ImageView cancel_bt;
	/**
	 * When true, the location prompt is offered, the back key is blocked and selections go on to
	 * ModelsSelectActivity instead of finishing.
	 */
	private boolean firstLaunch = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_areaselect);

		// 获取传入参数
		firstLaunch = this.getIntent().getExtras().getBoolean("firstLaunch");
		// 获取View
		areaListView = (ListView) findViewById(R.id.area_list);
		cancel_bt = (ImageView) findViewById(R.id.cancel_bt);
		cancel_bt.setOnClickListener(cancelOnClickListener);
		// The list must exist before getData, and getData runs before the adapter is built, so the
		// first display already holds the hot and alphabetical rows.
		itemList = new ArrayList<Map<String, Object>>();
		// 初始化Toast
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// 获取数据
		getData();
		// 绑定源数据 V M 控制器
		adapter = new CityAdapter(this, itemList);
		areaListView.setAdapter(adapter);
		// 绑定参数事件
		areaListView.setOnItemClickListener(selectOnItemClickListener);
		// 如果第一次进入，则弹出对话框
		if (firstLaunch) {
			showDialog(1);
		}

	}

	/**
	 * 获取自己在的城市
	 */
	private Map<String, Object> getMyCity() {
		// 得到城市信息
		if (AppSession.myMKAddrInfo != null
				&& AppSession.myMKAddrInfo.addressComponents.city != null
				&& AppSession.myMKAddrInfo.addressComponents.city.length() > 0) {
			// Tries the located city name, then shorter prefixes, dropping one trailing character
			// per round until fewer than two remain; for "北京市" it queries "北京市", then "北京", then
			// gives up. The first match is retagged as a city row with the my-location icon, and
			// null means no prefix matched.
			String cityTile = AppSession.myMKAddrInfo.addressComponents.city;
			// 逐次去掉末尾一个字查询，直到剩两个字
			while (cityTile.length() >= 2) {
				// 数据库查询
				List<Map<String, Object>> tempList = dbHelper
						.selectCityRecords(cityTile);
				if (tempList != null && tempList.size() > 0) {
					tempList.get(0).put("type", "city");
					tempList.get(0).put("im", R.drawable.area_list_item_mylocation);
					return tempList.get(0);
				}
				cityTile = cityTile.substring(0, cityTile.length() - 1);
			}
		}
		return null;
	}
	/**
	 * Set only when the user accepts the location prompt; getData resets it, so the guessed-city
	 * rows are added once per accepted prompt.
	 */
	private boolean getLocation = false;
	/**
	 * 获取数据
	 */
	private List<Map<String, Object>> getData() {
		itemList.clear();
		// On the first call from onCreate getLocation is still false, so this block only runs
		// after myHandler reports a successful lookup.
		if (firstLaunch && getLocation) {
			// 首先默认获取自己所在的位置
			getLocation = false;
			Map<String, Object> statrmap = getMyCity();
			if (statrmap != null) {
				itemList.add(statrmap);
				// Preselecting the guess lets the top-right button proceed at once, which is why
				// its image switches to the OK version below.
				AppSession.nowCity = statrmap;
				// 标题
				statrmap = new HashMap<String, Object>();
				statrmap.put("c_startletter", String.valueOf('w').toUpperCase());
				statrmap.put("type", "title");
				statrmap.put("c_title", "我猜您在");
				statrmap.put("im", R.drawable.area_list_item_title);
				itemList.add(0, statrmap);
				
				cancel_bt.setImageResource(R.drawable.ok_title_bt);
			} else {
				AlertUtil.getInstance(this, "没有找到对应的城市信息", "确定").show();
			}
		}
		// 标题
		Map<String, Object> statrmap = new HashMap<String, Object>();
		// Fixed hot-city block: a header plus six cities whose c_id values are strings, parsed
		// later by the exercise screens.
		statrmap.put("c_startletter", String.valueOf('r').toUpperCase());
		statrmap.put("type", "title");
		statrmap.put("c_title", "热门城市");
		statrmap.put("im", R.drawable.area_list_item_title);
		itemList.add(statrmap);

		// 子条目 热门城市
		statrmap = new HashMap<String, Object>();
		statrmap.put("c_id", "2");
		statrmap.put("type", "city");
		statrmap.put("c_startletter", String.valueOf('b').toUpperCase());
		statrmap.put("c_title", "北京");
		statrmap.put("im", R.drawable.area_list_item_top);
		itemList.add(statrmap);

		statrmap = new HashMap<String, Object>();
		statrmap.put("c_id", "4");
		statrmap.put("type", "city");
		statrmap.put("c_startletter", String.valueOf('s').toUpperCase());
		statrmap.put("c_title", "上海");
		statrmap.put("im", R.drawable.area_list_item_midle);
		itemList.add(statrmap);

		statrmap = new HashMap<String, Object>();
		statrmap.put("c_id", "5");
		statrmap.put("type", "city");
		statrmap.put("c_startletter", String.valueOf('c').toUpperCase());
		statrmap.put("c_title", "重庆");
		statrmap.put("im", R.drawable.area_list_item_midle);
		itemList.add(statrmap);

		statrmap = new HashMap<String, Object>();
		statrmap.put("c_id", "7");
		statrmap.put("type", "city");
		statrmap.put("c_startletter", String.valueOf('h').toUpperCase());
		statrmap.put("c_title", "杭州");
		statrmap.put("im", R.drawable.area_list_item_midle);
		itemList.add(statrmap);

		statrmap = new HashMap<String, Object>();
		statrmap.put("c_id", "47");
		statrmap.put("type", "city");
		statrmap.put("c_startletter", String.valueOf('g').toUpperCase());
		statrmap.put("c_title", "广州");
		statrmap.put("im", R.drawable.area_list_item_midle);
		itemList.add(statrmap);

		statrmap = new HashMap<String, Object>();
		statrmap.put("c_id", "92");
		statrmap.put("type", "city");
		statrmap.put("c_startletter", String.valueOf('s').toUpperCase());
		statrmap.put("c_title", "深圳");
		statrmap.put("im", R.drawable.area_list_item_buttom);
		itemList.add(statrmap);

		// 遍历26个字母 得到所有数据
		char cNo = 'a';
		// One query per letter 'a' to 'z', and letters with no cities get no header. Within a
		// group, the first row gets the top icon, the last gets the bottom icon and the rest get
		// the middle icon, so three cities read top, midle, buttom. A lone city gets only the top
		// icon.
		for (int i = 0; i < 26; i++) {
			// 数据库查询
			List<Map<String, Object>> tempList = dbHelper.selectCityRecords(cNo);
			if (tempList != null && tempList.size() > 0) {
				// 标题
				statrmap = new HashMap<String, Object>();
				statrmap.put("c_title", String.valueOf(cNo).toUpperCase());
				statrmap.put("type", "title");
				statrmap.put("c_startletter", cNo);
				statrmap.put("im", R.drawable.area_list_item_title);
				itemList.add(statrmap);
				
				if (tempList.size() > 1) {
					// 首发图片
					tempList.get(0).put("type", "city");
					tempList.get(0).put("im", R.drawable.area_list_item_top);
					itemList.add(tempList.get(0));
					// 末位图片
					tempList.get(tempList.size() - 1).put("type", "city");
					tempList.get(tempList.size() - 1).put("im", R.drawable.area_list_item_buttom);
					// 中间的
					for (int j = 1; j < tempList.size() - 1; j++) {
						tempList.get(j).put("type", "city");
						tempList.get(j).put("im", R.drawable.area_list_item_midle);
						itemList.add(tempList.get(j));
					}
					// The last record is tagged before the middle loop but appended only here, so
					// it stays at the end of its group.
					itemList.add(tempList.get(tempList.size() - 1));
				} else {
					// 只有一个城市
					tempList.get(0).put("type", "city");
					tempList.get(0).put("im", R.drawable.area_list_item_top);
					itemList.add(tempList.get(0));
				}
				
			}
			cNo++;
		}
		return itemList;
	}

	// 取消按钮事件
	private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// nowCity lives in AppSession, so a city picked earlier or the located guess is enough
			// to continue.
			if (AppSession.nowCity != null) {
				// 跳转页面
				JumpToActivity();
			} else {
				AlertUtil.getInstance(AreaSelectionActivity.this, "请先选择城市", "确定").show();
			}
		}
	};

	// 选择某一个地方的时候事件
	private AdapterView.OnItemClickListener selectOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Header rows are ignored; every row built here carries a "type" entry, so this lookup
			// finds one.
			if (itemList.get(position).get("type").equals("city")) {
				AppSession.nowCity = itemList.get(position);
				// 跳转页面
				JumpToActivity();
			}
		}
	};

	/**
	 * 根据情况跳转页面
	 */
	private void JumpToActivity() {
		// On first launch this screen stays in the back stack under ModelsSelectActivity.
		// Otherwise, finishing returns to whichever screen opened the picker.
		if (firstLaunch) { // 如果是第一次进入应用，则进入选择进入模块
			Intent jumpIntent = new Intent(AreaSelectionActivity.this,
					ModelsSelectActivity.class);
			jumpIntent.putExtra("firstLaunch", true);
			startActivity(jumpIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else {
			finish();
		}
	}

	// 如果第一次打开 禁用回退按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// During first launch, only the initial back press is swallowed, so the user cannot leave
		// without a city; repeats and other keys get default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0
				&& firstLaunch) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 获取传入参数
		firstLaunch = intent.getExtras().getBoolean("firstLaunch");
		// A redelivered intent marked firstLaunch ends the setup flow. CLEAR_TOP with SINGLE_TOP
		// reuses an existing MainActivity and drops the activities above it, and this picker then
		// finishes.
		if (firstLaunch) {
			// 进入主页面
			Intent jumpIntent = new Intent(AreaSelectionActivity.this,
					MainActivity.class);
			jumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(jumpIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		}
	}

	// 是否打开定位的对话框
	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this)
				.setMessage("是否允许众阅使用您的地理位置信息？")
				.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining leaves only the hot and alphabetical rows, and the top-right
						// button will not continue until a city is tapped.
						dialog.dismiss();
					}
				})
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getLocation must be true before the handler's getData call, and
						// progressDialog is assigned before the thread starts because myHandler
						// dismisses it.
						dialog.dismiss();
						progressDialog = getProgressDialog("正在定位......");
						getLocation = true;
						myLocation = new BaiDuLocation(AreaSelectionActivity.this,
								myHandler);
						// The lookup runs off the UI thread, and its outcome is posted to
						// myHandler, which was created with the activity on the UI thread.
						new Thread() {
							public void run() {
								myLocation.getMyLoction();
								super.run();
							}
						}.start();
						progressDialog.show();
					}
				}).create();
	};

	private BaiDuLocation myLocation;

	/**
	 * 定位返回事件
	 */
	private Handler myHandler = new Handler() {
		// msg.what is stored as AppSession.LocationState, and 0 counts as success: the list is
		// rebuilt with the guess and the adapter notified. Any other value shows a failure alert.
		public void handleMessage(Message msg) {
			try {
				if (myLocation != null) {
					// 销毁监听
					myLocation.destroy();
				}
				AppSession.LocationState = msg.what;
				// 关闭对话框
				progressDialog.dismiss();
				if (AppSession.LocationState == 0) {
					try {
						// 刷新界面
						getData();
						((BaseAdapter) adapter).notifyDataSetChanged();
					} catch (Exception ex) {
						MyLog.e("定位返回", "刷新界面异常");
					}
				} else {
					try {
						AlertUtil.getInstance(AreaSelectionActivity.this,
								"定位失败", "确定").show();
					} catch (Exception ex) {
						MyLog.e("定位返回", "定位失败提示异常");
					}
				}
			} catch (Exception ex) {
				MyLog.e("AreaSelectionActivity", "97行异常");
			}
		}
	};

}
