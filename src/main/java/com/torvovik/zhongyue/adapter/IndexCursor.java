package com.torvovik.zhongyue.adapter;

import android.database.AbstractCursor;
import android.database.DataSetObserver;
import android.widget.Adapter;

import java.util.Map;

/*
 * 记录：城市列表的首字母游标，供AlphabetIndexer使用
 */
public class IndexCursor extends AbstractCursor {

	private Adapter mAdapter;

	public IndexCursor(Adapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Observers go straight onto the adapter, so the indexer drops its cache on every
	 * notifyDataSetChanged.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { "c_startletter" };
	}

	/**
	 * Column 0: the row's c_startletter, a Character in letter title rows and a String elsewhere.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public String getString(int column) {
		return String.valueOf(((Map<String, Object>) mAdapter.getItem(getPosition())).get("c_startletter"));
	}

	@Override
	public short getShort(int column) {
		return 0;
	}

	@Override
	public int getInt(int column) {
		return 0;
	}

	@Override
	public long getLong(int column) {
		return 0;
	}

	@Override
	public float getFloat(int column) {
		return 0;
	}

	@Override
	public double getDouble(int column) {
		return 0;
	}

	@Override
	public boolean isNull(int column) {
		return false;
	}
}
