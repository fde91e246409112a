/*
 * Base adapter for list data, kept in one private list that subclasses read through getItem and
 * getCount. The append methods add single items or whole lists at the end or the top, skip null
 * arguments, and do not call notifyDataSetChanged, so callers must refresh the view themselves.
 * clear() is the only method here that notifies. imageLoader gives subclasses the shared
 * ImageLoader instance.
 */
package cn.teltaren.xxt.widget.adapter;

import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class WrapBaseAdapter<T> extends BaseAdapter {
	
	protected ImageLoader imageLoader=ImageLoader.getInstance();
	
	private final List<T> dataList = new ArrayList<T>();

    /**
     * Returns null when the list is empty; the same null is returned if the first element is
     * itself null.
     */
    public T getFirstItem() {
        final int len = dataList.size();
        if (len > 0) {
            return dataList.get(0);
        }
        return null;
    }

    public T getLastItem() {
        final int len = dataList.size();
        if (len > 0) {
            return dataList.get(len - 1);
        }
        return null;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it alter the data
     * without any notification.
     */
    public List<T> getList() {
        return dataList;
    }

    public void appendToList(T t) {
        if (t != null) {
            dataList.add(t);
        }
    }
    /**
     * Adds at index 0, so the items already there shift down by one position.
     */
    public void appendToTopList(T t) {
        if (t != null) {
            dataList.add(0,t);
        }
    }

    public void appendToList(List<T> datas) {
        if (datas != null) {
            dataList.addAll(datas);
           }
    }
    public void appendToTopList(List<T> datas) {
        if (datas != null) {
            dataList.addAll(0,datas);
        }
    }

    /**
     * Empties the list and notifies, so attached views redraw with zero rows; clearNoRefresh
     * leaves that to the caller.
     */
    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }
    
    public void clearNoRefresh() {
        dataList.clear();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        // Positions outside 0 to count minus one return null instead of throwing.
        if (position >= 0 && position < getCount()) {
            return dataList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void remove(int position) {
        // Only positions past the end are skipped; the removal itself does not notify.
        if (position < getCount()) {
            dataList.remove(position);
        }
    }

}
