/*
 * Shows the stored wrong-answer records one question at a time so the user can answer them again,
 * read the analysis and remove records. init loads the list and starts a background thread that
 * downloads any missing pictures into AppSession.storePath under each q_id; when it is done it
 * posts to mHandler, which closes the progress dialog and redraws the current picture. Buttons and
 * horizontal swipes move currNumber and call setControlValues, which resets the option views and
 * sets isSingle from q_zhonglei. onClick then grades single-choice taps at once, while
 * multi-choice taps collect letters in myAnswer until submit. The shared state is wrongList,
 * currNumber, isSingle and myAnswer.
 */
package com.torvovik.zhongyue.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.BPUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class WrongExamActivity extends BaseActivity implements View.OnClickListener{
	private ImageView im_previous, im_delete,im_detail, im_back, im_home, 
		im_next,im_A,im_B,im_C,im_D,im_pic;
	private Button btn_submit;
	private TextView tv_title, tv_topic, tv_A, tv_B, tv_C, tv_D, 
	tv_explain ,tv_order;
	private ScrollView scroll_explain;
	private int currNumber = 0;//当前显示的题序
	private boolean isSingle = true;//是否为单项选择
	/**
	 * Each map is one record, read by key: child_mid, q_id, q_question, q_A to q_D, q_rightanswer,
	 * q_analyze, q_zhonglei and q_pic. currNumber indexes this list, and the list is replaced
	 * after a delete.
	 */
	private List<Map<String,Object>> wrongList;
	private ViewFlipper viewFlipper;
	private GestureDetector detector;
	/**
	 * Read once in init: black resets an option, green marks a correct letter and red marks a
	 * wrong pick.
	 */
	private int myGreen,myRed,myBlack;
	/**
	 * Holds the letters picked on a multi-choice question, kept sorted; for example, picking C
	 * then A leaves "AC". It is cleared whenever the question changes.
	 */
	private String myAnswer="";
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrongexam);
		//初始化错题数据
		init();
	}

	/**
	 * Entry 0 is read directly below, so at least one record must exist. The list must also be
	 * loaded before the download thread starts, because that thread iterates over it.
	 */
	public void init(){
		
		//从数据库中读取错题记录
		wrongList = dbHelper.selectWrongRecords();		

		//读取颜色
		myGreen= getResources().getColor(R.color.green);
		myRed = getResources().getColor(R.color.red);
		myBlack = getResources().getColor(R.color.black);
		
		// The dialog is dismissed only in mHandler, once the download thread has finished.
		progressDialog = getProgressDialog("正在加载数据，请稍等...");

		progressDialog.show();

		//读取题目图片
		new Thread(){
			@Override
			public void run() {
				getAllWrongTopicPicture();
				// The message carries no data; its arrival alone tells mHandler the pictures are
				// ready.
				Message msg = new Message();
				mHandler.sendMessage(msg);
				super.run();
			}
		}.start();
		
		//获取ViewFlipper
		viewFlipper = (ViewFlipper)findViewById(R.id.vf_problemContent);
		
		//获取手势实例
		GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener(){
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onFling(final MotionEvent e1, final MotionEvent e2, float velocityX,
					float velocityY) {
				boolean result = false;						
				// A horizontal drag of more than 60 px either way counts as a swipe. A leftward
				// drag (start x greater than end x) goes to the next question, a rightward
				// drag to the previous; shorter drags return false and are not consumed.
				if(e1.getX() - e2.getX() > 60){  //left
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(WrongExamActivity.this,R.anim.push_left_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(WrongExamActivity.this, R.anim.push_left_out));
					changeToNext();
					result = true;
				}else if(e1.getX() - e2.getX() < -60){
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(WrongExamActivity.this,R.anim.push_right_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(WrongExamActivity.this, R.anim.push_right_out));
					changeToPrevious();
					result = true;					
				}
				return result;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
				
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}			
		};
		
		
		//ViewFlipper上的手势变化
		detector = new GestureDetector(onGestureListener);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(wrongList.get(currNumber).get("child_mid").toString());
		
		tv_topic = (TextView)findViewById(R.id.tv_topic);
		
		tv_explain = (TextView)findViewById(R.id.tv_analysis);		
		
		im_pic = (ImageView)findViewById(R.id.im_promblePic);
		
		scroll_explain = (ScrollView)findViewById(R.id.scroll_analysis);
		
		tv_order = (TextView)findViewById(R.id.tv_order);
		
		// The picture and the text of each option lead to the same branch in onClick.
		im_A = (ImageView)findViewById(R.id.im_optionA);		
		im_A.setOnClickListener(this);
		
		im_B = (ImageView)findViewById(R.id.im_optionB);
		im_B.setOnClickListener(this);
		
		im_C = (ImageView)findViewById(R.id.im_optionC);
		im_C.setOnClickListener(this);
		
		im_D = (ImageView)findViewById(R.id.im_optionD);
		im_D.setOnClickListener(this);
		
		tv_A = (TextView)findViewById(R.id.tv_optionA);
		tv_A.setOnClickListener(this);
		
		tv_B = (TextView)findViewById(R.id.tv_optionB);
		tv_B.setOnClickListener(this);
		
		tv_C = (TextView)findViewById(R.id.tv_optionC);
		tv_C.setOnClickListener(this);
		
		tv_D = (TextView)findViewById(R.id.tv_optionD);
		tv_D.setOnClickListener(this);
		
		im_previous = (ImageView)findViewById(R.id.im_previous);
		im_previous.setOnClickListener(this);
		
		im_next = (ImageView)findViewById(R.id.im_next);
		im_next.setOnClickListener(this);
		
		im_delete = (ImageView)findViewById(R.id.im_delete);
		im_delete.setOnClickListener(this);
		
		im_detail = (ImageView)findViewById(R.id.im_detail);
		im_detail.setOnClickListener(this);
		
		im_back = (ImageView)findViewById(R.id.im_back);
		im_back.setOnClickListener(this);
		
		im_home = (ImageView)findViewById(R.id.im_home);
		im_home.setOnClickListener(this);
		
		btn_submit = (Button)this.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		
		// The first question is drawn before the download thread may have finished. Until then
		// decodeFile finds no file and yields null, and mHandler redraws the picture later.
		setControlValues(wrongList.get(currNumber));

	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * dialog and the picture; a failure is only logged.
	 */
	public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try {
				progressDialog.dismiss();
				// The pictures are saved now, so the question on screen shows its own again.
				im_pic.setImageBitmap(BitmapFactory.decodeFile(AppSession.storePath + wrongList.get(currNumber).get("q_id").toString()));
			} catch (Exception e) {
				MyLog.e("WrongExamActivity", "60行异常");
			}
		}
		
	};	
	
	
    @Override  
	public boolean onTouchEvent(MotionEvent event) {
	    return detector.onTouchEvent(event);
	}
	/**
	 * 上一题
	 */
	private void changeToPrevious(){
		// At index 0 this shows the first-question alert instead of moving.
		if(currNumber>0 && currNumber<wrongList.size()){//当前不是第一题	
			--currNumber;
			// A selection made on one question must not carry over to the next one.
			myAnswer = "";
			setControlValues(wrongList.get(currNumber));
		} else{		
			AlertUtil.getInstance(this,"已到第一题","确定").show();
		}
	}
	
	/**
	 * 下一题
	 */
	private void changeToNext(){
		// Moves only while a later entry exists; with 5 records and currNumber 4, it shows the
		// last-question alert instead.
		if(currNumber>=0 && currNumber<wrongList.size()-1){			
			++currNumber;			
			myAnswer = "";
			setControlValues(wrongList.get(currNumber));
		} else{

			AlertUtil.getInstance(this,"已到最后一题","确定").show();
		}		 				
	}
	@Override
	public void onClick(View v) {
		if(v == im_previous){
			changeToPrevious();
		}else if(v == im_delete){
			showDeleteDialog();
		}else if(v == im_detail){//改变解析显示状态
			// The panel's visibility is the toggle state, and changeAnalysisStatus keeps the icon
			// in step with it.
			int visiblity = scroll_explain.getVisibility(); 
			if(visiblity == View.VISIBLE) 
			{ 
				changeAnalysisStatus(false); 
			}else{
				changeAnalysisStatus(true); 
			} 
			
		}else if(v == im_next){
			changeToNext();
		}else if(v == im_back){
			this.finish();
		}else if(v == im_home){
			// CLEAR_TOP finishes the activities above an existing MainActivity, so the user
			// returns to it.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}else if(v == im_A || v == tv_A){
			// In single-choice mode a tap is graded at once: the tapped option turns green if
			// isRight accepts it, otherwise red. The analysis is shown in both cases.
			if(isSingle){
				if(isRight(wrongList.get(currNumber),"A")){ //猜对了
					im_A.setImageResource(R.drawable.traffic_rules_radio_right);
					tv_A.setTextColor(myGreen);
				} else{ //猜错了
					im_A.setImageResource(R.drawable.traffic_rules_radio_wrong);
					tv_A.setTextColor(myRed);

					// The other letters found in q_rightanswer are turned green, so the user sees
					// the correct option next to the red pick. The same pattern repeats in the B,
					// C and D branches.
					String right = wrongList.get(currNumber).get("q_rightanswer").toString();
					if(right.contains("B")){
						im_B.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_B.setTextColor(myGreen);
					}
					if(right.contains("C")){
						im_C.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_C.setTextColor(myGreen);
					}
					if(right.contains("D")){
						im_D.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_D.setTextColor(myGreen);
					}

				}
				changeAnalysisStatus(true);
			}else{ //多选题
				// In multi-choice mode a tap only toggles the letter. replaceAll drops it, and
				// re-sorting after an append keeps myAnswer in letter order.
				if(myAnswer.contains("A")){//已选A						
					im_A.setImageResource(R.drawable.traffic_rules_radio_unchecked);					
					myAnswer = myAnswer.replaceAll("A", "");
				}else{
					im_A.setImageResource(R.drawable.traffic_rules_radio_checked);
					myAnswer+="A";
					myAnswer = StringSort(myAnswer);
				}
			}
		}else if(v == im_B || v == tv_B){
			if(isSingle){
				if(isRight(wrongList.get(currNumber),"B")){ //猜对了
					im_B.setImageResource(R.drawable.traffic_rules_radio_right);
					tv_B.setTextColor(myGreen);

				} else{ //猜错了
					im_B.setImageResource(R.drawable.traffic_rules_radio_wrong);
					tv_B.setTextColor(myRed);

					String right = wrongList.get(currNumber).get("q_rightanswer").toString();
					if(right.contains("A")){
						im_A.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_A.setTextColor(myGreen);
					}
					if(right.contains("C")){
						im_C.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_C.setTextColor(myGreen);
					}
					if(right.contains("D")){
						im_D.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_D.setTextColor(myGreen);
					}

				}
				changeAnalysisStatus(true);
			}else{ //多选题
				if(myAnswer.contains("B")){//已选B						
					im_B.setImageResource(R.drawable.traffic_rules_radio_unchecked);					
					myAnswer = myAnswer.replaceAll("B", "");
				}else{
					im_B.setImageResource(R.drawable.traffic_rules_radio_checked);					
					myAnswer+="B";
					//将答案进行排序
					myAnswer = StringSort(myAnswer);
				}

			}
		}else if(v == im_C || v == tv_C){
			if(isSingle){
				if(isRight(wrongList.get(currNumber),"C")){ //猜对了
					im_C.setImageResource(R.drawable.traffic_rules_radio_right);
					tv_C.setTextColor(myGreen);

				} else{ //猜错了
					im_C.setImageResource(R.drawable.traffic_rules_radio_wrong);
					tv_C.setTextColor(myRed);

					String right = wrongList.get(currNumber).get("q_rightanswer").toString();
					if(right.contains("B")){
						im_B.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_B.setTextColor(myGreen);
					}
					if(right.contains("A")){
						im_A.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_A.setTextColor(myGreen);
					}
					if(right.contains("D")){
						im_D.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_D.setTextColor(myGreen);
					}

				}
				changeAnalysisStatus(true);
			}else{ //多选题
				if(myAnswer.contains("C")){//已选C						
					im_C.setImageResource(R.drawable.traffic_rules_radio_unchecked);					
					myAnswer = myAnswer.replaceAll("C", "");
				}else{
					im_C.setImageResource(R.drawable.traffic_rules_radio_checked);					
					myAnswer+="C";
					//将答案进行排序
					myAnswer = StringSort(myAnswer);
				}

			}
		}else if(v == im_D || v == tv_D){
			if(isSingle){
				if(isRight(wrongList.get(currNumber),"D")){ //猜对了
					im_D.setImageResource(R.drawable.traffic_rules_radio_right);
					tv_D.setTextColor(myGreen);


				} else{ //猜错了
					im_D.setImageResource(R.drawable.traffic_rules_radio_wrong);
					tv_D.setTextColor(myRed);

					String right = wrongList.get(currNumber).get("q_rightanswer").toString();
					if(right.contains("B")){
						im_B.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_B.setTextColor(myGreen);
					}
					if(right.contains("C")){
						im_C.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_C.setTextColor(myGreen);
					}
					if(right.contains("A")){
						im_A.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_A.setTextColor(myGreen);
					}

				}
				changeAnalysisStatus(true);
			}else{ //多选题
				if(myAnswer.contains("D")){//已选D						
					im_D.setImageResource(R.drawable.traffic_rules_radio_unchecked);					
					myAnswer = myAnswer.replaceAll("D", "");
				}else{
					im_D.setImageResource(R.drawable.traffic_rules_radio_checked);					
					myAnswer+="D";
					//将答案进行排序
					myAnswer = StringSort(myAnswer);
				}

			}
		}else if(v==btn_submit){ //多选题提交
			setMultiChoice();
		}
	}
	/**
	 * 对字符串排序 
	 * @param str
	 * @return
	 */
	public String StringSort(String str){
		// Sorts the characters by code value; for example, "DBA" becomes "ABD".
		String endStr = "";		      
		char[] tmp = str.toCharArray();
		Arrays.sort(tmp);
		endStr = new String(tmp);
		return endStr;
	}
	/**
	 * First marks every picked letter red, then overwrites with green each letter in the correct
	 * answer, so a correct pick ends green. For example, with picked "AB" and correct "BC", A is
	 * red, B and C are green, and D is untouched.
	 */
	private void setMultiChoice(){
		if(myAnswer.contains("A")){ //错了
			im_A.setImageResource(R.drawable.traffic_rules_radio_wrong);
			tv_A.setTextColor(myRed);
		}
		if(myAnswer.contains("B")){
			im_B.setImageResource(R.drawable.traffic_rules_radio_wrong);
			tv_B.setTextColor(myRed);
		}
		if(myAnswer.contains("C")){
			im_C.setImageResource(R.drawable.traffic_rules_radio_wrong);
			tv_C.setTextColor(myRed);
		}
		if(myAnswer.contains("D")){
			im_D.setImageResource(R.drawable.traffic_rules_radio_wrong);
			tv_D.setTextColor(myRed);
		}
		
		String rightAnswer = wrongList.get(currNumber).get("q_rightanswer").toString();
		if(rightAnswer.contains("A")){//A对了
			im_A.setImageResource(R.drawable.traffic_rules_radio_right);
			tv_A.setTextColor(myGreen);
		}
		if(rightAnswer.contains("B")){//B对了
			im_B.setImageResource(R.drawable.traffic_rules_radio_right);
			tv_B.setTextColor(myGreen);
		}
		if(rightAnswer.contains("C")){//C对了
			im_C.setImageResource(R.drawable.traffic_rules_radio_right);
			tv_C.setTextColor(myGreen);
		}
		if(rightAnswer.contains("D")){//D对了
			im_D.setImageResource(R.drawable.traffic_rules_radio_right);
			tv_D.setTextColor(myGreen);
		}
		
		changeAnalysisStatus(true);//显示解析

	}
	/**
	 * A null map leaves the screen unchanged. Options A and B are always reset. q_zhonglei "1"
	 * hides C, D and submit; "2" shows four options with submit; any other value shows four
	 * options without submit.
	 */
	public void setControlValues(Map<String,Object> map){
		if(map!=null){

			// Uses the same storePath plus q_id name that getAllWrongTopicPicture saves to. A
			// missing file gives a null bitmap and so an empty picture.
			Bitmap bitmap = BitmapFactory.decodeFile(AppSession.storePath + map.get("q_id").toString());
			im_pic.setImageBitmap(bitmap);


			tv_topic.setText(map.get("q_question").toString());

			tv_A.setText(map.get("q_A").toString());
			tv_A.setTextColor(myBlack);
			im_A.setImageResource(R.drawable.traffic_rules_radio_unchecked);

			tv_B.setText(map.get("q_B").toString());
			tv_B.setTextColor(myBlack);
			im_B.setImageResource(R.drawable.traffic_rules_radio_unchecked);

			// The position is shown 1-based; currNumber 2 of 10 records reads "3/10".
			tv_order.setText((currNumber+1)+"/"+ wrongList.size());
			tv_title.setText(map.get("child_mid").toString());

			// Each newly shown question starts with its analysis hidden.
			changeAnalysisStatus(false);

			tv_explain.setText(map.get("q_analyze").toString());

			if(map.get("q_zhonglei").toString().equals("1" )){//判断题
				tv_C.setVisibility(View.GONE);
				tv_D.setVisibility(View.GONE);
				im_C.setVisibility(View.GONE);
				im_D.setVisibility(View.GONE);
				btn_submit.setVisibility(View.GONE);
				isSingle = true;//单选
			}else{								
				tv_C.setVisibility(View.VISIBLE);
				tv_D.setVisibility(View.VISIBLE);
				im_C.setVisibility(View.VISIBLE);
				im_D.setVisibility(View.VISIBLE);
				tv_C.setText(map.get("q_C").toString());
				tv_C.setTextColor(myBlack);
				im_C.setImageResource(R.drawable.traffic_rules_radio_unchecked);

				tv_D.setText(map.get("q_D").toString());
				tv_D.setTextColor(myBlack);
				im_D.setImageResource(R.drawable.traffic_rules_radio_unchecked);

				if(map.get("q_zhonglei").toString().equals("2")){									    		 
					// Overwrites the question text set above, adding a multi-choice marker in
					// front.
					tv_topic.setText("（多选题）"+map.get("q_question").toString());
					btn_submit.setVisibility(View.VISIBLE);//可提交						
					isSingle = false;//多选	
				}else{
					isSingle = true;//单选
					btn_submit.setVisibility(View.GONE);
				}					
			}
		}


	}
	/**
	 * 将错题的图片全部从服务器获取
	 */
	public void getAllWrongTopicPicture(){
		String pic;
		String filename;
		//遍历错题列表
		for (int i = 0; i < wrongList.size(); i++) {

			pic = wrongList.get(i).get("q_pic").toString();

			if (pic == null || pic.equals("")) {
				continue;
			}
			filename = AppSession.storePath
					+ wrongList.get(i).get("q_id").toString();

			File file = new File(filename);
			if (!file.exists()) {

				Bitmap bt = BPUtil.getBitmapFromURL(pic);
				if (bt != null) {

					saveBitmap2file(bt, wrongList.get(i).get("q_id").toString());
				}
			}
		}
	}
	
	/**
	 * Sets the panel and the icon together; the im_detail toggle reads the panel's visibility to
	 * decide which way to switch.
	 */
	public void changeAnalysisStatus(boolean isVisible)
	{ 
		if(isVisible){
			scroll_explain.setVisibility(View.VISIBLE);
			im_detail.setImageResource(R.drawable.traffic_rules_detalle_on);
		}else{
			scroll_explain.setVisibility(View.GONE);
			im_detail.setImageResource(R.drawable.traffic_rules_detalle_off);
		}						
		
	}
	/**
	 * 弹出确定删除的对话框
	 */
	private void showDeleteDialog(){
		// Confirming deletes the current record and redraws; cancelling just closes the dialog.
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setMessage("您确认移除该题?");
		alert.setButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//从数据库中删除
				dbHelper.deleteWrongRecords(wrongList.get(currNumber));
				//重新加载wronglist
				wrongList = dbHelper.selectWrongRecords();		
				
				// With no records left, there is nothing to show and the screen closes.
				if(wrongList == null || wrongList.size() == 0){
					finish();
					return;
				}
				// Keeps the index in range. Deleting the last of 4 records, at index 3, leaves 3
				// records and moves to index 2; otherwise the same index now shows the record that
				// followed the deleted one.
				if(currNumber >= wrongList.size()){
					currNumber = wrongList.size() - 1;
				}
				
				dialog.dismiss();				
				//重新加载
				if(wrongList == null || wrongList.size() == 0){
					finish();
					return;
				}else{//显示删除后当前位置的题目
					setControlValues(wrongList.get(currNumber));
					
				}
				
				
				
			}
		});
		// Cancel leaves the record and the current question as they are.
		alert.setButton2("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}
}
