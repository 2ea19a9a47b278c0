/*
 * Flat-list counterpart of ExpandableDataAdapter. Items come from a ListLoader built from the
 * params, item ids are positions, and rows are drawn by holders from createViewHolder.
 * notifyDataSetChanged runs on load completion or error once the adapter has been registered
 * through addListener.
 */
package com.obdera.chinaacc.jijiao.pad.loader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;

/** Adapter that stores items in a list */
public abstract class ListDataAdapter<D> extends BaseAdapter implements LoadListener {

    /**
     * Instance variables 
     */
    private DataSource loader;
    protected Context context;

    /**
     * Constructor that uses a new ListLoader to fetch the data
     * asynchronously.
     */
    public ListDataAdapter(Context context, LoadParams params) {
        this.context = context;
        initLoader(params);
    }

    public void addListener(LoadListener listener) {
        loader.addListener(listener);
    }

    private void initLoader(LoadParams params) {
        loader = new ListLoader<D>(params);
    }

    /** @see Adapter#getCount() */
    @Override
    public int getCount() {
        // The count is zero until a load succeeds with at least one item. A later empty or failed
        // load keeps the old items.
        return this.loader.size();
    }

    /** @see Adapter#getItem(int) */
    @Override
    public Object getItem(int position) {
        // ListLoader throws IllegalArgumentException for a negative position; a position past the
        // end throws from the list.
        return this.loader.getItem(position);
    }

    /** @see Adapter#getItemId(int) */
    @Override
    public long getItemId(int position) {
        return position;
    }

    
    /**
     * @see LoadListener#onError(Throwable)
     */
    @Override
    public void onError(Throwable error) {
        notifyDataSetChanged();
    }

    /**
     * @see LoadListener#onComplete()
     */
    @Override
    public void onComplete() {
        notifyDataSetChanged();
    }

    /** reload the items in this adapter */
    public void reload() {
        this.loader.reload();
    }

    
    public Object getData() {
        return this.loader.getData();
    }

    /**
     * @see Adapter#getView(int, View, ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ExpandableItem item = null;
        
        // A recycled view is reused only when its tag is an ExpandableItem.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ExpandableItem)) {
            item = createViewHolder();
        } else {
            item = (ExpandableItem) convertView.getTag();
        }
        
        // A flat row is treated as group position with child 0. Selectable holders get the whole
        // data object; others get the item at this position.
        item.setPositions(position, 0);
        if (item.isSelectable()) {
            item.setExtra(getData());
        } else {
            item.setGroupAndChild(getItem(position), null);
        }
        
        return item.getView();
    }
    
    protected abstract ExpandableItem createViewHolder();
}
