/*
 * Lists question chapters, each row showing a chapter name from m_chapters and its question count
 * from m_testquestioncount followed by 题. Rows are recycled through a holder stored in the view
 * tag, so the two text views are looked up once per inflated row. A null list shows as empty.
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

public class ProblemsAdapter extends BaseAdapter{

	public LayoutInflater mInflater;
	public List<Map<String,Object>> mList;
	
	public ProblemsAdapter(Context context, List<Map<String,Object>> list) {
		mList = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The item id is just the position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProblemsListViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_problems_listitem, null);
			holder = new ProblemsListViewHolder();
			holder.tv_topic = (TextView) convertView.findViewById(R.id.tv_listitem_topic);
			holder.tv_numbers = (TextView) convertView.findViewById(R.id.tv_listitem_numbers);
			convertView.setTag(holder);
		} else {
			holder = (ProblemsListViewHolder) convertView.getTag();
		}
		// Both keys must be non-null in every row map, since toString is called on their values.
		holder.tv_topic.setText(mList.get(position).get("m_chapters").toString());
		holder.tv_numbers.setText(mList.get(position).get("m_testquestioncount").toString()+"题");

		return convertView;
	}

	public class ProblemsListViewHolder {
		public TextView tv_topic;// 题目章节
		public TextView tv_numbers;// 题目数量
	}

}
