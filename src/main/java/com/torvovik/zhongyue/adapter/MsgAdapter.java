/*
 * Renders message-board entries: sender name, message text, a masked phone number, the posting
 * time cut at its first space, and an optional reply block. The reply field holds the reply text
 * and its time joined by '$'; when that field is empty, the reply layout is hidden. Views are
 * recycled through a holder in the tag, so each row sets visibility explicitly.
 */
package com.torvovik.zhongyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovik.zhongyue.R;

import java.util.List;
import java.util.Map;

/*
 * 记录：留言板的适配器
 */
public class MsgAdapter extends BaseAdapter {

	public LayoutInflater mInflater;
	public List<Map<String, Object>> mList;

	public MsgAdapter(Context context, List<Map<String, Object>> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.list_items_msg, null);
			holder.c_name = (TextView) view.findViewById(R.id.username);
			holder.c_content = (TextView) view.findViewById(R.id.msg_tv);
			holder.c_lianxi = (TextView) view.findViewById(R.id.tel_num);
			holder.c_addtime = (TextView) view.findViewById(R.id.time);
			holder.c_backAndTime = (TextView) view.findViewById(R.id.reply_tv);
			holder.llayout = (LinearLayout) view.findViewById(R.id.llayout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A missing or empty reply hides the block; otherwise a block hidden for an earlier row is
		// made visible again.
		if (mList.get(position).get("c_backAndTime") == null
				|| mList.get(position).get("c_backAndTime").toString() == null
				|| mList.get(position).get("c_backAndTime").toString().length() <= 0) {
			holder.llayout.setVisibility(View.GONE);
		} else {
			if (holder.llayout.getVisibility() == View.GONE) {
				holder.llayout.setVisibility(View.VISIBLE);
			}
		}
		holder.c_name.setText(mList.get(position).get("c_name").toString());

		// 转化字符串.配置显示的时候的格式
		holder.c_content.setText(mList.get(position).get("c_content").toString().trim());
		// The last two characters are masked, with the cut based on the trimmed length: "12345"
		// shows as "123**". Values of two characters or fewer are shown unmasked.
		if (mList.get(position).get("c_lianxi").toString().trim().length() > 2) {
			holder.c_lianxi.setText("手机："
					+ mList.get(position).get("c_lianxi").toString()
							.substring(0, mList.get(position).get("c_lianxi").toString().trim().length() - 2) + "**");
		} else {
			holder.c_lianxi.setText("手机：" + mList.get(position).get("c_lianxi").toString());
		}
		// Keeps the text before the first space; a value without a space, or a failed cut, shows
		// the whole text.
		if (mList.get(position).get("c_addtime").toString().indexOf(" ") != -1) {
			try {
				holder.c_addtime.setText(mList.get(position).get("c_addtime").toString()
						.substring(0, mList.get(position).get("c_addtime").toString().indexOf(" ")));
			} catch (Exception e) {
				holder.c_addtime.setText(mList.get(position).get("c_addtime").toString());
			}
		} else {
			holder.c_addtime.setText(mList.get(position).get("c_addtime").toString());
		}

		int i;
		// 拆分.
		String temp = mList.get(position).get("c_backAndTime") == null ? "" : mList.get(position).get("c_backAndTime").toString().trim();
		// 回复内容与时间以$符号分隔
		i = temp.indexOf("$");
		if (i != -1) {
			try {
				i = i + 1;
				int j = temp.substring(i, temp.length()).indexOf(" ");
				if (j != -1) {
					holder.c_backAndTime.setText(temp.substring(0, i - 1) + "【"
							+ temp.substring(i, temp.length()).substring(0, j) + "】");
				} else {
					holder.c_backAndTime.setText(temp.substring(0, i - 1) + "【" + temp.substring(i, temp.length()) + "】");
				}
			} catch (Exception e) {
				holder.c_backAndTime.setText(temp);
			}

		} else {
			holder.c_backAndTime.setText(temp);
		}
		return view;
	}

	public class ViewHolder {
		TextView c_name = null;
		TextView c_content = null;
		TextView c_lianxi = null;
		TextView c_addtime = null;
		TextView c_backAndTime = null;
		LinearLayout llayout = null;
	}
}
