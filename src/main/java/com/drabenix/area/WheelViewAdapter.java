package com.drabenix.area;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object that gets notified when the data set changes.
	 */
    void registerDataSetObserver(DataSetObserver observer);
    
	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * @param observer the object to unregister.
	 */
    void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Returns the view for a specified item
	 * @param index the item index
	 * @param cachedView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
    View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Returns the number of items wheel
	 * @return the items count
	 */
    int getItemsCount();

	/**
	 * Returns the empty item view
	 * @param cachedView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item view or null
	 */
    View getEmptyItem(View cachedView, ViewGroup parent);
}
