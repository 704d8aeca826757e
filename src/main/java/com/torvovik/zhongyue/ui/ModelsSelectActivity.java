/*
 * Lets the user pick one of three vehicle question banks and records the choice in
 * AppSession.nowDrive, which other screens read. Each option listener replaces nowDrive with a
 * fresh map of t_id, t_name and t_license, then calls JumpToActivity. The cancel button makes the
 * same jump, but only when a choice already exists. The firstLaunch extra, which the launching
 * intent must supply, decides whether the jump opens AreaSelectionActivity or only closes this
 * screen.
 */
package com.torvovik.zhongyue.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.dialog.AlertUtil;

import java.util.HashMap;
import java.util.Map;

public class ModelsSelectActivity extends BaseActivity {

	private ImageView cancel_bt,select_small,select_big,select_bus;
	private RelativeLayout small_car,big_car,bus_car;
	
	/**
	 * Overwritten in onCreate from the intent, so the initial true matters only before that.
	 */
	private boolean firstLaunch = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modes_select);
		
		// getExtras() must not be null here, so every caller has to pass at least one extra.
		firstLaunch = getIntent().getExtras().getBoolean("firstLaunch");
		
		cancel_bt = (ImageView) findViewById(R.id.cancel_bt);
		cancel_bt.setOnClickListener(cancelOnClickListener);
		
		small_car = (RelativeLayout) findViewById(R.id.small_car);
		small_car.setOnClickListener(smallOnClickListener);
		big_car = (RelativeLayout) findViewById(R.id.big_car);
		big_car.setOnClickListener(bigOnClickListener);
		bus_car = (RelativeLayout) findViewById(R.id.bus_car);
		bus_car.setOnClickListener(busOnClickListener);		
		
		select_small = (ImageView) findViewById(R.id.select_small);
		select_big = (ImageView) findViewById(R.id.select_big);
		select_bus = (ImageView) findViewById(R.id.select_bus);
		
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		updataView();
	}
	
	/**
	 * Marks the check image of the stored bank by testing t_id "191", then "193", then "192" as a
	 * chain. Each branch sets only the images tested up to that point and leaves later ones as the
	 * layout defines them. Nothing happens when no bank is stored yet.
	 */
	private void updataView(){
		if(AppSession.nowDrive != null){
		if(AppSession.nowDrive.get("t_id").toString().equals("191")){
			select_small.setImageResource(R.drawable.modes_car_checked);
		}else{
			select_small.setImageResource(R.drawable.modes_car_unchecked);
			if(AppSession.nowDrive.get("t_id").toString().equals("193")){
				select_big.setImageResource(R.drawable.modes_car_checked);
			}else{
				select_big.setImageResource(R.drawable.modes_car_unchecked);
				if(AppSession.nowDrive.get("t_id").toString().equals("192")){
					select_bus.setImageResource(R.drawable.modes_car_checked);
				}else{
					select_bus.setImageResource(R.drawable.modes_car_unchecked);
				}
			}
		}
		}
	}

	private View.OnClickListener smallOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	// A new map is built on every tap, so an earlier selection map is replaced rather than
	    	// changed in place.
	    	Map<String, Object> map = new HashMap<String, Object>();
        	map.put("t_id", "191");
        	map.put("t_name", "小车");
        	map.put("t_license", "C1，C2，C3，C4");			
        	AppSession.nowDrive = map;
			JumpToActivity();
		}
	};

	
	private View.OnClickListener bigOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	Map<String, Object> map = new HashMap<String, Object>();
        	map.put("t_id", "193");
        	map.put("t_name", "货车");
        	map.put("t_license", "A2，B2");	 			
        	AppSession.nowDrive = map;
			JumpToActivity();
		}
	};
	
	private View.OnClickListener busOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	Map<String, Object> map = new HashMap<String, Object>();
        	map.put("t_id", "192");
        	map.put("t_name", "客车");
        	map.put("t_license", "A1，A3，B1");		
        	AppSession.nowDrive = map;
	    	JumpToActivity();
		}
	};
	
	
	private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			// Without a stored bank the user cannot leave through cancel; an alert asks them to
			// choose a bank first.
			if(AppSession.nowDrive == null){
				AlertUtil.getInstance(ModelsSelectActivity.this, "请先选择题库", "确定").show();
			}else{
				JumpToActivity();				
			}
		}
	};
	
    private void JumpToActivity(){
    	// REORDER_TO_FRONT brings an existing AreaSelectionActivity forward instead of stacking a
    	// second one, and that screen also receives firstLaunch as true. In both cases this screen
    	// finishes, so it never stays on the back stack after a choice.
    	if(firstLaunch){
	    	Intent intent = new Intent(this, AreaSelectionActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    	intent.putExtra("firstLaunch", true);
	    	startActivity(intent);
	    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    	}
    	finish();
    }
    
}
