/*
 * Splash screen. On first launch, detected by the absence of the ZhongYue.db database file, it
 * copies the bundled database from assets. It then loads the first stored user into the session
 * and, after three seconds, moves to the guide on first launch or to the main screen otherwise.
 */
package com.torvovik.zhongyue.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class LodingActivity extends BaseActivity {

	private ImageView image;
	private boolean firstLaunch = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_loding);
		image = (ImageView) findViewById(R.id.iv);
		AppSession.LocationState = 0;
		isFirstLaunch();
		// firstLaunch was fixed before the copy, so it stays true after copying and still routes
		// to the guide.
		if (firstLaunch) {
			try {
				copyDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Takes the first user record as the session user; a null result leaves nowUser as it was.
		List<Map<String, Object>> resList = dbHelper.selectUserRecords();
		if (resList != null) {
			AppSession.nowUser = resList.get(0);
		}
		// Posting to the view runs the jump on the UI thread after 3000 ms.
		image.postDelayed(jumpToRunable, 3000);
	}

	private void isFirstLaunch() {
		File file = this.getDatabasePath("ZhongYue.db");
		if (file.exists()) {
			firstLaunch = false;
		} else {
			firstLaunch = true;
		}
	}

	private Runnable jumpToRunable = new Runnable() {

		public void run() {
			JumpToActivity();
		}
	};

	private void JumpToActivity() {
		Intent intent;
		if (firstLaunch) {
			intent = new Intent(LodingActivity.this, GuideActivity.class);
		} else {
			intent = new Intent(LodingActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		LodingActivity.this.finish();
	}

	/**
	 * Writes the asset over the database file byte for byte in 1 KB chunks, creating parent
	 * folders first; an I/O error propagates to onCreate, which only prints it.
	 */
	private void copyDataBase() throws IOException {
		InputStream myInput = this.getAssets().open("ZhongYue.db");
		File file = this.getDatabasePath("ZhongYue.db");
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		OutputStream myOutput = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
}
