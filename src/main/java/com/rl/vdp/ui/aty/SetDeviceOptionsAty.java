package com.rl.vdp.ui.aty;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.nicky.framework.tableview.CustomTableItem;
import com.nicky.framework.tableview.UITableView;
import com.nicky.framework.tableview.ViewItem;
import com.qcwlink.smartview.R;

/**
 * A device's options, which lead to its system settings. instance is set while the screen lives, so
 * that a confirmed save in the settings closes it too.
 */
public class SetDeviceOptionsAty extends AppCompatActivity implements UITableView.TableClickListener {

    public static SetDeviceOptionsAty instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Toolbar toolbar = new Toolbar(this);
        toolbar.setTitle(R.string.dev_options);
        CustomTableItem itemSysSet = new CustomTableItem(this, 0);
        itemSysSet.setName(getString(R.string.set_sys));
        UITableView table = new UITableView(this, null);
        table.addViewItem(new ViewItem(itemSysSet, 0));
        table.commit();
        table.setTableClickListener(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(toolbar);
        root.addView(table);
        setContentView(root);
    }

    @Override
    public void onTableClick(ViewItem item) {
        // Hands the device in this screen's intent on to the settings.
        startActivity(new Intent(this, SetSysAty.class).putExtras(getIntent()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
