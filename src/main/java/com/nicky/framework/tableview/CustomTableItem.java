package com.nicky.framework.tableview;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A table row: an icon, a name and, at the end, a value.
 */
public class CustomTableItem extends LinearLayout {

    private final ImageView ivIcon;
    private final TextView tvName;
    private final TextView tvValue;

    /**
     * @param style the row's style; every row here has the one look
     */
    public CustomTableItem(Context context, int style) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        ivIcon = new ImageView(context);
        tvName = new TextView(context);
        tvName.setPadding(padding, 0, padding, 0);
        tvValue = new TextView(context);
        addView(ivIcon);
        addView(tvName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(tvValue);
    }

    public void setIconImageResource(int resId) {
        ivIcon.setImageResource(resId);
    }

    public void setName(String name) {
        tvName.setText(name);
    }

    public CharSequence getName() {
        return tvName.getText();
    }

    public void setValue(String value) {
        tvValue.setText(value);
    }

    public CharSequence getValue() {
        return tvValue.getText();
    }

    /** Greys the row out when it is not enabled. */
    public void setBgEnabled(boolean enabled) {
        setAlpha(enabled ? 1f : 0.4f);
    }
}
