/*
 * Base activity that screens extend for a per-activity database helper, a progress-dialog factory,
 * exam answer checking, a share flow and JPEG saving. The share flow starts at getShareFunction.
 * If AppSession.nowUser is null it offers to open LoginActivity. Otherwise it shows the bottom
 * dialog built by getShareOptionsDialog. Each button in that dialog chooses a login or share
 * activity from the tokens in the current user map and passes hintMsg on as "content".
 * saveBitmap2file writes only under AppSession.storePath.
 */
package com.torvovik.zhongyue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.data.DataConstantInterface;
import com.torvovik.zhongyue.data.ZhongYueDBHelper;
import com.torvovik.zhongyue.ui.LoginActivity;
import com.torvovik.zhongyue.ui.SinaLoginActivity;
import com.torvovik.zhongyue.ui.SinaShareActivity;
import com.torvovik.zhongyue.ui.TencentLoginActivity;
import com.torvovik.zhongyue.ui.TencentShareActivity;
import com.torvovik.zhongyue.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class BaseActivity extends Activity implements DataConstantInterface{

	/**
	 * Each activity instance builds its own helper for "ZhongYue.db", using the activity as its
	 * context.
	 */
	protected ZhongYueDBHelper dbHelper = new ZhongYueDBHelper(BaseActivity.this, "ZhongYue.db", null);	
	
    /**
     * Holds the login prompt most recently built by getShareFunction; it is replaced on every call
     * made while no user is logged in.
     */
    public AlertDialog alertDialog;
    public Toast myToast;
    
    /**
     * This is method return a new ProgressDialog;
     * 
     * @param msg
     * @return
     */
    public ProgressDialog getProgressDialog(String msg) {
    	// The dialog is returned without being shown, so the caller must call show(); because it
    	// is cancelable, the back key can close it.
    	ProgressDialog progressDialog = new ProgressDialog(this);
    	progressDialog.setIndeterminate(false);
    	progressDialog.setMessage(msg);
    	progressDialog.setCancelable(true);
    	return progressDialog;
    }    
    
    /**
     * 考试答案正误判断
     * @param map
     * @param answer
     * @return
     */
    public boolean isRight(Map<String, Object> map, String answer) {
    	// Compares the string form of the stored right answer with answer exactly, so case
    	// matters: a stored "A" against an answer of "a" gives false.
    	return map.get("q_rightanswer").toString().equals(answer);
    }
    
    /**
     * 分享时setting弹出框
     * 
     * @param activity
     * @param hintMsg
     * @param isMsg
     */
    public void getShareFunction(final Activity activity, final String hintMsg, boolean isMsg) {
    	// A null session user means nobody is logged in, and the share dialog needs that user's
    	// token fields.
    	if (AppSession.nowUser == null) {
    		alertDialog = new AlertDialog.Builder(activity).setMessage("此功能需要用户登陆，是否马上登录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(activity,LoginActivity.class);
					// The caller is tagged as "MockExamResult" no matter which activity opened the
					// prompt.
					intent.putExtra("name", "MockExamResult");
					// Together, SINGLE_TOP and REORDER_TO_FRONT bring an existing LoginActivity
					// forward instead of stacking a second copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					activity.startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
    		
    		alertDialog.show();
    	} else {
    		Dialog dialog = getShareOptionsDialog(activity,hintMsg, isMsg);
    		dialog.show();
    	}
    }
    
    /**
     * 获取点击分享按钮后的设置dialog
     * @param activity
     * @return
     */
    public Dialog getShareOptionsDialog(final Activity activity, final String hintMsg, boolean isMsg) {
    		
    	final Dialog dialog = new Dialog(activity, R.style.shareDialog);
        dialog.setContentView(R.layout.share_options_dialog);
        
        // Stretches the dialog to full width and content height and pins it to the bottom of the
        // screen; setAttributes is what applies the edited params.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(lp);
        
        Button btn_shareToSina = (Button)dialog.findViewById(R.id.btn_shareToSina);
        Button btn_shareToTencent = (Button)dialog.findViewById(R.id.btn_shareToTencent);
        Button btn_shareToMsg = (Button)dialog.findViewById(R.id.btn_shareToMessage);
        Button btn_cancel = (Button)dialog.findViewById(R.id.btn_shareCancel);
        
        // The message button is only made visible here; otherwise it keeps the visibility set in
        // the layout.
        if(isMsg) {
        	btn_shareToMsg.setVisibility(View.VISIBLE);
        }
        
        btn_shareToSina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				// An empty Sina token counts as "no linked account" and routes to
				// SinaLoginActivity; a non-empty one goes straight to SinaShareActivity, with the
				// same extras in both cases.
				String SinaAccessToken = AppSession.nowUser.get("sina_access_token").toString();
				if (SinaAccessToken == null || SinaAccessToken.equals("")) { // 用户没有新浪微博帐号的情况
					intent = new Intent(activity, SinaLoginActivity.class);
				} else { // 用了新浪微博账号的情况
					intent = new Intent(activity, SinaShareActivity.class);
				}
				// Marks the share dialog as the origin, so the target activity receives the same
				// extras whichever route was taken.
				intent.putExtra("ActivityFrom", "ShareOptionDialog");
				intent.putExtra("content", hintMsg);	// 这里需是传过来的信息
				startActivity(intent);
				dialog.dismiss();
			}
		});
        
        btn_shareToTencent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				// The Tencent route needs both the open id and the access token; if either is
				// empty, the user is sent to TencentLoginActivity.
				String TencentOpenId = AppSession.nowUser.get("t_open_id").toString();
				String TencentAccessToken = AppSession.nowUser.get("t_access_token").toString();
				if (TencentOpenId == null || TencentOpenId.equals("")
						|| TencentAccessToken == null || TencentAccessToken.equals("")) { // 用户没有腾讯微博帐号的情况
					intent = new Intent(activity, TencentLoginActivity.class);
				} else { // 用了腾讯微博账号的情况
					intent = new Intent(activity, TencentShareActivity.class);
				}
				intent.putExtra("ActivityFrom", "ShareOptionDialog");
				intent.putExtra("content", hintMsg);	// 这里需是传过来的信息
				startActivity(intent);
				dialog.dismiss();
			}
		});
        
        btn_shareToMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					// An "smsto:" URI with no number opens an SMS composer with the body prefilled
					// and leaves the recipient to the user. Unlike the other buttons, this one
					// does not dismiss the dialog.
					Uri smsToUri = Uri.parse("smsto:");
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					sendIntent.putExtra("sms_body", hintMsg);
					startActivity(sendIntent);
				} catch (Exception e) {
					// A failure to start the composer is only logged, and the dialog stays open.
					MyLog.e("BaseActivity", "短信分享191行异常");
				}
			}
		});
        
        btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        return dialog;
    }
    
    /**
     * 保存图片到本地
     * 
     * @param bmp
     * @param filename
     * @return
     */
	public boolean saveBitmap2file(Bitmap bmp, String filename) {
		// The result stays false when bmp is null, when the file already exists, or when an
		// IOException occurs.
		boolean result = false;
        if (bmp != null) {                    
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            int quality = 100;
            OutputStream stream = null;
            try {
            	File storeDirectory = new File(AppSession.storePath);
            	// mkdir creates only the last directory level, so the parent directories of
            	// storePath must already exist.
            	if (!storeDirectory.exists()) storeDirectory.mkdir();
            	
            	// The path is a plain concatenation, so storePath is expected to end with a
            	// separator: "/a/" plus "x.jpg" gives "/a/x.jpg".
            	File picfile = new File(AppSession.storePath+filename);
            	// An existing file is never overwritten; the call then returns false without
            	// writing.
            	if (picfile.exists() == false) {
            		stream = new FileOutputStream(AppSession.storePath+filename);
                	// Writes a JPEG at quality 100 and returns whatever compress reports.
                	result = bmp.compress(format, quality, stream);
                	stream.close();
            	} 
            	
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
	}
}
