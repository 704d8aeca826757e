/*
 * Shows the exercise chapters for the exam type passed in as examTypeId. Offline, the chapters
 * come straight from the local database. Online, ExamBll fetches them for the current city and
 * reports back through mHandler, which then reads examBll.mResultList. Tapping a chapter opens
 * ChapterExerciseSectionActivity with that chapter's id, its list position and the exam type.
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

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.adapter.ProblemsAdapter;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.ExamBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.util.List;
import java.util.Map;

/*
 * (1)章节目录专页根据activity_problems_list布局获得ListView
 * (2)用ProblemsAdapter 适配章节列表
 */

public class ChapterExerciseActivity extends BaseActivity {
	private ListView lv_problems;
	private List<Map<String, Object>> MuluList;
	private ExamBll examBll;
	private ImageView im_back;
	private int examTypeId;
	private TextView tv_title;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problems_list);

		// init must run first, because getMyData relies on the examTypeId, lv_problems and
		// progressDialog it sets up.
		init();
		getMyData();
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// msg.obj equal to "成功" marks success; any other text is shown as the error
				// message, and the progress dialog closes in both cases.
				if (msg.obj.toString().equals("成功")) {
					MuluList = examBll.mResultList;
					lv_problems.setAdapter(new ProblemsAdapter(
							ChapterExerciseActivity.this, MuluList));
				}else {
					AlertUtil.getInstance(ChapterExerciseActivity.this,
							msg.obj.toString(), "确定").show();
				}
				progressDialog.dismiss();
			} catch (Exception ex) {
				MyLog.e("ChapterExerciseActivity", "55行异常");
			}

		}
	};

	/**
	 * 跳转参数处理
	 */
	public void init() {
		progressDialog = getProgressDialog("正在下载章节练习列表，请稍等...");
		examTypeId = this.getIntent().getExtras().getInt("examTypeId");
		lv_problems = (ListView) findViewById(R.id.lv_problems);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("章节练习");
		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_problems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 该章节的id，传递所在章节的列表
						Intent intent = new Intent(ChapterExerciseActivity.this,
								ChapterExerciseSectionActivity.class);

						intent.putExtra("FirstMulu", Integer
								.parseInt(MuluList.get(position).get("m_id")
										.toString()));

						// The list position becomes the chapter number, and the next screen titles
						// itself with position plus one.
						intent.putExtra("chapterNum", position);
						intent.putExtra("examTypeId", examTypeId);
						startActivity(intent);

					}

				});
	}

	/**
	 * 得到数据
	 */
	private void getMyData() {
		if (AppSession.isOffLine) {
			//判断是否是文明参考
			if(examTypeId == 0){
				MuluList = dbHelper.selectOffLineCivilizeDir();
			}else{
				MuluList = dbHelper.selectOffLineDir();
			}
			lv_problems.setAdapter(new ProblemsAdapter(this, MuluList));
		} else {
			progressDialog.show();
			// Requires a city chosen in AreaSelectionActivity; its c_id is stored as a string and
			// parsed here.
			int cityId = Integer.parseInt(AppSession.nowCity.get("c_id")
					.toString());

			examBll = new ExamBll();

			// Parent id 0 requests the top-level chapters, whereas the section screen passes the
			// chosen chapter's id instead.
			examBll.GetChildMuluById(mHandler, 0, cityId, examTypeId);
		}
	}
}
