/*
 * Keeps rows in a list and builds the visible table from it only in commit, which empties the
 * layout and re-adds each row in order with a one-pixel divider between neighbours. Every row's
 * click goes through one listener field that is read at click time, so setTableClickListener can
 * come before or after commit.
 */
package com.nicky.framework.tableview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.nicky.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical table of rows with dividers between them. Rows are added, then shown by commit; a tap
 * on a clickable row is reported to the TableClickListener.
 */
public class UITableView extends LinearLayout {

    private final List<ViewItem> mItems = new ArrayList<>();
    private TableClickListener mListener;

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void clear() {
        mItems.clear();
        removeAllViews();
    }

    public void addViewItem(ViewItem item) {
        mItems.add(item);
    }

    public void commit() {
        removeAllViews();
        for (final ViewItem item : mItems) {
            // True from the second row on, so three rows give five children: row, divider, row,
            // divider, row.
            if (getChildCount() > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.divider));
                addView(divider, LayoutParams.MATCH_PARENT, 1);
            }
            addView(item.getView());
            // Setting a click listener makes the row clickable, so setClickable(row, false) takes
            // effect only if it follows commit.
            item.getView().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null && v.isClickable()) {
                        mListener.onTableClick(item);
                    }
                }
            });
        }
    }

    public void setTableClickListener(TableClickListener listener) {
        mListener = listener;
    }

    public void setClickable(View row, boolean clickable) {
        row.setClickable(clickable);
    }

    public interface TableClickListener {
        void onTableClick(ViewItem item);
    }
}
