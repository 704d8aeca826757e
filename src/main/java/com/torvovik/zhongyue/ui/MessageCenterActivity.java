/*
 * Lists the messages pushed to this device, one page at a time. init builds the ListView with a
 * "more" footer and an adapter over totalResultList. getData then creates the MessageBll and asks
 * for page 0 with AppSession.IMEI. Each request answers through handler with a status string in
 * msg.obj. On success, ListAddList moves the fetched page into totalResultList; on failure, an
 * alert appears and the page counter is rolled back. Tapping a row marks it read and opens
 * MessageDetailActivity with its id and title.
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

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.adapter.MessageCenterAdapter;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.MessageBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通知界面
 *
 */
public class MessageCenterActivity extends BaseActivity {

	private ImageView im_back, im_home, im_more;// 定义返回、首页和加载更多按钮
	private MessageBll messageBll;// 定义推送信息的工具类
	private MessageCenterAdapter messageAdapter; // 信息适配器
	/**
	 * Raised before each "more" request and lowered again when that request fails.
	 */
	private int currPage = 0;// 信息分页页数
	private View moreView; // 加载更多View
	private ListView lv_msg;
	private ProgressDialog progressDialog; // 进度条
	/**
	 * The same list object is given to the adapter, so new rows appear by appending to it and
	 * calling notifyDataSetChanged; replacing the list would detach it from the adapter.
	 */
	private List<Map<String, Object>> totalResultList = null; // 重新组装的信息列表中的信息资源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infocenter);
		// init must run first: getData shows the progress dialog that init creates. getData also
		// creates messageBll before any "more" tap can use it.
		init();
		getData();
	}

	/**
	 * 控件加载
	 */
	private void init() {
		progressDialog = getProgressDialog("正在下载信息列表，请稍等...");
		lv_msg = (ListView) findViewById(R.id.info_list);
		moreView = getMoreView();
		lv_msg.addFooterView(moreView);
		totalResultList = new ArrayList<Map<String, Object>>();
		messageAdapter = new MessageCenterAdapter(this, totalResultList);
		lv_msg.setAdapter(messageAdapter);
		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer sits just past the last row; with 10 rows it is at position 10, so
				// tapping it is ignored here.
				if (position >= totalResultList.size()) return;// 点击的是"更多"栏
				// Changes the shared row map itself, so the adapter refresh in onResume shows the
				// row as read after returning from the detail screen.
				totalResultList.get(position).put("isNew", "False");
				// 跳转到信息明细界面
				Intent intent = new Intent(MessageCenterActivity.this, MessageDetailActivity.class);
				// Each row must carry "m_id" and "m_title"; a missing one makes toString throw.
				intent.putExtra("m_id", totalResultList.get(position).get("m_id").toString());
				intent.putExtra("m_title", totalResultList.get(position).get("m_title").toString());
				startActivity(intent);
			}
		});
		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageCenterActivity.this.finish();
			}
		});
		im_home = (ImageView) findViewById(R.id.im_home);
		im_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageCenterActivity.this, MainActivity.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		});
		im_more = (ImageView) moreView.findViewById(R.id.im_more_buttom);
		im_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.show();
				// The counter is raised before the request; handler lowers it again if this page
				// fails.
				currPage++;
				messageBll.GetMessageByMobilesign(handler, AppSession.IMEI, currPage);
				messageAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		// Refreshes rows whose "isNew" flag was changed before leaving for the detail screen.
		messageAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * 当获取数据时，调用接口
	 */
	private void getData() {
		progressDialog.show();
		messageBll = new MessageBll();
		messageBll.GetMessageByMobilesign(handler, AppSession.IMEI, currPage);
	}

	/**
	 * 获取新的信息添加到原来的列表中 listview总的显示数据
	 */
	private void ListAddList() {
		// 当新的页的源数据不为null时，将其追加到总列表中并清空
		if (messageBll.mResultList != null) {
			// 遍历新的列表
			for (int i = 0; i < messageBll.mResultList.size(); i++) {
				// Appends in the server's order, after everything already shown.
				totalResultList.add(messageBll.mResultList.get(i));

			}
			// The page is cleared and dropped once merged, so a later success without new data
			// appends nothing twice.
			messageBll.mResultList.clear();
			messageBll.mResultList = null;
		}
	}

	/**
	 * listview底部加载更多显示的界面
	 */
	public View getMoreView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.more_list_item, null);
	}

	/**
	 * 消息处理器
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {

				// msg.obj holds a status string; only the exact success text counts as data having
				// arrived.
				if (msg.obj.toString().equals("成功")) {

					ListAddList();
					messageAdapter.notifyDataSetChanged();
				} else {
					// This reply means there are no more messages, so the footer is removed; the
					// count check keeps a second such reply from removing it again.
					if (msg.obj.toString().equals("您没有未读的消息！") && lv_msg.getFooterViewsCount() > 0) {
						lv_msg.removeFooterView(moreView);
					}
					AlertUtil.getInstance(MessageCenterActivity.this, msg.obj.toString(), "确定").show();
					// For example, page 1 fails, currPage drops back to 0, and the next "more" tap
					// asks for page 1 again. Page 0 itself is never lowered below 0.
					if (currPage > 0) {
						currPage--;// 这一页没取到，下次"更多"重取
					}
				}
				// The dialog is dismissed on both the success and failure paths.
				progressDialog.dismiss();
			} catch (Exception e) {
				MyLog.e("MessageCenterActivity", "60行异常");
			}

		}

	};

}
