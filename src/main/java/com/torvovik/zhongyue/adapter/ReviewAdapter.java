/*
 * Binds review maps to rows of one shared layout. A row whose mytype is "button" shows only the
 * load-more part, and every other row shows the review fields. getItemViewType decides the kind of
 * each position. getView uses that kind both to hide the unused half of a freshly inflated row and
 * to skip filling fields for the button row. The list is shared with callers, who change it and
 * then call notifyDataSetChanged.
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

/*
 * 记录：点评列表的适配器，最后一项为“加载更多”
 */
public class ReviewAdapter extends BaseAdapter {

	public LayoutInflater mInflater;
	public List<Map<String, Object>> mList;

	/**
	 * The list is kept by reference. Callers change it and then notify the adapter.
	 */
	public ReviewAdapter(Context context, List<Map<String, Object>> list) {
		mList = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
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
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 1 for the "button" row, which holds only mytype; 0 for a review.
	 */
	@Override
	public int getItemViewType(int position) {
		return "button".equals(mList.get(position).get("mytype")) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		// The kind is worked out before inflating because it picks which half of the layout gets
		// hidden.
		boolean button = getItemViewType(position) == 1;
		if (view == null) {
			view = mInflater.inflate(R.layout.list_items_review, parent, false);
			// A view is only reused for rows of its own type, so the part shown is set once.
			view.findViewById(button ? R.id.llayout : R.id.getmore_bt).setVisibility(View.GONE);
			holder = new ViewHolder();
			holder.c_username = (TextView) view.findViewById(R.id.username);
			holder.rownumber = (TextView) view.findViewById(R.id.tv_num);
			holder.c_koubei = (TextView) view.findViewById(R.id.koubei_tv);
			holder.c_content = (TextView) view.findViewById(R.id.msg_tv);
			holder.c_addtime = (TextView) view.findViewById(R.id.time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Button rows carry no review keys, so filling them would make toString throw on a null
		// value.
		if (button)
			return view;
		Map<String, Object> map = mList.get(position);
		holder.c_username.setText(map.get("c_username").toString());
		// Each field must be present, because a missing key makes toString throw. For example,
		// rownumber "3" shows as "3楼" and c_koubei "5" as "口碑：5分".
		holder.rownumber.setText(map.get("rownumber").toString() + "楼");
		holder.c_koubei.setText("口碑：" + map.get("c_koubei").toString() + "分");
		holder.c_content.setText(map.get("c_content").toString().trim());
		holder.c_addtime.setText(map.get("c_addtime").toString());
		return view;
	}

	/**
	 * Caches the row's text views in the view tag so that a recycled row skips findViewById.
	 * Button rows get a holder too, but never read it.
	 */
	public class ViewHolder {
		TextView c_username = null;
		TextView rownumber = null;
		TextView c_koubei = null;
		TextView c_content = null;
		TextView c_addtime = null;
	}
}
