package com.nicky.framework.tableview;

import android.view.View;

/**
 * A row of a UITableView: its view and the id that tells it apart in a click.
 */
public class ViewItem {

    private final View view;
    private final int viewId;

    public ViewItem(View view, int viewId) {
        this.view = view;
        this.viewId = viewId;
    }

    public View getView() {
        return view;
    }

    public int getViewId() {
        return viewId;
    }
}
