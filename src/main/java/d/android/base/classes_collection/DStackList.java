/*
 * Keeps items as a stack whose top is the tail: push appends and pop removes the last item, while
 * pushFirst and popFirst work on the head, so the same list can also serve as a queue. Lookups by
 * text compare each item's toString result, and toString joins items with commas and no spaces.
 */
package d.android.base.classes_collection;

import java.util.LinkedList;

public class DStackList<A> extends LinkedList<A>
{
	private static final long serialVersionUID = 7243379283811924369L;

	public DStackList()
	{
	}

	public DStackList(A v_item)
	{
		this();
		this.add(v_item);
	}

	public DStackList<A> add(DStackList<A> vi_stack)
	{
		for(A item: vi_stack)
			this.add(item);
		return this;
	}
	
	/**
	 * Overrides LinkedList.push, which inserts at the head, so pushed items land at the tail where
	 * pop takes them.
	 */
	@Override
	public void push(A e)
	{
		this.add(e);
	}

	/**
	 * Returns null on an empty list instead of throwing as LinkedList.pop does.
	 */
	@Override
	public A pop()
	{
		A o = null;
		if (this.size() > 0)
		{
			o = this.removeLast();
		}
		return o;
	}

	public A popFirst()
	{
		A o = null;
		if (this.size() > 0)
		{
			o = this.getFirst();
			this.remove(o);
		}
		return o;
	}

	public void pushFirst(A e)
	{
		this.add(0, e);
	}

	/**
	 * Inserting each item at index 0 reverses their order: pushing [a, b] onto [x] gives [b, a,
	 * x].
	 */
	public void pushFirst(DStackList<A> vi_stack)
	{
		for(A item: vi_stack)
			this.add(0, item);
	}

	@Override
	public String toString()
	{
		StringBuilder res = new StringBuilder();
		if (this.size() > 0)
		{
			res.append(this.get(0));
			for(int i = 1; i < this.size(); i++)
				res.append(",").append(this.get(i).toString());
		}
		return res.toString();
	}

	/**
	 * Copies item references into a new list, so the items themselves are shared with this one.
	 */
	@Override
	public DStackList<A> clone()
	{
		DStackList<A> res = new DStackList<A>();
		for(A v: this)
			res.add(v);
		return res;
	}
	
	public boolean exists(A item)
	{
		return this.contains(item);
	}
	
	public boolean exists(String valueAsString)
	{
		for(A item: this)
			if (item.toString().equals(valueAsString))
				return true;
		return false;
	}

	public boolean exists(String valueAsString, boolean ignoreCase)
	{
		if (ignoreCase)
			valueAsString = valueAsString.toLowerCase();
		for(A item: this)
			if ((ignoreCase ? item.toString().toLowerCase() : item.toString()).equals(valueAsString))
				return true;
		return false;
	}

	public A get(String valueAsString)
	{
		for(A item: this)
			if (item.toString().equals(valueAsString))
				return item;
		return null;
	}

	public A get(String valueAsString, boolean ignoreCase)
	{
		if (ignoreCase)
			valueAsString = valueAsString.toLowerCase();
		for(A item: this)
			if ((ignoreCase ? item.toString().toLowerCase() : item.toString()).equals(valueAsString))
				return item;
		return null;
	}

}
