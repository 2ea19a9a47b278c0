/*
 * Base adapter for an expandable list whose groups come from a ListLoader built from the given
 * params. The group count and group objects are read from the loader, and group and child ids are
 * their positions. Each row is drawn by an ExpandableItem holder that a subclass creates. As a
 * LoadListener it refreshes on completion or error, but only after it has been passed to
 * addListener. reload starts a new load. Child counts and child objects are left to subclasses.
 */
package com.obdera.chinaacc.jijiao.pad.loader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;

public abstract class ExpandableDataAdapter<D> extends BaseExpandableListAdapter implements LoadListener {

    /**
     * Instance variables 
     */
    protected Context context;
    /**
     * This is always a ListLoader<D>, so its size and items are those of the last successful load
     * that returned at least one item.
     */
    private DataSource loader;

    /**
     * Constructor that uses a new ListLoader to fetch the data
     * asynchronously.
     */
    public ExpandableDataAdapter(Context context, LoadParams params) {
        this.context = context;
        initLoader(params);
    }

    public void addListener(LoadListener listener) {
        loader.addListener(listener);
    }

    private void initLoader(LoadParams params) {
        loader = new ListLoader<D>(params);
    }

    /** @see android.widget.ExpandableListAdapter#getGroupCount() */
    @Override
    public int getGroupCount() {
        return this.loader.size();
    }

    /** @see android.widget.ExpandableListAdapter#getGroup(int) */
    @Override
    public Object getGroup(int group) {
        return this.loader.getItem(group);
    }

    /** @see android.widget.ExpandableListAdapter#getGroupId(int) */
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. With hasStableIds returning true, the list treats the same
        // position as the same row across refreshes.
        return groupPosition;
    }

    /** @see android.widget.ExpandableListAdapter#getChildId(int, int) */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /** @see android.widget.ExpandableListAdapter#isChildSelectable(int, int) */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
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
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
     * android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        
        ExpandableItem item = null;
        // A recycled view is reused only if its tag is an ExpandableItem; otherwise a new holder
        // is created.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ExpandableItem)) {
            item = createGroupViewHolder();
        } else {
            item = (ExpandableItem) convertView.getTag();
        }
        
        item.setSelected(isExpanded);
        // A selectable holder gets the loader's whole data object. Any other holder gets its own
        // group object and no child.
        if (item.isSelectable()) {
            item.setExtra(getData());
        } else {
            item.setGroupAndChild(getGroup(groupPosition), null);
        }
        
        return item.getView();
    }

    /**
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
     * android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        
        ExpandableItem item = null;
        
        // A null tag fails the instanceof test, so this check has the same effect as the one in
        // getGroupView.
        if (convertView == null || !(convertView.getTag() instanceof ExpandableItem)) { 
            item = createChildViewHolder();
        } else {
            item = (ExpandableItem) convertView.getTag();
        }
        
        // Unlike group holders, child holders are told their group and child positions before they
        // are filled.
        item.setPositions(groupPosition, childPosition);
        if (item.isSelectable()) {
            item.setExtra(getData());
        } else {
            item.setGroupAndChild(getGroup(groupPosition), getChild(groupPosition, childPosition));
        }
        
        return item.getView();
    }
    
    protected abstract ExpandableItem createChildViewHolder();
    
    protected abstract ExpandableItem createGroupViewHolder();

}
