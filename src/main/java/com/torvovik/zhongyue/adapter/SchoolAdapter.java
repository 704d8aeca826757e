/*
 * Binds driving-school maps to rows of one shared layout, where a mytype "button" row stands for
 * the load-more part. getItemViewType picks the kind of each row. getView hides the unused half
 * when it inflates a row, then fills in the name, price, address and a star image for school rows.
 * The star image is looked up in STARS by t_xinji parsed as an integer.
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
 * 记录：驾校列表的适配器，最后一项为“加载更多”
 */
public class SchoolAdapter extends BaseAdapter {

	// Index n (1..10) is star_im_{n/2}_{n%2}; 0 is for empty or invalid t_xinji.
	private static final int[] STARS = { R.drawable.star_im_0_0, R.drawable.star_im_0_1, R.drawable.star_im_1_0,
			R.drawable.star_im_1_1, R.drawable.star_im_2_0, R.drawable.star_im_2_1, R.drawable.star_im_3_0,
			R.drawable.star_im_3_1, R.drawable.star_im_4_0, R.drawable.star_im_4_1, R.drawable.star_im_5_0 };

	public LayoutInflater mInflater;
	public List<Map<String, Object>> mList;

	/**
	 * The list is kept by reference. Callers change it and then notify the adapter.
	 */
	public SchoolAdapter(Context context, List<Map<String, Object>> list) {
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
	 * 1 for the "button" row, which holds only mytype; 0 for a school.
	 */
	@Override
	public int getItemViewType(int position) {
		return "button".equals(mList.get(position).get("mytype")) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		boolean button = getItemViewType(position) == 1;
		if (view == null) {
			view = mInflater.inflate(R.layout.list_items_school, parent, false);
			// A view is only reused for rows of its own type, so the part shown is set once.
			view.findViewById(button ? R.id.llayout : R.id.getmore_bt).setVisibility(View.GONE);
			holder = new ViewHolder();
			holder.t_name = (TextView) view.findViewById(R.id.school_name);
			holder.t_xinji = (ImageView) view.findViewById(R.id.xinji_im);
			holder.t_minprice = (TextView) view.findViewById(R.id.price_tv);
			holder.t_address = (TextView) view.findViewById(R.id.address_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Button rows return here because their maps lack the school keys, and toString on those
		// would throw.
		if (button)
			return view;
		Map<String, Object> map = mList.get(position);
		holder.t_name.setText(map.get("t_name").toString());
		// For example, t_minprice "1800" shows as "￥1800起".
		holder.t_minprice.setText("￥" + map.get("t_minprice").toString() + "起");
		holder.t_address.setText("地址：" + map.get("t_address").toString());
		// Stays 0 when t_xinji is missing, blank or not a number, because the parse failure is
		// swallowed, including the NullPointerException from a missing key.
		int xinji = 0;
		try {
			xinji = Integer.parseInt(map.get("t_xinji").toString().trim());
		} catch (Exception e) {
		}
		// Out-of-range values fall back to index 0. For example, "7" picks STARS[7], star_im_3_1,
		// while "12" or "-1" picks star_im_0_0.
		holder.t_xinji.setImageResource(STARS[xinji >= 0 && xinji <= 10 ? xinji : 0]);
		return view;
	}

	public class ViewHolder {
		TextView t_name = null;
		ImageView t_xinji = null;
		TextView t_minprice = null;
		TextView t_address = null;
	}
}
