/*
 * Adds a SwitchCompat after the row's icon, name and value, and relays its two kinds of change to
 * one OnSwitchListener, tagged with the id given in setOnSwitchListener. onSwitchChanged comes
 * from the checked-state listener, so it fires for setChecked, toggleSwitch and taps alike.
 * onSwitchClick comes from the click listener, so it fires only for taps.
 */
package com.nicky.framework.tableview;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

/**
 * A table row with a switch at its end. Every change of the switch, by code or by hand, is
 * reported to the OnSwitchListener with the row's view id.
 */
public class SwitchTableItem extends CustomTableItem {

    private final SwitchCompat mSwitch;
    /**
     * Zero until setOnSwitchListener is called; it is passed back unchanged, so one listener can
     * serve many rows.
     */
    private int mViewId;
    private OnSwitchListener mListener;

    public SwitchTableItem(Context context) {
        super(context, 0);
        mSwitch = new SwitchCompat(context);
        addView(mSwitch);
        // CompoundButton reports only real changes, so setChecked with the current state calls
        // nothing.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener != null) {
                    mListener.onSwitchChanged(mViewId, isChecked);
                }
            }
        });
        mSwitch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSwitchClick(mViewId);
                }
            }
        });
    }

    public void setOnSwitchListener(int viewId, OnSwitchListener listener) {
        mViewId = viewId;
        mListener = listener;
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public void toggleSwitch() {
        mSwitch.toggle();
    }

    public interface OnSwitchListener {
        void onSwitchChanged(int viewId, boolean isChecked);

        void onSwitchClick(int viewId);
    }
}
