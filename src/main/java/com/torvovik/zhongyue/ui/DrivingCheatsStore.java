/*
 * Lists the article titles of one driving-tips category page by page and opens an article on tap.
 * onCreate reads "cheatsTypeId", sets the heading, adds a "more" footer, binds a SimpleAdapter to
 * itemList and calls getData for page 0. getData asks CheatBll.GetCheatsByTypeId for the current
 * page of the city and t_id held in AppSession. myHandler then reads the status string in msg.obj
 * and either appends cheatbll.itemList and advances currPage, or resets or stops paging. The
 * footer button calls getData again while hasMoreData is true.
 */
package com.torvovik.zhongyue.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.CheatBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrivingCheatsStore extends BaseActivity
{
	private ImageView back_bt;
	private ImageView back_main_bt;
	
	private ListView cheat_list; // 攻略列表
	private ProgressDialog progressDialog;
	/**
	 * Holds 1 to 5, as sent by DrivingCheatsActivity. initTitle indexes titlename with it minus
	 * one, so 1 gives "学车流程" and 0 would throw.
	 */
	private int cheatsTypeId = 0; // 攻略类型
	private TextView tv_title;
	private String[] titlename = {"学车流程" ,"科目一切记集锦" ,"科目二通关攻略" ,"科目三无所畏惧" ,"新手上路须知"};
	/**
	 * Zero-based page number sent with each request.
	 */
	private int currPage = 0;
	private List<Map<String, Object>> itemList = null;	//集合列表
	private SimpleAdapter adapter;	//适配器
	private ImageView im_more;//加载更多
	public View moreView;//执行更多的view
	private int count = 0;
	private CheatBll cheatbll = null;
	/**
	 * Set to false only on the "已是最后一项" reply and never set back, so from then on the footer only
	 * shows a toast.
	 */
	private boolean hasMoreData = true;//是否有更多数据
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				progressDialog.dismiss();
				super.handleMessage(msg);
				// The status string is trimmed before each comparison, so surrounding spaces do
				// not change the branch.
				if (msg.obj.toString().trim().equals("成功"))
				{
					for (Map<String, Object> m:cheatbll.itemList)
					{
						// Rows are appended, not replaced: 10 shown plus a page of 10 gives 20.
						// The adapter shares itemList, so notifyDataSetChanged shows them.
						itemList.add(m);
					}
					adapter.notifyDataSetChanged();
					// Only a successful page advances currPage.
					currPage = currPage+1;//页数+1
				}
				else if(msg.obj.toString().trim().equals("未查到符合条件的结果，请重新输入。"))
				{
					itemList.clear();
					adapter.notifyDataSetChanged();
					currPage = 0;
					// With no results the footer is removed, so no further page can be requested
					// from this screen.
					cheat_list.removeFooterView(moreView);
					AlertUtil.getInstance(DrivingCheatsStore.this, msg.obj.toString(), "确定").show();
				}
				else if(msg.obj.toString().trim().equals("已是最后一项"))
				{
					// The rows already shown and currPage stay as they are.
					hasMoreData=false;
					AlertUtil.getInstance(DrivingCheatsStore.this, msg.obj.toString(), "确定").show();
				}else
				{
					// The list is emptied, so paging starts again from the first page.
					itemList.clear();
					adapter.notifyDataSetChanged();
					currPage = 0;
					AlertUtil.getInstance(DrivingCheatsStore.this, msg.obj.toString(), "确定").show();
				}
			}
			catch (Exception e)
			{
				MyLog.e("DrivingCheatsStore", "161行异常");
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cheat_store);
		
		// A missing extra makes getExtras() null and this line throw, so callers must always pass
		// the int.
		cheatsTypeId = this.getIntent().getExtras().getInt("cheatsTypeId");
		tv_title = (TextView)findViewById(R.id.tv_title);
		initTitle();
		cheatbll = new CheatBll();
		back_bt = (ImageView) findViewById(R.id.back_bt);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		back_main_bt = (ImageView) findViewById(R.id.back_main_bt);
		back_main_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(DrivingCheatsStore.this, MainActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		});
		
		moreView = getMoreView();
		im_more = (ImageView)moreView.findViewById(R.id.im_more_buttom);
		im_more.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				if (hasMoreData==true)
				{ 
					getData(); // 获取更多
				}else
				{
					myToast.cancel();
					myToast.setText("没有新的数据");
					myToast.show();
				}
				
				
			}
		});
		// Assigned after the footer listener is attached but before any click can run, so the
		// listener finds it set.
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		cheat_list = (ListView) findViewById(R.id.cheat_list);
		// The footer is added before setAdapter, which ListView requires on older Android
		// releases.
		cheat_list.addFooterView(moreView);
		itemList = new ArrayList<Map<String,Object>>();
		LoadSimpleAdapter();
		cheat_list.setOnItemClickListener(selectOnItemClickListener);
		getData();
	}
	
	
	private void initTitle()
	{
		tv_title.setText(titlename[cheatsTypeId-1]);
	}


	private void getData()
	{
		// Each call replaces the stored dialog, and myHandler dismisses whichever was stored last.
		progressDialog = getProgressDialog("正在连接....");
		// AppSession.nowCity and nowDrive must already hold "c_id" and "t_id". A missing entry
		// throws here, outside any catch.
		cheatbll.GetCheatsByTypeId(myHandler, AppSession.nowCity.get("c_id").toString(),AppSession.nowDrive.get("t_id").toString(), cheatsTypeId, currPage);
		progressDialog.show();
	}

	/**
	 * 构造SimpleAdapter对象并绑定到列表
	 */
	private void LoadSimpleAdapter()
	{
		// Each row shows only the "n_title" value in R.id.name. The adapter keeps itemList itself,
		// so that list must be changed in place rather than reassigned.
		adapter = new SimpleAdapter
		(
			this,
			itemList,
			R.layout.list_items_cheat,
			new String[]{"n_title"},
			new int[]{R.id.name}
		);
		cheat_list.setAdapter(adapter);
		// Called once from onCreate while itemList is still empty, so the selection is 0 and count
		// becomes 0.
		cheat_list.setSelection(count);
		count = itemList.size();//重置count
	}

	// 攻略列表监听器
	private AdapterView.OnItemClickListener selectOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				Intent it = new Intent(DrivingCheatsStore.this,DrivingCheatDetail.class);
				// Row positions match itemList indexes because the list has no header. A position
				// outside itemList makes get throw, and the catch logs it.
				it.putExtra("n_id", itemList.get(position).get("n_id").toString());
				it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(it);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} catch (Exception e) {
				MyLog.e("DrivingCheatsStore", "193行异常");
			}
		}
	};
	

	/**
	 * listview底部的更多
	 */
	public View getMoreView()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent. The caller attaches the view, here as the list footer.
		View view = inflater.inflate(R.layout.more_list_item, null);
		return view;
	}

}
