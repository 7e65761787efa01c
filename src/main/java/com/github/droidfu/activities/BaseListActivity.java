/*
 * Gives an AppCompatActivity subclass ListActivity-style list handling: the first getListView call
 * looks up the list, attaches the optional empty view and installs a click listener that forwards
 * to onListItemClick. setListAdapter and getListAdapter go through getListView, so the layout
 * holding android.R.id.list must already be set as content view.
 */
package com.github.droidfu.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * An extension of {@link android.support.v7.app.AppCompatActivity} that provides functionality
 * similar to that of {@link android.app.ListActivity}.
 * </p>
 * In particular; it allows handling behavior common to all list using activities.
 *
 */
public abstract class BaseListActivity extends AppCompatActivity {
    private ListView mListView;
    private TextView mEmptyView;

    public ListView getListView() {
        if (mListView == null) {
            mListView = (ListView) findViewById(android.R.id.list);
            if (mListView == null) {
                // The field stays null here, so a later call repeats the lookup instead of
                // returning a half-initialised list.
                throw new RuntimeException("ListView cannot be null. " + "Please set a valid ListViewId");
            }
            mEmptyView = (TextView) findViewById(android.R.id.empty);
            if (mEmptyView != null) mListView.setEmptyView(mEmptyView);
            mListView.setOnItemClickListener(new ListOnItemClickListener());
        }

        return mListView;
    }

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    // Default implementation method
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Override
    }

    protected ListAdapter getListAdapter() {
        return getListView().getAdapter();
    }

    /**
     * This method will set the selection of the ListView to a specified index.
     *
     *
     * @param position - index starting from 0
     */
    public void setSelection(int position) {
        // Reads the field directly, so getListView must have run first or this fails with a null
        // reference.
        mListView.setSelection(position);
    }

    private final class ListOnItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            // The cast holds because this listener is only installed on the ListView found in
            // getListView.
            onListItemClick((ListView) l, v, position, id);
        }
    }
}
