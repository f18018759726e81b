/*
 * Shows a list of objects in a ListView in pages that grow as the user scrolls. The constructor
 * makes this object the list's adapter and installs a scroll listener. When the last row is on
 * screen, that listener calls addItems, which raises pageSize by pageDelta up to the list size;
 * getCount reports pageSize, so more rows appear. Each row is built in getView and filled by a
 * fill listener, which by default writes the object's toString into a plain TextView. Taps go to
 * an optional click listener along with the row's object.
 */
package d.android.base;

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

public class DComplexListAdapter<T> extends BaseAdapter {

	/**
	 * Number of rows that getCount reports; it only grows through addItems and is capped to
	 * objects.size() by both addItems and getCount.
	 */
	public int pageSize = DEFAULT_PAGE_SIZE;
	/**
	 * Rows added per call of addItems; with the default of 1, each scroll event at the end of the
	 * list reveals one more row.
	 */
	public int pageDelta = DEFAULT_PAGE_DELTA;

	public Context context;
	public List<T> objects;

	public ListView lv;

	public LayoutInflater layoutInflater;

	public int itemLayoutId;

	/**
	 * Layout id 0 means no layout resource, so getView builds a bare TextView and gives it id
	 * DEFAULT_ITEM_TV_ID.
	 */
	public static int DEFAULT_ITEM_LAYOUT_ID = 0;
	public static int DEFAULT_ITEM_TV_ID = 1;
	public static int DEFAULT_PAGE_SIZE = 50;
	public static int DEFAULT_PAGE_DELTA = 1;

	/**
	 * Maps an adapter position to its on-screen child. Example: first visible position 10 and
	 * position 12 give child 2. Positions that are not visible give an index outside the child
	 * range, for which getChildAt returns null.
	 */
	public static View getViewAtPosition(ListView lv, int position) {
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}
	
	public DComplexListAdapter(ListView list, List<T> objects) {
		this(list, objects, DEFAULT_ITEM_LAYOUT_ID, null, null,
				DEFAULT_PAGE_SIZE, DEFAULT_PAGE_DELTA);
	}

	public DComplexListAdapter(ListView list, List<T> objects,
			int itemLayoutID, ComplexListAdapterFillListener<T> fillListener) {
		this(list, objects, itemLayoutID, fillListener, null,
				DEFAULT_PAGE_SIZE, DEFAULT_PAGE_DELTA);
	}
	
	public DComplexListAdapter(ListView list, List<T> objects,
			int itemLayoutID, ComplexListAdapterFillListener<T> fillListener,
			ComplexListAdapterClickListener<T> clickListener) {
		this(list, objects, itemLayoutID, fillListener, clickListener,
				DEFAULT_PAGE_SIZE, DEFAULT_PAGE_DELTA);
	}

	/**
	 * The listeners are stored before setAdapter runs at the end, so the list's first getView
	 * already finds a fill listener.
	 */
	public DComplexListAdapter(ListView list, List<T> objects,
			int itemLayoutID, ComplexListAdapterFillListener<T> fillListener,
			ComplexListAdapterClickListener<T> clickListener, int pageSize,
			int pageDelta) {
		this.lv = list;
		this.context = list.getContext();
		this.layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.objects = objects;
		this.itemLayoutId = itemLayoutID;
		this.pageSize = pageSize;
		this.pageDelta = pageDelta;

		this.fillListener = fillListener;
		this.clickListener = clickListener;

		// if no fillListener is set, tries
		// to call toString method of the object
		if (this.fillListener == null) {
			// A null object shows as an empty row; a row that is not a TextView is left unfilled.
			this.fillListener = new ComplexListAdapterFillListener<T>() {
				@Override
				public void onFill(View item, int row, T object) {
					try {
						TextView tv = (TextView) item;
						tv.setText(object == null ? "" : object.toString());
					}
					catch(Exception e) {}
				}
			};
		}

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: rows 40 to 49 visible out of 50 gives 40 + 10 = 50, which equals the
				// total, so the end is reached; the zero check skips an empty list.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (lastInScreen == totalItemCount && totalItemCount > 0) {
					if (addItems()){
						notifyDataSetChanged();						
					}
				}
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition goes through getItem, so the object passed on is
				// objects.get(position).
				if (DComplexListAdapter.this.clickListener != null) {
					DComplexListAdapter.this.clickListener.onClick(position, 
							(T)lv.getItemAtPosition(position),view);
				}
			}
		});
		
		lv.setClickable(true);
		lv.setFocusable(false);
		lv.setAdapter(this);
	}

	public interface ComplexListAdapterFillListener<T> {
		public void onFill(View item, int row, T object);
	}

	public interface ComplexListAdapterClickListener<T> {
		public void onClick(int row ,T object, View view);
	}

	public ComplexListAdapterFillListener<T> fillListener = null;
	public ComplexListAdapterClickListener<T> clickListener = null;

	/**
	 * Checks and adds more items to be displayed by the Adapter
	 * 
	 * @return true if more items are displayed now
	 */
	public boolean addItems() {
		// Locks on the same context as getCount, so the update and clamp are not interleaved with
		// a count read. Example: pageSize 50, delta 1 and 120 objects give 51 and true. With 50
		// objects the value is capped back to 50 and false is returned, so no refresh happens.
		synchronized (context) {
			int oldPageSize = this.pageSize;
			pageSize += pageDelta;
			if (pageSize > objects.size())
				pageSize = objects.size();
			if (oldPageSize < pageSize)
				return true;
			else
				return false;
		}
	}

	/**
	 * @return Current count of maximum of items of the current list
	 */
	@Override
	public int getCount() {
		// Clamps here as well: 20 items with pageSize 50 reports 20 and lowers pageSize to 20 for
		// good.
		synchronized (context) {
			if (pageSize > objects.size())
				pageSize = objects.size();
			return this.pageSize;
		}
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row and not the object.
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parentGroup) {
		// Reuses a recycled row when one is given. Otherwise it creates the default TextView or
		// inflates the layout with parentGroup, but without attaching to it.
		if (rowView == null) {
			if (itemLayoutId == DEFAULT_ITEM_LAYOUT_ID) {
				rowView = new TextView(this.context);
				rowView.setId(DEFAULT_ITEM_TV_ID);
			} 
			else {
				rowView = layoutInflater.inflate(itemLayoutId, parentGroup,
						false);
			}
		}

		if (objects != null) {
			// The fill listener may get a recycled row, so it has to overwrite every part of the
			// row it sets.
			fillListener.onFill(rowView, position, objects.get(position));
		}

		return rowView;
	}

}
