package com.renbevo.android.marineweather;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of sections, each a header row followed by the rows of its own adapter. getItem gives the
 * header String on a header row and the section adapter's item on the others; getItemId gives the
 * position.
 */
public class SeparatedListAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;

	private final ArrayAdapter<String> headers;
	private final List<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.favorite_header);
	}

	public void addSection(String header, Adapter adapter) {
		headers.add(header);
		sections.add(adapter);
	}

	/** The section index of position, which is left as the row within the section (0 is the header). */
	private int section(int[] position) {
		for (int i = 0; i < sections.size(); i++) {
			int size = sections.get(i).getCount() + 1;
			if (position[0] < size) {
				return i;
			}
			position[0] -= size;
		}
		return -1;
	}

	public int getCount() {
		int count = 0;
		for (Adapter adapter : sections) {
			count += adapter.getCount() + 1;
		}
		return count;
	}

	public Object getItem(int position) {
		int[] row = {position};
		int i = section(row);
		if (i < 0) {
			return null;
		}
		return row[0] == 0 ? headers.getItem(i) : sections.get(i).getItem(row[0] - 1);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int count = 1;
		for (Adapter adapter : sections) {
			count += adapter.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int[] row = {position};
		int i = section(row);
		if (row[0] == 0) {
			return TYPE_HEADER;
		}
		int type = 1;
		for (int j = 0; j < i; j++) {
			type += sections.get(j).getViewTypeCount();
		}
		return type + sections.get(i).getItemViewType(row[0] - 1);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int[] row = {position};
		int i = section(row);
		if (row[0] == 0) {
			return headers.getView(i, convertView, parent);
		}
		return sections.get(i).getView(row[0] - 1, convertView, parent);
	}
}
