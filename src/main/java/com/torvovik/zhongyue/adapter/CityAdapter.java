/*
 * Backs the city picker list and its alphabet index. Each row map gives a title, a type and a
 * drawable id; rows of type "city" are drawn black and all others grey. The section methods
 * delegate to an AlphabetIndexer built over an IndexCursor wrapping this adapter.
 */
package com.torvovik.zhongyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torvovik.zhongyue.R;

import java.util.List;
import java.util.Map;

/*
 * 记录：选择城市页面的适配器
 */
public class CityAdapter extends BaseAdapter implements SectionIndexer{

	// 上下文
	private Context mycontext;
	public LayoutInflater mInflater;
	public List<Map<String, Object>> mList;
	private AlphabetIndexer alphabetIndexer;

	public CityAdapter(Context context, List<Map<String, Object>> list) {
		mycontext = context;
		mList = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Sections are the letters A to Z, read from column 0 of that cursor; AlphabetIndexer
		// binary-searches, so rows must be sorted by that value.
		alphabetIndexer = new AlphabetIndexer(new IndexCursor(this), 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.list_items_areaselect, null);
			holder.area_item_text = (TextView) view
					.findViewById(R.id.area_item_text);
			holder.im_back = (ImageView) view
					.findViewById(R.id.im_back); 
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The type key must be present with a non-null value, since equals is called on it.
		if(mList.get(position).get("type").equals("city")){
			holder.area_item_text.setTextColor(mycontext.getResources().getColor(R.color.black));
		}else{
			holder.area_item_text.setTextColor(mycontext.getResources().getColor(R.color.highgrey));
		}
		holder.area_item_text.setText(mList.get(position).get("c_title").toString());
		// The im value is a drawable resource id; its string form is parsed, so a non-numeric
		// value throws NumberFormatException.
		holder.im_back.setImageResource(Integer.valueOf(mList.get(position).get("im").toString()));
		return view;
	}
		
	public class ViewHolder {
		TextView area_item_text = null;
		ImageView im_back = null;
	}
	@Override
	public Object[] getSections() {
		return alphabetIndexer.getSections();
	}
	@Override
	public int getPositionForSection(int sectionIndex) {
		return alphabetIndexer.getPositionForSection(sectionIndex);
				
	}
	@Override
	public int getSectionForPosition(int position) {
		return alphabetIndexer.getSectionForPosition(position);
	}
}
