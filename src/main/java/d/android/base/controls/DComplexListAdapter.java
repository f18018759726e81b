/*
 * Binds a List to a ListView and shows it page by page: pageSize is the count of items the adapter
 * reports, and a scroll listener grows it by pageDelta whenever the last row becomes visible,
 * until it reaches the list size. Each row view is either a plain TextView or an inflated layout,
 * and a fill listener writes the item into it; without one, the item's toString text is set on the
 * view. The constructor wires the scroll and click listeners and sets itself as the ListView's
 * adapter, so constructing it is enough to display the list.
 */
package d.android.base.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class DComplexListAdapter<T> extends BaseAdapter
{
	/**
	 * Static and not final, so changing these alters the defaults of every adapter created
	 * afterwards.
	 */
	public static int DEFAULT_ITEM_TV_ID = 1; // id of the default TextView item, which shows the object's string representation
	public static int DEFAULT_PAGE_SIZE = 50;
	public static int DEFAULT_PAGE_DELTA = 1;
	public static int DEFAULT_ITEM_LAYOUT_ID = 0;

	public interface ComplexListAdapterClickListener<T>
	{
		void onClick(int position, T object, View view);
	}

	public interface ComplexListAdapterFillListener<T>
	{
		void onFill(View val_View, int val_position, T val_object);
	}

	public int pageSize = DEFAULT_PAGE_SIZE;
	public int pageDelta = DEFAULT_PAGE_DELTA;

	public Context context;
	public ListView lv;
	public LayoutInflater layoutInflater;
	public List<T> objects;
	public int itemLayoutId;

	public ComplexListAdapterFillListener<T> fillListener = null;
	public ComplexListAdapterClickListener<T> clickListener = null;

	public DComplexListAdapter(ListView vi_listView, List<T> vi_objects)
	{
		this(vi_listView, vi_objects, DEFAULT_ITEM_LAYOUT_ID, null, null, DEFAULT_PAGE_SIZE, DEFAULT_PAGE_DELTA);
	}

	public DComplexListAdapter(ListView vi_listView, List<T> vi_objects, int vi_itemLayoutId, ComplexListAdapterFillListener<T> vi_fillListener)
	{
		this(vi_listView, vi_objects, vi_itemLayoutId, vi_fillListener, null, DEFAULT_PAGE_SIZE, DEFAULT_PAGE_DELTA);
	}

	public DComplexListAdapter(ListView vi_listView, List<T> vi_objects, int vi_itemLayoutId, ComplexListAdapterFillListener<T> vi_fillListener, ComplexListAdapterClickListener<T> vi_clickListener)
	{
		this(vi_listView, vi_objects, vi_itemLayoutId, vi_fillListener, vi_clickListener, DEFAULT_PAGE_SIZE, DEFAULT_PAGE_DELTA);
	}

	public DComplexListAdapter(ListView vi_listView, List<T> vi_objects, int vi_itemLayoutId, ComplexListAdapterFillListener<T> vi_fillListener, ComplexListAdapterClickListener<T> vi_clickListener,
			int vi_pageSize, int vi_pageDelta)
	{
		this.lv = vi_listView;
		this.context = lv.getContext();
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.objects = vi_objects;
		itemLayoutId = vi_itemLayoutId;
		pageSize = vi_pageSize;
		pageDelta = vi_pageDelta;
		fillListener = vi_fillListener;
		clickListener = vi_clickListener;
		if (fillListener == null)
			fillListener = new ComplexListAdapterFillListener<T>()
			{
				// Only fills a row that is a TextView; for any other view the cast fails and the
				// exception is ignored, leaving the row as it was.
				public void onFill(View val_View, int val_position, T val_object)
				{
					try
					{
						((TextView) val_View).setText(val_object == null ? "" : val_object.toString());
					}
					catch(Exception ex)
					{
					}
				}
			};
		lv.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// The last row is on screen when the first visible position plus the visible count
				// equals the total, e.g. 40 + 10 == 50.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (lastInScreen == totalItemCount && totalItemCount > 0)
					if (addItems()) // THERE ARE ITEMS TO ADD
						notifyDataSetChanged();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (clickListener != null)
					clickListener.onClick(position, (T) lv.getItemAtPosition(position), view);
			}
		});
		lv.setClickable(true);
		lv.setFocusable(false);
		lv.setAdapter(this);
	}

	/**
	 * Grows pageSize by pageDelta, clamped to the list size, and reports whether it grew: with 120
	 * items, size 50 and delta 1 it becomes 51 and returns true; at 120 it stays and returns
	 * false. Shares the context lock with getCount.
	 */
	public boolean addItems()
	{
		synchronized(context)
		{
			int oldMax = pageSize;
			pageSize += pageDelta;
			if (pageSize > objects.size())
				pageSize = objects.size();
			return oldMax < pageSize;
		}
	}

	@Override
	public int getCount()
	{
		synchronized(context)
		{
			// Clamping here also covers a list that shrank below pageSize since the last call.
			if (pageSize > objects.size())
				pageSize = objects.size();
			return pageSize;
		}
	}

	@Override
	public Object getItem(int position)
	{
		return objects.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null)
			if (itemLayoutId == DEFAULT_ITEM_LAYOUT_ID)
			{
				v = new TextView(context);
				v.setId(DEFAULT_ITEM_TV_ID);
			}
			else
				v = layoutInflater.inflate(itemLayoutId, parent, false); // NOT BE ADDED
		else
			v = convertView;
		if (objects != null)
			fillListener.onFill(v, position, objects.get(position));
		return v;
	}

	public static View getViewAtPosition(ListView lv, int pos)
	{
		// Converts an adapter position to an index among the rows on screen; positions outside the
		// visible range give null from getChildAt.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}
}
