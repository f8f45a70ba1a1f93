package com.rl.vdp.ui.aty;

import com.edwintech.vdp.jni.ApiMgrV2;
import com.nicky.framework.tableview.CustomTableItem;
import com.nicky.framework.tableview.SwitchTableItem;
import com.rl.p2plib.bean.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app in its host, Robolectric: opens a device's options, then its system settings, lets
 * the device answer and prints each row of the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        String did = "DOORBELL-1";
        SetSysAty aty = SetSysAtyTest.open(new Device(did, ApiMgrV2.getAbility(did)));
        System.out.println(aty.tvTitle.getText() + " of " + did);
        for (CustomTableItem row : SetSysAtyTest.rows(aty)) {
            String state = row instanceof SwitchTableItem ? (((SwitchTableItem) row).isChecked() ? "on" : "off") : "";
            System.out.printf("  %-26s %-10s %s%n", row.getName(), row.getValue(), state);
        }
    }
}
