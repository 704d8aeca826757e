/*
 * Shows the user's pushed messages as a list, one title per row, with an icon marking whether the
 * message is new. Row views are recycled through a holder kept in the view tag.
 */
package com.torvovik.zhongyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovik.zhongyue.R;

import java.util.List;
import java.util.Map;

/*
 * 记录：个人中心到我的推送记录
 */
public class MessageCenterAdapter extends BaseAdapter {
	public LayoutInflater mInflater;
	// 列表数据
	public List<Map<String, Object>> mList;

	public MessageCenterAdapter(Context context, List<Map<String, Object>> list) {
		mList = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, and getItem then returns null.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MessageCenterViewHolder viewHolder = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.infor_center_list_item, null);
			viewHolder = new MessageCenterViewHolder();
			viewHolder.tv_title = (TextView)view.findViewById(R.id.tv_title);
			viewHolder.im_isNew = (ImageView)view.findViewById(R.id.im_isNew);
			view.setTag(viewHolder);
		} else {
			viewHolder = (MessageCenterViewHolder)view.getTag();
		}
		// Only the exact text "True" counts as new; any other value, including "true", shows the
		// no-update icon. Both branches set the icon, so a recycled row is always reset.
		if(mList.get(position).get("isNew").toString().equals("True")){
			viewHolder.im_isNew.setImageResource(R.drawable.message_center_with_update);
		}else {
			viewHolder.im_isNew.setImageResource(R.drawable.message_center_without_update);
		}
		// m_title must be non-null, since toString is called on it.
		viewHolder.tv_title.setText(mList.get(position).get("m_title").toString());
		return view;
	}

	public class MessageCenterViewHolder {
		public TextView tv_title;
		public ImageView im_isNew;
	}

}
