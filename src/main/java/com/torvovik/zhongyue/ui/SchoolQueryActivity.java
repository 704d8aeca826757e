/*
 * Shows a paged list of schools for the city in AppSession.nowCity and the t_id in
 * AppSession.nowDrive, with filters for search text, county and sort order. upSchoolData sends the
 * current filter, sort and page to SchoolBll.GetDrivingByCondtion, and the reply comes back to
 * myHandler as a status string in msg.obj. On success the handler appends schoolBll.itemList to
 * itemList and then adds a trailing "button" row, which the list uses to load more. Each search,
 * sort or county change sets currPage to 0, sets hasMoreData to true and clears the list before
 * asking for page 0. isSeach switches the screen into search mode through changView, and the back
 * button and back key leave that mode before they do anything else.
 */
package com.torvovik.zhongyue.ui;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.adapter.SchoolAdapter;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.SchoolBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolQueryActivity extends BaseActivity {
	private ImageView back_bt, title_shcool_query;
	private EditText search_ed;
	private TextView country_tv;
	private LinearLayout seach_ll;
	/**
	 * True while the search bar is showing; changView reads it to disable the other controls.
	 */
	private boolean isSeach = false;
	private ImageView search_bt, my_learn_money_im, price_sort_bt,
			renown_sort_bt;
	private SchoolBll schoolBll;
	// 1表示按价格 2表示按名气
	private int orderType = 1;
	/**
	 * Search text sent with every request; it is reset to empty when the server reports no
	 * matches, so later pages are not filtered.
	 */
	private String condition = "";
	private ProgressDialog progressDialog;
	// 0表示升序排列，1表示降序排列
	private int orderAscOrDesc = 0;
	/**
	 * Index of the next page to request; it only increases after a successful reply, so a failed
	 * page is requested again with the same index.
	 */
	private int currPage = 0;
	/**
	 * Set to false by the "last item" reply; the load-more row then shows a toast instead of
	 * sending a request.
	 */
	private boolean hasMoreData = true;
	/**
	 * Each sort button keeps its own direction, so switching between price and renown restores
	 * that button's last direction before toggling it.
	 */
	private int price_orderAscOrDesc = 0, renown_orderAscOrDesc = 0;
	public List<Map<String, Object>> itemList = null;
	private ListAdapter adapter = null;
	private ListView school_list;
	private String[] countries;
	private AlertDialog scoleDialog;// 显示区县
	/**
	 * Index into both countyList and countries; index 0 is the inserted all-counties entry with
	 * c_id "0".
	 */
	private int key = 0;
	private List<Map<String, Object>> countyList;
	/**
	 * 选择学校，最后一项用于加载更多
	 */
	private AdapterView.OnItemClickListener selectOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The last row is always the load-more sentinel that myHandler appends, so only
			// earlier positions open details.
			if (position < itemList.size() - 1) {
				try {
					Intent intent = null;
					intent = new Intent(SchoolQueryActivity.this,
							SchoolInfoActivity.class);
					intent.putExtra("schoolMap",
							(Serializable) itemList.get(position));
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				} catch (Exception e) {

				}
			} else {
				if (hasMoreData)
					upSchoolData();
				else {
					// Cancelling first makes repeated taps replace the toast rather than queue new
					// ones.
					myToast.cancel();
					myToast.setText("没有新的数据");
					myToast.show();
				}
			}
		}

	};
	/**
	 * 进入我的学费界面
	 */
	private View.OnClickListener mymoneyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SchoolQueryActivity.this,
					MyMoneyActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			SchoolQueryActivity.this.startActivity(intent);
			SchoolQueryActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	/**
	 * 进行搜索
	 */
	private View.OnClickListener searchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			condition = search_ed.getText().toString();
			if (condition != null && condition.length() == 0) {
				AlertUtil.getInstance(SchoolQueryActivity.this, "请填写搜索内容！",
						"确定").show();
			} else {
				// Leaving search mode before the reload re-enables the list and the sort controls.
				isSeach = false;
				changView();
				hasMoreData = true;
				currPage = 0;
				// Clearing and notifying before the request keeps old rows from staying on screen
				// while page 0 loads.
				itemList.clear();
				((BaseAdapter) adapter).notifyDataSetChanged();
				upSchoolData();
			}
		}
	};
	/**
	 * 按价格排列监听器
	 */
	private View.OnClickListener priceListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currPage = 0;
			orderType = 1;
			hasMoreData = true;
			if (itemList != null) {
				itemList.clear();
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
			// The renown icon switches to its unselected image but keeps the direction that button
			// last used.
			if (renown_orderAscOrDesc == 0)
				renown_sort_bt.setImageResource(R.drawable.renown_unchoosed_up);
			else
				renown_sort_bt
						.setImageResource(R.drawable.renown_unchoosed_down);

			// Toggles from the stored direction: the first click gives 1 (descending), the next
			// gives 0, and so on.
			if (price_orderAscOrDesc == 0) {
				orderAscOrDesc = 1;
				price_orderAscOrDesc = 1;
				price_sort_bt.setImageResource(R.drawable.price_choosed_down);
			} else {
				orderAscOrDesc = 0;
				price_orderAscOrDesc = 0;
				price_sort_bt.setImageResource(R.drawable.price_choosed_up);
			}
			upSchoolData();
		}
	};
	/**
	 * 更具名气排列监听器
	 */
	private View.OnClickListener renownListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currPage = 0;
			orderType = 2;
			hasMoreData = true;
			if (itemList != null) {
				itemList.clear();
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
			if (price_orderAscOrDesc == 0)
				price_sort_bt.setImageResource(R.drawable.price_unchoosed_up);
			else
				price_sort_bt.setImageResource(R.drawable.price_unchoosed_down);

			// Same toggle as price; after a price sort, the first renown click still starts from
			// renown's own stored value.
			if (renown_orderAscOrDesc == 0) {
				orderAscOrDesc = 1;
				renown_orderAscOrDesc = 1;
				renown_sort_bt.setImageResource(R.drawable.renown_choosed_down);
			} else {
				orderAscOrDesc = 0;
				renown_orderAscOrDesc = 0;
				renown_sort_bt.setImageResource(R.drawable.renown_choosed_up);
			}
			upSchoolData();

		}
	};
	/**
	 * 选择区县监听器
	 */
	private View.OnClickListener countryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is rebuilt on each click with key as the checked item, so the current
			// county is preselected.
			scoleDialog = new AlertDialog.Builder(SchoolQueryActivity.this)
					.setTitle("区县选择")
					.setSingleChoiceItems(countries, key, scoleListener)
					.create();
			scoleDialog.show();
		}
	};
	/**
	 * Receives the reply from SchoolBll on the UI thread; msg.obj carries a status string compared
	 * after trimming.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				progressDialog.dismiss();
				if (msg.obj.toString().trim().equals("成功")) {
					// After page 0 there is a sentinel row at the end; it is removed so new rows
					// follow the real data. Example: 10 rows plus sentinel gives size 11; the next
					// page of 10 gives 20 plus a new sentinel.
					if (currPage != 0) {
						if (itemList.size() > 0) {
							itemList.remove(itemList.size() - 1);
						}
					}
					for (Map<String, Object> map : schoolBll.itemList) {
						itemList.add(map);
					}
					// The adapter presumably draws this "mytype"="button" map as the load-more
					// row.
					Map<String, Object> buttonmap = new HashMap<String, Object>();
					buttonmap.put("mytype", "button");
					itemList.add(buttonmap);
					((BaseAdapter) adapter).notifyDataSetChanged();
					currPage++;
				} else {
					// For the no-results reply, the search text is dropped and the list emptied;
					// the other failure replies keep the current rows.
					if (msg.obj.toString().trim().equals("未查到符合条件的结果，请重新输入。"))
					{
						condition = "";		
						itemList.clear();
						((BaseAdapter) adapter).notifyDataSetChanged();
					}				
					else if (msg.obj.toString().trim().equals("已是最后一项"))
						hasMoreData = false;
					// Every reply that is not a success is shown to the user as it was received.
					AlertUtil.getInstance(SchoolQueryActivity.this,
							msg.obj.toString().trim(), "确定").show();
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				MyLog.e("SchoolQueryActivity", "350行异常");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schoolquery);
		schoolBll = new SchoolBll();
		back_bt = (ImageView) findViewById(R.id.back_bt);
		search_ed = (EditText) findViewById(R.id.search_ed);
		// One shared toast is reused by the load-more handler.
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		search_bt = (ImageView) findViewById(R.id.search_bt);
		search_bt.setOnClickListener(searchListener);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// In search mode, back only closes the search bar; otherwise it returns to
				// MainActivity and finishes.
				if (isSeach) {
					isSeach = false;
					changView();
				}
				else
				{
					Intent intent = new Intent(SchoolQueryActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
				} 
			}
		});
		title_shcool_query = (ImageView) findViewById(R.id.title_shcool_query);
		title_shcool_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSeach = true;
				search_ed.setText("");
				changView();
			}
		});
		my_learn_money_im = (ImageView) findViewById(R.id.my_learn_money_im);
		my_learn_money_im.setOnClickListener(mymoneyListener);
		seach_ll = (LinearLayout) findViewById(R.id.seach_ll);
		price_sort_bt = (ImageView) findViewById(R.id.price_sort_bt);
		price_sort_bt.setOnClickListener(priceListener);
		renown_sort_bt = (ImageView) findViewById(R.id.renown_sort_bt);
		renown_sort_bt.setOnClickListener(renownListener);
		country_tv = (TextView) findViewById(R.id.country_tv);
		country_tv.setOnClickListener(countryListener);// 区县选择
		// County rows come from the local database for the current city; a null result falls
		// through to a list holding only the all-counties entry.
		countyList = dbHelper.selectCountyRecords(AppSession.nowCity.get("c_id")
				.toString());
		// The all-counties entry is put at position 0 so countries and countyList stay parallel
		// and key 0 means no county filter.
		if (countyList != null) {
			Map<String, Object> countymap = new HashMap<String, Object>();
			countymap.put("c_id", "0");
			countymap.put("c_title", "全部区县");
			countyList.add(0, countymap);
			countries = new String[countyList.size()];
			int i = 0;
			for (Map<String, Object> map : countyList) {
				countries[i++] = map.get("c_title").toString();
			}
		} else {
			countyList = new ArrayList<Map<String, Object>>();
			Map<String, Object> countymap = new HashMap<String, Object>();
			countymap.put("c_id", "0");
			countymap.put("c_title", "全部区县");
			countyList.add(countymap);
			countries = new String[countyList.size()];
			countries[0] = "全部区县";
		}

		school_list = (ListView) findViewById(R.id.school_list);
		itemList = new ArrayList<Map<String, Object>>();
		// The request is sent before the adapter is attached; the rows are added to the same
		// itemList the adapter is given.
		upSchoolData();
		adapter = new SchoolAdapter(this, itemList);
		school_list.setAdapter(adapter);
		school_list.setOnItemClickListener(selectOnItemClickListener);
	}

	/**
	 * 改变搜索的控件状态
	 */
	private void changView() {
		// Search mode disables every control that would start a new request, so the search bar is
		// the only input.
		if (isSeach) {
			my_learn_money_im.setEnabled(false);
			price_sort_bt.setEnabled(false);
			renown_sort_bt.setEnabled(false);
			country_tv.setEnabled(false);
			school_list.setEnabled(false);
			title_shcool_query.setVisibility(View.INVISIBLE);
			seach_ll.setVisibility(View.VISIBLE);
		} else {
			my_learn_money_im.setEnabled(true);
			price_sort_bt.setEnabled(true);
			renown_sort_bt.setEnabled(true);
			country_tv.setEnabled(true);
			school_list.setEnabled(true);
			title_shcool_query.setVisibility(View.VISIBLE);
			seach_ll.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 请求学校的数据
	 */
	private void upSchoolData() {
		progressDialog = getProgressDialog("正在连接....");
		// countyList.get(key) turns the chosen dialog index into the county id sent to the server.
		schoolBll.GetDrivingByCondtion(myHandler, condition, AppSession.nowCity
				.get("c_id").toString(), AppSession.nowDrive.get("t_id")
				.toString(), countyList.get(key).get("c_id").toString(),
				orderType, orderAscOrDesc, currPage);
		progressDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeat; returning true consumes the key, so the
		// activity stays open while search closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(isSeach)
			{
				isSeach = false;
				changView();
				return true;
			}		
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 区域按钮监听器
	 */
	private DialogInterface.OnClickListener scoleListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			scoleDialog.dismiss();
			currPage = 0;
			hasMoreData = true;
			if (itemList != null) {
				itemList.clear();
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
			// key is updated before upSchoolData so the request uses the newly chosen county.
			key = which;
			country_tv.setText(countries[key]);
			upSchoolData();
		}
	};

}
