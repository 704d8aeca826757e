/*
 * Shows one driving school's details. It starts from the map passed in the "schoolMap" intent
 * extra, fills the header from it at once, then asks SchoolBll for the full record. The reply
 * arrives through myHandler. On success the handler swaps in the fetched map, class list and
 * photo, appends one row per class and refreshes every view. Three tab buttons switch between the
 * class list, the remark page and the route page. The remaining click listeners open the sign-up,
 * map, message and review screens with the school's id and name, or offer to call the school.
 */
package com.torvovik.zhongyue.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.bll.SchoolBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SchoolInfoActivity extends BaseActivity {
	private SchoolBll schoolBll;
	/**
	 * Starts as the intent extra and is replaced by schoolBll.schoolmap after a successful fetch,
	 * so listeners read whichever map is current when they fire.
	 */
	private Map<String,Object> schoolMap = null;
	/**
	 * Stays null until the fetch succeeds. addSubView builds the rows from it, and the apply
	 * button forwards the whole list.
	 */
	private List<Map<String,Object>> classList = null;
	private ProgressDialog progressDialog;
	/**
	 * Filled from the fetch result; getOtherView shows it only when it is non-null.
	 */
	private Bitmap photo = null;
	/* 共用的 */
	private LayoutInflater mInflater;
	/**
	 * Container that addSubView appends class rows to; schoolBar(1) toggles its visibility.
	 */
	private ViewGroup class_list = null;
	/* 共用的 */
	/* 顶部视图 */
	private ImageView back_bt;
	private ImageView share_bt;
	/* 顶部视图 */
	
	/* 一级视图 */
	private ImageView school_photo;
	private TextView school_name_tv;
	private TextView koubei_tv;
	private TextView koubei_title_tv;
	private ImageView xinji_im;
	private TextView school_address;
	/* 一级视图 */

	/* 二级视图 */
	private TextView school_tel;
	private TextView user_msg;
	private TextView user_review;
	/* 二级视图 */

	/* 三级视图 */
	private WebView t_xianlu;
	private WebView t_remark;
	private ImageView online_apply;
	private ImageView school_mark;
	private ImageView school_way;
	/* 三级视图 */
	private final int CALL_TEL =  0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every view must be looked up before getBaseView and schoolBar run, because both write to
		// them directly.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_info);
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Unchecked cast. The extra must hold non-null t_name, t_koubei, t_xinji, t_address and
		// t_id values, because getBaseView and upSchoolData call toString on each of them during
		// onCreate.
		schoolMap=(Map<String,Object>)this.getIntent().getSerializableExtra("schoolMap");
		
		back_bt = (ImageView)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		
		share_bt = (ImageView)findViewById(R.id.share_bt);
		share_bt.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try {
					// A missing t_share makes toString throw, and the catch then shares the fixed
					// tag text instead.
					getShareFunction(SchoolInfoActivity.this,schoolMap.get("t_share").toString(),false);
				} catch (Exception e) {
					getShareFunction(SchoolInfoActivity.this,"#众悦Android#",false);
				}
			}});
		
		school_photo = (ImageView)findViewById(R.id.school_photo);
		school_name_tv = (TextView)findViewById(R.id.school_name_tv);
		koubei_tv = (TextView)findViewById(R.id.koubei_tv);
		koubei_title_tv = (TextView)findViewById(R.id.koubei_title_tv);
		xinji_im = (ImageView)findViewById(R.id.xinji_im);
		school_address = (TextView)findViewById(R.id.school_address);
		school_address.setOnClickListener(school_addressListener);
		
		school_tel = (TextView)findViewById(R.id.school_tel);
		school_tel.setOnClickListener(telListener);
		user_msg = (TextView)findViewById(R.id.user_msg);
		user_msg.setOnClickListener(user_msgListener);
		user_review = (TextView)findViewById(R.id.user_review);
		user_review.setOnClickListener(user_reviewListener);
		
		online_apply = (ImageView)findViewById(R.id.online_apply);
		t_remark = (WebView)findViewById(R.id.t_remark);
		t_xianlu = (WebView)findViewById(R.id.t_xianlu);
		online_apply.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				schoolBar(1);
			}});
		
		school_mark = (ImageView)findViewById(R.id.school_mark);
		school_mark.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				schoolBar(2);
			}});
		
		school_way =  (ImageView)findViewById(R.id.school_way);
		school_way.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				schoolBar(3);
			}});
		
		myToast = Toast.makeText(SchoolInfoActivity.this, "", Toast.LENGTH_SHORT);
		
		getBaseView();
		// class_list is looked up only here, so schoolBar(1) below must stay after this line or it
		// would hit a null container.
		class_list = (ViewGroup)findViewById(R.id.class_list);
		
		schoolBar(1);
		schoolBll = new SchoolBll();
		// Starts the network load last, after the intent data is already on screen, so the page is
		// never blank while loading.
		upSchoolData();
	}
	
	/**
	 * 1 shows the class list, 2 the remark page and 3 the route page; each also marks its own
	 * button as checked. Any other value marks all three unchecked and leaves visibility
	 * unchanged.
	 */
	private void schoolBar(int bar){
		switch(bar){
		case 1:{
			class_list.setVisibility(View.VISIBLE);
			t_remark.setVisibility(View.GONE);
			t_xianlu.setVisibility(View.GONE);
			
			online_apply.setImageResource(R.drawable.online_apply_bt_check_im);
			school_mark.setImageResource(R.drawable.school_info_bt_unchecked_im);
			school_way.setImageResource(R.drawable.school_way_bt_uncheck_im);
			break;
		}
		case 2:{
			class_list.setVisibility(View.GONE);
			t_remark.setVisibility(View.VISIBLE);
			// Color 0 is fully transparent ARGB, so the activity background shows through the
			// WebView.
			t_remark.setBackgroundColor(0);
			t_xianlu.setVisibility(View.GONE);
			
			online_apply.setImageResource(R.drawable.online_apply_bt_uncheck_im);
			school_mark.setImageResource(R.drawable.school_info_bt_checked_im);
			school_way.setImageResource(R.drawable.school_way_bt_uncheck_im);
			break;
		}
		case 3:{
			class_list.setVisibility(View.GONE);
			t_remark.setVisibility(View.GONE);
			t_xianlu.setVisibility(View.VISIBLE);
			t_xianlu.setBackgroundColor(0);
			
			online_apply.setImageResource(R.drawable.online_apply_bt_uncheck_im);
			school_mark.setImageResource(R.drawable.school_info_bt_unchecked_im);
			school_way.setImageResource(R.drawable.school_way_bt_check_im);
			break;
		}
		default:{
			online_apply.setImageResource(R.drawable.online_apply_bt_uncheck_im);
			school_mark.setImageResource(R.drawable.school_info_bt_unchecked_im);
			school_way.setImageResource(R.drawable.school_way_bt_uncheck_im);
			break;
		}
		}
	}
	
	/**
	 * Called twice: once in onCreate with the intent map and again by the handler with the fetched
	 * map.
	 */
	private void getBaseView(){
		school_name_tv.setText(schoolMap.get("t_name").toString());
		// -1 means no rating. An empty string keeps -1 and shows "暂无评论". A non-empty string that
		// fails to parse becomes 0 and is shown as a score.
		float koubei = -1;
		if(schoolMap.get("t_koubei").toString().length()==0){
		}else{
			koubei = 0;
			try{
			koubei = Float.valueOf(schoolMap.get("t_koubei").toString());
			}catch(Exception e){
				
			}
		}
		
		if(koubei<0){
			koubei_tv.setText("");
			koubei_title_tv.setText("暂无评论");
		}else{
			// Rounds to two decimals. For example, 4.567 becomes 456.7, which rounds to 457, which
			// becomes 4.57.
			koubei = (float)Math.round(koubei*100)/100;
			koubei_tv.setText(String.valueOf(koubei));
			// Bands are half-open. For example, 3.0 falls in 较好 and 3.99 too. Anything from 5 up
			// reaches the final else, and negatives never get here.
			if(koubei>=3 && koubei <4){
				koubei_title_tv.setText("分（较好）");
			}else if(koubei>=4 && koubei <5){
				koubei_title_tv.setText("分（很好）");
			}else if(koubei>=2 && koubei <3){
				koubei_title_tv.setText("分（一般）");
			}else if(koubei>=1 && koubei <2){
				koubei_title_tv.setText("分（差）");
			}else if(koubei>=0 && koubei <1){
				koubei_title_tv.setText("分（很差）");
			}else{
				koubei_title_tv.setText("分（非常好）");
			}
		}
		
		// Unparsable or empty stays 0. Only 1 to 10 select a dedicated image, for example "7"
		// selects star_im_3_1; every other value shows star_im_0_0.
		int xinji = 0;
		if(schoolMap.get("t_xinji").toString().length()==0){
		}else{
			try{
			xinji = Integer.valueOf(schoolMap.get("t_xinji").toString());
			}catch(Exception e){
				
			}
		}
		switch(xinji){
		case 1:{
			xinji_im.setImageResource(R.drawable.star_im_0_1);
			break;
		}
		case 2:{
			xinji_im.setImageResource(R.drawable.star_im_1_0);
			break;
		}
		case 3:{
			xinji_im.setImageResource(R.drawable.star_im_1_1);
			break;
		}
		case 4:{
			xinji_im.setImageResource(R.drawable.star_im_2_0);
			break;
		}
		case 5:{
			xinji_im.setImageResource(R.drawable.star_im_2_1);
			break;
		}
		case 6:{
			xinji_im.setImageResource(R.drawable.star_im_3_0);
			break;
		}
		case 7:{
			xinji_im.setImageResource(R.drawable.star_im_3_1);
			break;
		}
		case 8:{
			xinji_im.setImageResource(R.drawable.star_im_4_0);
			break;
		}
		case 9:{
			xinji_im.setImageResource(R.drawable.star_im_4_1);
			break;
		}
		case 10:{
			xinji_im.setImageResource(R.drawable.star_im_5_0);
			break;
		}
		default:{
			xinji_im.setImageResource(R.drawable.star_im_0_0);
			break;
		}
		}
		

		school_address.setText(schoolMap.get("t_address").toString());
	}
	
	/**
	 * Runs only after a successful fetch, since it reads t_tel, the two counts, t_xianlu and
	 * t_remark from the fetched map.
	 */
	private void getOtherView(){
		/* 二级视图 */
		if(schoolMap.get("t_tel").toString().indexOf("$") != -1){
			// A "$" anywhere in the number hides it behind the fixed hotline label. The dial
			// action strips "$" before calling.
			school_tel.setText("众悦学车热线");
		}else{
			school_tel.setText(schoolMap.get("t_tel").toString());
		}
		
		user_msg.setText("共"+schoolMap.get("t_messageCount").toString()+"条");
		user_review.setText("共"+schoolMap.get("t_commentCount").toString()+"条");
		/* 二级视图 */
		
		/* 三级视图 */
		t_xianlu.getSettings().setDefaultTextEncodingName("utf-8");
		t_xianlu.loadDataWithBaseURL("",schoolMap.get("t_xianlu").toString(),"text/html", "utf-8", "");
		
		t_remark.getSettings().setDefaultTextEncodingName("utf-8");
		// Full-width colons are turned into ASCII colons before the HTML is loaded.
		String t_remarkHtml = schoolMap.get("t_remark").toString().replace("：", ":");
		t_remark.loadDataWithBaseURL("",t_remarkHtml,"text/html", "utf-8", "");
		/* 三级视图 */
		
		/* 一级视图 */
		if(photo != null)school_photo.setImageBitmap(photo);
		/* 一级视图 */
	}
	
	/**
	 * myHandler dismisses the dialog, so it must be created here before any reply arrives.
	 */
	private void upSchoolData(){
		progressDialog = getProgressDialog("正在连接....");
		schoolBll.GetDrivingById(myHandler,schoolMap.get("t_id").toString());
		// Showing after the request starts still works: the handler runs on the main looper, so a
		// reply is handled only after this call returns.
		progressDialog.show();
	}
	
	/**
	 * Bound to the main thread's looper because the field is set while the activity is
	 * constructed. msg.obj is "成功" on success; otherwise it is the error text shown in the alert.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				progressDialog.dismiss();
					if(msg.obj.toString().equals("成功")){
						// classList must be assigned before addSubView, which reads it.
						classList = schoolBll.itemList;
						schoolMap = schoolBll.schoolmap;
						photo = schoolBll.photo;
						
						// Rows are appended without clearing the container, so each successful
						// reply adds a full set.
						addSubView();//添加数据
						
						getBaseView();
						getOtherView();
					}else{
						AlertUtil.getInstance(SchoolInfoActivity.this, msg.obj.toString(), "确定").show();
					}
			} catch (Exception e) {MyLog.e("SchoolInfoActivity", "346行异常");}
		}
	};
	
	/**添加数据*/
	private void addSubView(){
		// Adds one row per class; an empty list adds none. A null list throws here, and the
		// handler's catch logs it.
		for(int i=0; i<classList.size(); i++){
			class_list.addView(getSubView(i));
		}
	}
	
	/**创建子视图*/
	private View getSubView(int i){
		// Each call inflates a fresh row, so no views are shared between classes.
		View rowView = mInflater.inflate(R.layout.list_item_class_info, null);
		/* 申请按钮 */
		ImageView apply_bt =  (ImageView)rowView.findViewById(R.id.apply_bt);
		
		/* 课程标题 */
		TextView d_title = (TextView)rowView.findViewById(R.id.d_title_tv);
		
		/* 车型 */
		TextView chexing = (TextView)rowView.findViewById(R.id.chexing_tv);
		
		/* 学时 */
		TextView d_time = (TextView)rowView.findViewById(R.id.d_time_tv);
		
		/* 单笔 */
		TextView d_int = (TextView)rowView.findViewById(R.id.d_int_tv);
		
		/* 分期 */
		TextView d_out = (TextView)rowView.findViewById(R.id.d_out_tv);
		
		/* 活动 */
		TextView d_remark = (TextView)rowView.findViewById(R.id.d_remark_tv);
		
		/* 订阅 */
		TextView d_signcount = (TextView)rowView.findViewById(R.id.d_signcount_tv);
		
		/* 设置数据 */
		apply_bt.setOnClickListener(applyListener);
		// Each key must hold a non-null value; a missing one throws, and the handler's catch stops
		// the remaining rows.
		d_title.setText(classList.get(i).get("d_title").toString());
		chexing.setText(classList.get(i).get("chexing").toString());
		d_time.setText(classList.get(i).get("d_time").toString());
		// Both price fields are shown as returned, with the currency suffix appended.
		d_int.setText(classList.get(i).get("d_int").toString()+"元");
		d_out.setText(classList.get(i).get("d_out").toString()+"元");
		d_remark.setText("备注："+classList.get(i).get("d_remark").toString());
		d_signcount.setText(classList.get(i).get("d_signcount").toString());
		return rowView;
	}
	
	/**在线报名*/
	private OnClickListener applyListener = new OnClickListener(){
		// The same listener serves every row, so it does not know which class was tapped and
		// passes the whole list on.
		public void onClick(View v) {
			try {
				Intent intent = new Intent(SchoolInfoActivity.this,
						SignUpActivity.class);
						intent.putExtra("school_id", schoolMap.get("t_id").toString());
						intent.putExtra("school_name", schoolMap.get("t_name").toString());
						intent.putExtra("classList", (Serializable) classList);
						// If the target activity is already in the task, it is brought forward
						// instead of a new copy being started.
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			} catch (Exception e) {
				AlertUtil.getInstance(SchoolInfoActivity.this, "当前驾校数据存在异常，请稍后再试", "确定").show();
			}
		}};
		
	private OnClickListener telListener = new OnClickListener() {
		public void onClick(View v) {
			//拨打电话
			showDialog(CALL_TEL);
		}
	};
	
	private OnClickListener school_addressListener = new OnClickListener(){
		public void onClick(View arg0) {
			// A missing address or name lands in the catch and shows the no-route alert.
			try {
				//我的位置
				Intent intent = new Intent(SchoolInfoActivity.this,MapWayActivity.class);
				intent.putExtra("school_addr", schoolMap.get("t_address").toString());
				intent.putExtra("school_name", schoolMap.get("t_name").toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			} catch (Exception e) {
				AlertUtil.getInstance(SchoolInfoActivity.this, "当前驾校无法获得路线", "确定").show();
			}
		}
		
	};
	
	private OnClickListener user_msgListener = new OnClickListener(){
		public void onClick(View arg0) {
			//驾校留言
			Intent intent = new Intent(SchoolInfoActivity.this,MsgStoreActivity.class);
			// No try here; a missing t_id or t_name throws straight out of the click.
			intent.putExtra("school_id", schoolMap.get("t_id").toString());
			intent.putExtra("school_name", schoolMap.get("t_name").toString());
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};
	
	private OnClickListener user_reviewListener = new OnClickListener(){
		public void onClick(View arg0) {
			//驾校点评
			Intent intent = new Intent(SchoolInfoActivity.this,ReviewStoreActivity.class);
			// Same extras and flags as the message screen, so both screens can be reached from
			// either.
			intent.putExtra("school_id", schoolMap.get("t_id").toString());
			intent.putExtra("school_name", schoolMap.get("t_name").toString());
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
		
	};
	
	/**
	 * Returns null when t_tel is absent or the id is unknown, so no dialog is shown.
	 */
	protected Dialog onCreateDialog(int id) {
		switch(id){
		case CALL_TEL:
			if(schoolMap.get("t_tel") != null)
				return new AlertDialog.Builder(this)
					            .setMessage("拨打电话："+schoolMap.get("t_tel").toString())
					            .setPositiveButton("确定",
					                new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface dialog, int whichButton) {
					                    	try {
										    	// For example, "$12345" dials "tel:12345".
										    	// ACTION_CALL needs the call permission; a
										    	// SecurityException falls into the catch and its
										    	// alert.
										    	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+schoolMap.get("t_tel").toString().replace("$", "")));
										    	startActivity(intent);
										    } catch (Exception e) {
										    	AlertUtil.getInstance(SchoolInfoActivity.this, "电话功能异常", "确定").show();
										    }
					                    }
					                }
					            )
					            .setNegativeButton("取消",
						                new DialogInterface.OnClickListener() {
						                    // Cancel only closes the dialog and leaves it cached
						                    // for the next tap.
						                    public void onClick(DialogInterface dialog, int whichButton) {
						                        /* User clicked cancel */
						                    	dialog.dismiss();
						                    }
						                }
						            )
					            .create();
			break;
		default:break;
		}
		return null;
	}
}
