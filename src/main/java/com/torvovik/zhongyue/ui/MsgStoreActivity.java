/*
 * Shows a school's past messages page by page and lets the user open MsgActivity to leave a new
 * one. onCreate reads the school id and name from the intent, adds a footer with a load-more
 * button to the list, binds itemList through MsgAdapter and requests page 0. Each request goes
 * through the shared schoolBll. myHandler then reads the fetched rows from that same instance's
 * msgList, appends them and advances currPage. hasMoreData and the footer view together decide
 * whether the load-more button fetches again or only shows a toast.
 */
package com.torvovik.zhongyue.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.adapter.MsgAdapter;
import com.torvovik.zhongyue.bll.SchoolBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 	历史留言界面
 * 
 */
public class MsgStoreActivity extends BaseActivity {

	private ListView msg_list;// 留言列表
	private ImageView back_bt, sendmsg_bt;// 返回按钮和发起留言按钮
	private ProgressDialog progressDialog;// 网络请求提示动画
	private ListAdapter adapter = null;// 留言列表
	public List<Map<String, Object>> itemList = null;// 列表数据
	private String schoolId, schoolName;// 当前驾校的id和驾校名称
	/**
	 * Kept as a field because the handler reads msgList from the same instance that made the
	 * request.
	 */
	private SchoolBll schoolBll;
	private ImageView im_more;// 显示更多按钮
	public View moreView;// 显示更多布局文件加载
	private boolean hasMoreData = true;// 是否还有更多数据
	/**
	 * Zero-based page index sent with each request. It advances only after a successful page, so a
	 * failed load retries the same page.
	 */
	private int currPage = 0;// 当前的页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgstore);
		schoolId = getIntent().getExtras().get("school_id").toString();
		schoolName = getIntent().getExtras().get("school_name").toString();
		back_bt = (ImageView) findViewById(R.id.back_bt);
		back_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MsgStoreActivity.this.finish();
			}
		});
		sendmsg_bt = (ImageView) findViewById(R.id.sendmsg_bt);
		sendmsg_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MsgStoreActivity.this,
						MsgActivity.class);
				intent.putExtra("school_id", schoolId);
				intent.putExtra("school_name", schoolName);
				// With this flag, an existing MsgActivity in the task is brought to the front
				// instead of a second one being created.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				MsgStoreActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		moreView = getMoreView();
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		im_more = (ImageView) moreView.findViewById(R.id.im_more_buttom);
		im_more.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Once the server has sent the last-page text, clicks only show the no-new-data
				// toast.
				if (hasMoreData) {
					upMsgData();
				} else {
					myToast.cancel();
					myToast.setText("没有新的数据");
					myToast.show();
				}
			}
		});
		msg_list = (ListView) findViewById(R.id.msg_list);
		// The footer is added before setAdapter, which older ListView versions require.
		msg_list.addFooterView(moreView);
		itemList = new ArrayList<Map<String, Object>>();
		schoolBll = new SchoolBll();
		adapter = new MsgAdapter(MsgStoreActivity.this, itemList);
		msg_list.setAdapter(adapter);
		upMsgData();
	}

	private void upMsgData() {
		progressDialog = getProgressDialog("正在连接....");
		schoolBll.GetMessageByDrivingId(myHandler, schoolId, currPage);
		progressDialog.show();
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				progressDialog.dismiss();
				if (msg.obj.toString().trim().equals("成功")) {
					if (msg_list.getFooterViewsCount() == 0) {
						msg_list.removeFooterView(moreView);
					}
					// Rows are appended rather than replacing itemList, so each page extends what
					// is already shown.
					for (Map<String, Object> map : schoolBll.msgList) {
						itemList.add(map);
					}
					((BaseAdapter) adapter).notifyDataSetChanged();
					currPage++;
				} else {
					if (msg.obj.toString().trim()
							.equals("未查到符合条件的结果，请重新输入。")) {
						// A no-results reply empties the list and drops the footer, leaving
						// nothing to page through.
						itemList.clear();
						if (msg_list.getFooterViewsCount() > 0) {
							msg_list.removeFooterView(moreView);
						}
						((BaseAdapter) adapter).notifyDataSetChanged();
					} else if (msg.obj.toString().trim().equals("已是最后一项")) {
						hasMoreData = false;
					} else {

						// For any other error the footer is removed only when nothing has loaded
						// yet, so a list that already has rows keeps its load-more button.
						if (itemList == null || itemList.size() == 0) {
							msg_list.removeFooterView(moreView);
						}
					}
					AlertUtil.getInstance(MsgStoreActivity.this,
							msg.obj.toString(), "确定").show();
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				MyLog.e("MsgStoreActivity", "143行异常");
			}
		}
	};

	public View getMoreView() {
		return ((LayoutInflater) MsgStoreActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.more_list_item, null);
	}
}
