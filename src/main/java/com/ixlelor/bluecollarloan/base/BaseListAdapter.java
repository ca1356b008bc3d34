/*
 * Generic list adapter base holding items in a public list that starts empty; subclasses supply
 * getView. clear and addAll change the list and notify the attached view, and item ids are just
 * positions.
 */
package com.ixlelor.bluecollarloan.base;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	/**
	 * 当前数据源
	 */
	public List<T> items;

	/**
	 * 当前Activity的上下文
	 */
	protected Activity activity;

	public BaseListAdapter(Activity activity) {
		this.activity = activity;
		this.items = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		if (items == null || items.size() == 0) {
			return 0;
		} else {
			return items.size();
		}
	}

	public void clear() {
		if (items != null && items.size() >= 0) {
			items.clear();
		}
		this.notifyDataSetChanged();
	}

	public void addAll(List<T> newItems) {
		if (newItems != null) {
			for (int i = 0; i < newItems.size(); i++) {
				items.add(newItems.get(i));
			}
			// Notifies only for a non-null argument; an empty list still triggers a notify.
			this.notifyDataSetChanged();
		}
	}

	@Override
	public T getItem(int location) {
		// Out-of-range positions throw from List.get.
		return items.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}


}
