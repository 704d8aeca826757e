/*
 * Menu of driving-tips categories. Each of the five category images opens DrivingCheatsStore with
 * the int extra "cheatsTypeId" set to a value from 1 to 5. The store uses that value minus one as
 * the index into its title array. The cancel image returns to MainActivity and closes this menu.
 */
package com.torvovik.zhongyue.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;

public class DrivingCheatsActivity extends BaseActivity
{
	/**
	 * Cancel image. Unlike the category handlers, its handler also calls finish, so this menu is
	 * not left behind MainActivity.
	 */
	private ImageView drive_cheat_cancel_bt ;
	
	private ImageView study_process ;
	private ImageView class_one ;
	private ImageView class_two ;
	private ImageView class_three ;
	private ImageView tiro_must_know ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drive_cheat);

		drive_cheat_cancel_bt = (ImageView)findViewById(R.id.drive_cheat_cancel_bt);
		drive_cheat_cancel_bt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent it = new Intent(DrivingCheatsActivity.this, MainActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				// The fade pair replaces the default animation for the launch just made, so it has
				// to follow startActivity.
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		});
		/********** 学车流程 **********/
		study_process = (ImageView)findViewById(R.id.study_process);
		study_process.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(DrivingCheatsActivity.this, DrivingCheatsStore.class);
				// Type 1 shows titlename[0], "学车流程", in DrivingCheatsStore, and the same number is
				// sent to CheatBll as the category to fetch.
				intent.putExtra("cheatsTypeId", 1);
				// REORDER_TO_FRONT brings an existing DrivingCheatsStore in the task forward
				// instead of stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				// This menu is not finished, so Back from the store returns here.
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		/********** 科目一切记集锦 **********/
		class_one = (ImageView)findViewById(R.id.class_one);
		class_one.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(DrivingCheatsActivity.this, DrivingCheatsStore.class);
				// Type 2 selects titlename[1] and the second category.
				intent.putExtra("cheatsTypeId", 2);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		/********** 科目二通关攻略**********/
		class_two = (ImageView)findViewById(R.id.class_two);
		class_two.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(DrivingCheatsActivity.this, DrivingCheatsStore.class);
				// Type 3 selects titlename[2].
				intent.putExtra("cheatsTypeId", 3);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		/********** 科目三无所畏惧 **********/
		class_three = (ImageView)findViewById(R.id.class_three);
		class_three.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(DrivingCheatsActivity.this, DrivingCheatsStore.class);
				// Type 4 selects titlename[3].
				intent.putExtra("cheatsTypeId", 4);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		/********** 新手上路须知**********/
		tiro_must_know = (ImageView)findViewById(R.id.tiro_must_know);
		tiro_must_know.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(DrivingCheatsActivity.this, DrivingCheatsStore.class);
				// Type 5 is the highest value. titlename has five entries, so DrivingCheatsStore
				// accepts only 1 to 5.
				intent.putExtra("cheatsTypeId", 5);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

}
