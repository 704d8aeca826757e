/*
 * Shows the full text of one driving-tips article chosen by id. onCreate reads the "n_id" extra,
 * binds the views and calls getCheatData, which starts CheatBll.GetCheatsById with myHandler and
 * shows a progress dialog. The reply reaches myHandler as a status string in msg.obj. On "成功" it
 * copies cheatbll.cheatDetailMap and fills the views through updataView; any other text is shown
 * in an alert. cheatDetailMap stays null until a successful reply, and the image tap handler
 * checks for that.
 */
package com.torvovik.zhongyue.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.bll.CheatBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.dialog.ImageDialog;
import com.torvovik.zhongyue.util.MyLog;

import java.util.Map;

public class DrivingCheatDetail extends BaseActivity {
	private ImageView back_bt;
	private ImageView back_main_bt;
	
	private ProgressDialog progressDialog;
	private CheatBll cheatbll = null;
	//result data
	private Map<String,Object> cheatDetailMap = null;
	
	//input data
	private String n_id;
	
	private TextView title_tv;
	private TextView time_tv;
	private TextView from_tv;
	private TextView edit_tv;
	private WebView note_web;
	
	private MyWebView im_web;
	private RelativeLayout big_rl;
	/**
	 * Built during field initialization, so it is bound to the looper of the thread creating the
	 * activity, and handleMessage runs there. Any exception inside, including one from updataView,
	 * is caught and only logged, so the screen stays unfilled.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				progressDialog.dismiss();
				if(msg.obj.toString().equals("成功")){
					cheatDetailMap =cheatbll.cheatDetailMap;
					updataView();
				}else{
					AlertUtil.getInstance(DrivingCheatDetail.this, msg.obj.toString(), "确定").show();
				}
			} catch (Exception e) {
				MyLog.e("DrivingCheatDetail", "106行异常");
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cheat_detail);
		
		// getExtras() is null when the activity starts without extras, so every caller must pass
		// "n_id", as DrivingCheatsStore does.
		n_id = this.getIntent().getExtras().getString("n_id");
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
				Intent it = new Intent(DrivingCheatDetail.this, MainActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		});

		title_tv = (TextView) findViewById(R.id.title_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		from_tv = (TextView) findViewById(R.id.from_tv);
		edit_tv = (TextView) findViewById(R.id.edit_tv);
		note_web = (WebView) findViewById(R.id.note_web);
		im_web = (MyWebView) findViewById(R.id.im_web);
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		cheatbll = new CheatBll();
		
		big_rl = (RelativeLayout) findViewById(R.id.big_rl);
		// bigListener is a field initializer, so it is already set when onCreate attaches it here.
		big_rl.setOnClickListener(bigListener);
		
		getCheatData();
	}

	private void getCheatData() {
		// The dialog is stored before the request starts, so myHandler can dismiss it when the
		// reply arrives.
		progressDialog = getProgressDialog("正在连接....");
		cheatbll.GetCheatsById(myHandler, n_id);
		progressDialog.show();
	}
	
	private void updataView() {
		// Each get(...).toString() throws if its key is missing or null. The exception leaves this
		// method and is caught in myHandler, and every field after it stays unset.
		title_tv.setText(cheatDetailMap.get("n_title").toString());
		time_tv.setText(cheatDetailMap.get("n_shenhetime").toString());
		from_tv.setText("来源："+cheatDetailMap.get("n_from").toString());
		edit_tv.setText("责任编辑："+cheatDetailMap.get("n_editor").toString());
		//设置图片
		im_web.loadUrl((cheatDetailMap.get("n_newsimage").toString()).replace("：", ":").replace("L_", "s_"));
		//内容
		note_web.getSettings().setDefaultTextEncodingName("utf-8") ;  
		note_web.loadDataWithBaseURL("", cheatDetailMap.get("n_note").toString(), "text/html", "utf-8", ""); 
	}
	
	private View.OnClickListener bigListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the colon is fixed here, so the dialog keeps the "L_" form of the image
			// address. A tap before the detail has loaded, or after it failed, is ignored.
			if (cheatDetailMap != null)
				ImageDialog.getDialog(DrivingCheatDetail.this, cheatDetailMap.get("n_newsimage").toString().replace("：", ":")).show();
		}
	};
}
