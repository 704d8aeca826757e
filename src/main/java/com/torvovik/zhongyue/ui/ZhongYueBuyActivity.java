/*
 * Shows a paged list of group-buy deals for the city and car type held in AppSession, with sort
 * toggles for price and time and a "more" footer that loads further pages. init sends the first
 * request through BuyBll with the handler. When a reply arrives, the handler appends
 * BuyBll.mResultList to buyInforList through ListAddList and refreshes the adapter. A sort click
 * empties the list, stores the new orderType and orderAscOrDesc, resets currPage to 0 and requests
 * again. The footer raises currPage and reuses the stored order. Tapping a row opens the detail
 * screen with that row's t_id.
 */
package com.torvovik.zhongyue.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.adapter.BuyAdapter;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.BuyBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZhongYueBuyActivity extends BaseActivity implements android.view.View.OnClickListener {

	public ImageView im_priceOrder, im_timeOrder;// 排序
	public ImageView im_home;
	/**
	 * Each flag records the direction its sort icon last showed; a click flips it, and up is sent
	 * as orderAscOrDesc 0 while down is sent as 1. Time starts down and price starts up, so the
	 * first time click sorts up and the first price click sorts down.
	 */
	public boolean isTimeUp = false;// true：上翻 false：下翻
	public boolean isPriceUp = true;
	public ListView lv_buy;
	public ProgressDialog progressDialog;
	public int cityId, carTypeId;
	public BuyBll buyBll;
	public Map<String, Object> mResultMap;
	public List<Map<String, Object>> buyInforList;
	public BuyAdapter buyAdapter;
	public View moreView;
	public ImageView im_more;// 加载更多
	/**
	 * Zero-based page of the latest request: sort clicks reset it to 0, the footer raises it
	 * before asking, and a failed reply lowers it again.
	 */
	public int currPage = 0;
	/**
	 * The time icon stores orderType 2 and the price icon stores 1; the starting 0,0 is the order
	 * used by the first request in init.
	 */
	public int orderType = 0, orderAscOrDesc = 0;// 当前排序，翻页时沿用

	// 逻辑处理
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 5,服务器返回的消息处理
			try {
				// Any exception here, a null msg.obj included, is caught below and only logged,
				// and the dismiss call is then skipped.
				if (msg.obj.equals("成功")) {
					// 换了排序后又有结果时，把"无结果"时移除的"更多"栏加回来
					if (lv_buy.getFooterViewsCount() == 0) {
						lv_buy.addFooterView(moreView);
					}
					// Results are appended, not replaced, so a footer page lands below earlier
					// pages; sort clicks clear the list before asking for page 0.
					ListAddList();
					buyAdapter.notifyDataSetChanged();
				} else {
					String showWord = msg.obj.toString();
					// Example: "more" moves currPage from 2 to 3, and that request fails, so
					// currPage drops back to 2 and the next "more" asks for page 3 again. Page 0
					// never goes negative.
					if (currPage > 0) {
						currPage--;// 这一页没取到，下次"更多"重取
					}
					if (showWord.equals("未查到符合条件的结果，请重新输入。")) {
						// With no results the footer is removed so "more" cannot ask for further
						// pages. The success branch adds it back once a later request returns
						// data.
						if (lv_buy.getFooterViewsCount() > 0) {
							lv_buy.removeFooterView(moreView);
						}
						AlertUtil.getInstance(ZhongYueBuyActivity.this,
								showWord, "确定").show();
					} else {
						AlertUtil.getInstance(ZhongYueBuyActivity.this,
								msg.obj.toString(), "确定").show();
					}

				}
				progressDialog.dismiss();
				super.handleMessage(msg);
			} catch (Exception e) {
				MyLog.e("ZhongYueBuyActivity", "70行异常");
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		init();
	}

	public void init() {
		myToast = Toast.makeText(ZhongYueBuyActivity.this, "", Toast.LENGTH_SHORT);
		progressDialog = getProgressDialog("正在加载团购信息数据，请稍等...");

		moreView = getMoreView();
		// Both ids must be integer strings in the session maps; otherwise parseInt throws here and
		// init stops.
		cityId = Integer.parseInt(AppSession.nowCity.get("c_id").toString());
		carTypeId = Integer.parseInt(AppSession.nowDrive.get("t_id").toString());
		progressDialog.show();
		// 调用服务器数据
		buyBll = new BuyBll();
		// The request goes out before lv_buy and the adapter exist. This works because the handler
		// only processes the reply after init has returned.
		buyBll.GetTuanByCondition(handler, cityId, carTypeId, 0, 0, currPage);

		im_more = (ImageView) moreView.findViewById(R.id.im_more_buttom);
		im_more.setOnClickListener(this);

		im_home = (ImageView) findViewById(R.id.im_home);
		im_home.setOnClickListener(this);

		im_priceOrder = (ImageView) findViewById(R.id.im_price);
		im_priceOrder.setOnClickListener(this);

		im_timeOrder = (ImageView) findViewById(R.id.im_time);
		im_timeOrder.setOnClickListener(this);

		lv_buy = (ListView) findViewById(R.id.lv_buyInfo);
		buyInforList = new ArrayList<Map<String, Object>>();

		// The footer is added before setAdapter, which older Android releases require.
		lv_buy.addFooterView(moreView);
		buyAdapter = new BuyAdapter(ZhongYueBuyActivity.this, buyInforList);
		lv_buy.setAdapter(buyAdapter);
		lv_buy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				try {
					Intent intent = new Intent(ZhongYueBuyActivity.this,
							ZhongyueBuyDetailActivity.class);

					// The list has no header, so position indexes buyInforList directly. A
					// position past the data, such as the footer's, makes get throw, and that is
					// only logged.
					int tuanId = Integer.parseInt(buyInforList.get(position)
							.get("t_id").toString());
					intent.putExtra("tuanId", tuanId);
					startActivity(intent);
				} catch (Exception e) {
					MyLog.e("ZhongYueBuyActivity", "127出错");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == im_home) {
			Intent intent = new Intent(ZhongYueBuyActivity.this,
					MainActivity.class);
			// Together these flags bring an existing MainActivity back to the front and finish the
			// activities stacked above it, instead of opening a second home screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else if (v == im_timeOrder) {
			// 时间排序
			if (isTimeUp) {
				buyInforList.clear();
				buyAdapter.notifyDataSetChanged();
				isTimeUp = false;
				im_timeOrder.setImageResource(R.drawable.time_on_down);

				if (isPriceUp) {
					im_priceOrder.setImageResource(R.drawable.price_off_up);
				} else {
					im_priceOrder.setImageResource(R.drawable.price_off_down);
				}
				currPage = 0;
				// The assignments inside the call store the order, so later "more" requests keep
				// it. The price icon switches to its "off" image but keeps its own direction.
				buyBll.GetTuanByCondition(handler, cityId, carTypeId, orderType = 2, orderAscOrDesc = 1,
						currPage);
				progressDialog.show();// 加载
			} else {
				buyInforList.clear();
				buyAdapter.notifyDataSetChanged();
				isTimeUp = true;
				im_timeOrder.setImageResource(R.drawable.time_on_up);
				if (isPriceUp) {
					im_priceOrder.setImageResource(R.drawable.price_off_up);
				} else {
					im_priceOrder.setImageResource(R.drawable.price_off_down);
				}
				currPage = 0;
				buyBll.GetTuanByCondition(handler, cityId, carTypeId, orderType = 2, orderAscOrDesc = 0,
						currPage);
				progressDialog.show();// 加载
			}

		} else if (v == im_priceOrder) {
			// 异步加载
			// 判断是上翻还是下翻
			if (isPriceUp) {
				buyInforList.clear();
				buyAdapter.notifyDataSetChanged();
				isPriceUp = false;
				im_priceOrder.setImageResource(R.drawable.price_on_down);

				if (isTimeUp) {
					im_timeOrder.setImageResource(R.drawable.time_off_up);
				} else {
					im_timeOrder.setImageResource(R.drawable.time_off_down);
				}
				currPage = 0;
				// Mirrors the time branch with orderType 1; the time icon turns off and keeps its
				// direction.
				buyBll.GetTuanByCondition(handler, cityId, carTypeId, orderType = 1, orderAscOrDesc = 1,
						currPage);
				progressDialog.show();// 加载
			} else {
				buyInforList.clear();
				buyAdapter.notifyDataSetChanged();
				isPriceUp = true;
				im_priceOrder.setImageResource(R.drawable.price_on_up);
				if (isTimeUp) {
					im_timeOrder.setImageResource(R.drawable.time_off_up);
				} else {
					im_timeOrder.setImageResource(R.drawable.time_off_down);
				}
				currPage = 0;
				buyBll.GetTuanByCondition(handler, cityId, carTypeId, orderType = 1, orderAscOrDesc = 0,
						currPage);
				progressDialog.show();// 加载
			}

		} else if (v == im_more) {// 更多
			progressDialog.show();
			// The page number is raised before the request is sent; the handler lowers it again if
			// the reply is not a success.
			currPage++;
			buyBll.GetTuanByCondition(handler, cityId, carTypeId, orderType, orderAscOrDesc,
					currPage);
			buyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies the latest reply's rows into the adapter's backing list.
	 */
	public void ListAddList() {
		if (buyBll.mResultList != null) {
			// 循环将团购数据赋值到集合中
			for (int i = 0; i < buyBll.mResultList.size(); i++) {
				// 添加每行数据到集合
				buyInforList.add(buyBll.mResultList.get(i));
			}
			// 清空数据
			buyBll.mResultList.clear();
			// After this the field is null, so a second call finds nothing and adds no rows twice.
			buyBll.mResultList = null;
		}
	}

	public View getMoreView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the ListView supplies the layout params when the view is added
		// as a footer.
		View v = inflater.inflate(R.layout.more_list_item, null);
		return v;
	}
}
