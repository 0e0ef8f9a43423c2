/*
 * Feeds a fixed array of option strings to a list, one radio-style row per string, and marks the
 * row at index selected with the pressed radio image.
 */
package com.syvotor.applock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvotor.applock.R;

public class ItemAdapter extends BaseAdapter {
	String[] items;
	int selected;
	private Context context;

	public ItemAdapter(String[] items, int selceted, Context context) {
		super();
		this.items = items;
		this.selected = selceted;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call instead of reusing convertView, so an unselected
		// row never keeps a pressed image left from earlier.
		RelativeLayout r = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.dialogitems, null);
		TextView tv = (TextView) r.findViewById(R.id.dialogitem_tv);
		ImageView iv = (ImageView) r.findViewById(R.id.dialogitem_iv);
		tv.setText(items[position]);
		if (selected == position)
			iv.setImageResource(R.drawable.radio_press);
		return r;
	}
}
