/*
 * Lists the sections of one chapter. getData takes the chapter id (FirstMulu) and the exam type
 * from the intent. It loads the child entries from the local database when offline, or through
 * ExamBll, whose answer arrives in mHandler. Tapping a section opens
 * ChapterExerciseSingleProblemActivity with the section id, its m_chapters title, the chapter
 * number and the exam type.
 */
package com.torvovik.zhongyue.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.adapter.ProblemsAdapter;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.ExamBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.util.List;
import java.util.Map;

public class ChapterExerciseSectionActivity extends BaseActivity {

	public ImageView im_back;
	public TextView tv_title;
	public ListView lv_problems;
	public int chapterNum;// 当前章节序号
	public ProgressDialog progressDialog;
	
	public List<Map<String, Object>> mResultList;
	public Map<String, Object> map;
	public ExamBll examBll;
	public int examTypeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problems_list);
		// init runs first because getData needs the lv_problems and progressDialog it creates.
		init();
		getData();
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Success is signalled by msg.obj equal to "成功"; other text is shown as the error,
				// and the progress dialog closes either way.
				if (msg.obj.toString().equals("成功")) {
					mResultList = examBll.mResultList;
					lv_problems.setAdapter(new ProblemsAdapter(
							ChapterExerciseSectionActivity.this, mResultList));
				}else {
					AlertUtil.getInstance(ChapterExerciseSectionActivity.this,
							msg.obj.toString(), "确定").show();
				}
				progressDialog.dismiss();
			} catch (Exception ex) {
				MyLog.e("ChapterExerciseSectionActivity", "57行异常");
			}
		}
	};

	public void init() {
		// 初始化Toast
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		progressDialog = getProgressDialog("正在下载章节练习列表，请稍等...");
		chapterNum = this.getIntent().getExtras().getInt("chapterNum");
		tv_title = (TextView) findViewById(R.id.tv_title);
		// chapterNum is the zero-based position on the chapter list, so position 2 is titled
		// "第3章".
		tv_title.setText("第" + (chapterNum + 1) + "章");
		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		
		lv_problems = (ListView) findViewById(R.id.lv_problems);
		
		lv_problems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 该小节的id，进入该小节的题目
				Intent intent = new Intent(
						ChapterExerciseSectionActivity.this,
						ChapterExerciseSingleProblemActivity.class);
							
				intent.putExtra("SecondMulu", Integer.parseInt(mResultList.get(position).get("m_id").toString()));
				intent.putExtra("chapterNum", chapterNum);
				intent.putExtra("sectionTitle", mResultList.get(position).get("m_chapters").toString());
				// examTypeId is set in getData, which runs after init, but the listener reads the
				// field only when tapped, by which time it holds the intent value.
				intent.putExtra("examTypeId", examTypeId);
				ChapterExerciseSectionActivity.this.startActivity(intent);
			}
		});
	}

	private void getData() {
		int mid = this.getIntent().getExtras().getInt("FirstMulu");
		examTypeId = getIntent().getExtras().getInt("examTypeId");
		if(AppSession.isOffLine){
			//判断是否是文明参考
			if(examTypeId == 0){
				// The chapter id is passed as text to the local queries, and examTypeId 0 selects
				// the civilize tables.
				mResultList = dbHelper.selectOffLineCivilizeDirChild(mid + "");
			}else{
				mResultList = dbHelper.selectOffLineDirChild(mid + "");
			}
			lv_problems.setAdapter(new ProblemsAdapter(this, mResultList));
		}else{
			progressDialog.show();
			int cityId = Integer.parseInt(AppSession.nowCity.get("c_id").toString());
			examBll = new ExamBll();

			// This is the same call the chapter screen makes, but with the chapter id as parent,
			// so the result holds that chapter's sections.
			examBll.GetChildMuluById(mHandler, mid, cityId, examTypeId);
		}
	}

}
