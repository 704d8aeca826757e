/*
 * Feeds a list view with purchase rows, each a map giving current price, original price, buyer
 * count, school name and an optional bitmap. Rows are recycled through a holder stored as the view
 * tag, so views are looked up once per inflated row.
 */
package com.torvovik.zhongyue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
 * 记录：购买页面的适配器
 */
public class BuyAdapter extends BaseAdapter{

	public LayoutInflater mInflater;
	public List<Map<String,Object>> mList;
	
	public BuyAdapter(Context context, List<Map<String,Object>> list) {
		mList = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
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
		BuyListViewHolder holder;
		if (convertView == null) {
			// Only a new row is inflated and given a holder; a recycled row reuses the holder in
			// its tag.
			convertView = mInflater.inflate(R.layout.buy_list_item, null);
			holder = new BuyListViewHolder();
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_originalPrice = (TextView) convertView.findViewById(R.id.tv_originalPrice);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_jxname = (TextView) convertView.findViewById(R.id.tv_jxname);
			holder.im_pic = (ImageView) convertView.findViewById(R.id.im_pic);
			convertView.setTag(holder);
		} else {
			holder = (BuyListViewHolder) convertView.getTag();
		}
		// Each of the four text keys must hold a non-null value, since toString is called on it.
		holder.tv_price.setText(mList.get(position).get("t_price").toString());
		holder.tv_originalPrice.setText(mList.get(position).get("t_originalPrice").toString());
		holder.tv_num.setText(mList.get(position).get("t_num").toString());
		holder.tv_jxname.setText(mList.get(position).get("t_jxname").toString());
		Bitmap bt = (Bitmap) mList.get(position).get("bitmap");
		// Both branches set an image, so a recycled row never keeps the picture of the row it
		// showed before.
		if (bt==null) {
			holder.im_pic.setImageResource(R.drawable.buy_list_item_pic);
		}else {
			holder.im_pic.setImageBitmap(bt);
		}

		return convertView;
	}

	public class BuyListViewHolder {
		public TextView tv_price;// 现价
		public TextView tv_originalPrice;// 原价
		public TextView tv_num;// 购买人数
		public TextView tv_jxname;// 驾校名称
		public ImageView im_pic;
	}

}
