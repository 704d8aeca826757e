/*
 * Shows one numbered cell per exam question, labelled from 1. Each question's map may also hold
 * the chosen answer under the key of its own position as text. In judge mode an answered cell is
 * marked right or wrong by comparing that answer with q_rightanswer; otherwise cells are only
 * marked done or undone.
 */
package com.torvovik.zhongyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvovik.zhongyue.R;

import java.util.List;
import java.util.Map;

public class ProblemsGridviewAdapter extends BaseAdapter{

	public LayoutInflater mInflater;
	public List<Map<String,Object>> mList;
	public boolean mIsJudge;
	
	public ProblemsGridviewAdapter(Context context, List<Map<String,Object>> list,boolean isJudge) {
		mList = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mIsJudge = isJudge;
	}
	@Override
	public int getCount() {
		return mList == null ? 0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProblemsListViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_problem_gridview_item, null);
			holder = new ProblemsListViewHolder();
			holder.tv_problemsNum = (TextView) convertView.findViewById(R.id.tv_problemNum);
			convertView.setTag(holder);
		} else {
			holder = (ProblemsListViewHolder) convertView.getTag();
		}
		// Cells are numbered from 1, so position 0 shows "1".
		holder.tv_problemsNum.setText((position + 1) + "");
		Map<String, Object> anwserMap = mList.get(position);

		if(mIsJudge){
			// For position 4 the answer is read from key "4" of the fifth map; if it is "B" and
			// q_rightanswer is "B", the cell gets the right background.
			Object object = anwserMap.get(position+"");
			if(object != null){// 已答题目按对错显示背景
				if(object.toString().equals(mList.get(position).get("q_rightanswer").toString())){
					holder.tv_problemsNum.setBackgroundResource(R.drawable.traffic_rules_mockexam_right);
				} else{
					holder.tv_problemsNum.setBackgroundResource(R.drawable.traffic_rules_mockexam_wrong);
				}
			}else{
				holder.tv_problemsNum.setBackgroundResource(R.drawable.traffic_rules_mockexam_undone);
			}
		}else{
			// Every branch sets a background, so a recycled cell never keeps the state of another
			// question.
			if(anwserMap.get(position + "") != null && anwserMap != null){
				holder.tv_problemsNum.setBackgroundResource(R.drawable.traffic_rules_mockexam_done);
			}else{
				holder.tv_problemsNum.setBackgroundResource(R.drawable.traffic_rules_mockexam_undone);
			}
			
		}

		return convertView;
	}

	public class ProblemsListViewHolder {
		public TextView tv_problemsNum;
	}

}
