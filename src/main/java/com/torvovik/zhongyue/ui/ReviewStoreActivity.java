/*
 * Lists a driving school's reviews page by page and links to ReviewActivity for writing one.
 * upReviewData asks SchoolBll for page currPage. On the reply 成功, myHandler copies
 * schoolBll.reviewList into itemList, appends one entry with mytype set to button, and advances
 * currPage. Tapping the last row, which is that entry, loads the next page until the server
 * reports that the last item has been reached.
 */
package com.torvovik.zhongyue.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.adapter.ReviewAdapter;
import com.torvovik.zhongyue.bll.SchoolBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论的busiActivity类
 */
public class ReviewStoreActivity extends BaseActivity{

	private ImageView review_bt;//点评按钮
	private ImageView back_bt;//返回按钮
	private ListView review_list;//点评ListView
	private String schoolId;//学校ID
	private String schoolName;//驾校名
	private ListAdapter adapter = null;
	private SchoolBll schoolBll;//BLL层
	/**
	 * Shared with ReviewAdapter. The handler changes it and then calls notifyDataSetChanged so the
	 * list redraws.
	 */
	public List<Map<String, Object>> itemList = null;//listView的数据集合
	private ProgressDialog progressDialog;//显示进度条
	private boolean hasMoreData = true;//是否还有更多数据
	
	/**
	 * Zero-based page index, incremented only after a page loads successfully.
	 */
	private int currPage=0;//当前页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reviewstore);
		schoolId=getIntent().getExtras().get("school_id").toString();
		schoolName=getIntent().getExtras().get("school_name").toString();
		back_bt=(ImageView)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		review_bt=(ImageView)findViewById(R.id.review_bt);
		review_bt.setOnClickListener(reviewListener);
		myToast= Toast.makeText(this, "", Toast.LENGTH_SHORT);
		review_list=(ListView)findViewById(R.id.review_list);
		itemList = new ArrayList<Map<String, Object>>() ;
		schoolBll=new SchoolBll();
		adapter =  new ReviewAdapter(this, itemList) ;
		review_list.setAdapter(adapter) ;
		review_list.setOnItemClickListener(selectOnItemClickListener);
		upReviewData();
	}
	
	
	/**
	 * 进入点评界面的Listener
	 */
	private View.OnClickListener reviewListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				// ReviewActivity reads both extras in onCreate, so both must be set here.
				Intent intent=new Intent(ReviewStoreActivity.this,ReviewActivity.class); 
				intent.putExtra("school_id", schoolId);
				intent.putExtra("school_name", schoolName);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
	};
	
	/**
	 * ListView选中的响应事件
	 */
	private AdapterView.OnItemClickListener selectOnItemClickListener = new AdapterView.OnItemClickListener() {

		/**
		 * 选择项的响应
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The last row is the load-more entry appended by the handler.
			if(position == (itemList.size()-1)){
				if(hasMoreData){
					upReviewData();
				}else{
					myToast.cancel();
					myToast.setText("没有新的数据");
					myToast.show();
				}
			}
		}

	};
	/**
	 * 更新数据事件
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			try{
				progressDialog.dismiss();
				if(msg.obj.toString().trim().equals("成功")){	
					// Removes the previous load-more entry before the new page is appended, so
					// only one stays at the end. For example, page 0 with 10 reviews gives 11
					// rows; page 1 with 10 more removes the entry and ends with 20 reviews plus
					// one entry, 21 rows.
					if((currPage != 0) && (itemList.size() > 0)){
						itemList.remove(itemList.size() - 1);
					}
					for(Map<String, Object> tmpmap : schoolBll.reviewList){
						itemList.add(tmpmap);
					}
					Map <String,Object> buttonmap = new HashMap<String, Object>();
					buttonmap.put("mytype","button");
					itemList.add(buttonmap);
					((BaseAdapter) adapter).notifyDataSetChanged();
					currPage++;
				}else{
					if(msg.obj.toString().trim().equals("未查到符合条件的结果，请重新输入。")){
						// An empty result also removes the load-more entry, so no row is left to
						// tap.
						itemList.clear();
						((BaseAdapter) adapter).notifyDataSetChanged();
					}else if(msg.obj.toString().trim().equals("已是最后一项")){
						// Blocks further requests; later taps on the last row only show a toast.
						hasMoreData = false;
					}
					AlertUtil.getInstance(ReviewStoreActivity.this, msg.obj.toString().trim(), "确定").show();
				}
				super.handleMessage(msg);
			}catch(Exception ex){
				MyLog.e("ReviewStoreActivity", "152行异常");
			}
		}
	};
	
	/**
	 * 更新数据
	 */
	private void upReviewData(){
		// The progress dialog is dismissed by myHandler once the reply arrives.
		progressDialog=getProgressDialog("正在连接....");
		schoolBll.GetCommentByDrivingId(myHandler, schoolId, currPage);
		progressDialog.show();
	}
}
