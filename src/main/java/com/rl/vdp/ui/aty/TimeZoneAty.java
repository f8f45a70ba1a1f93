/*
 * Shows every zone id the platform knows in a single-choice list and checks the device's current
 * zone from the intent. On a tap it sends the chosen zone to the device through ApiMgrV2 and
 * finishes with that zone as the result.
 */
package com.rl.vdp.ui.aty;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.edwintech.vdp.jni.ApiMgrV2;
import com.rl.p2plib.bean.DevTimeZone;
import com.rl.p2plib.bean.Device;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * Lists the time zones with the device's current one checked. Choosing one sends it to the device
 * and returns it under key_time_zone.
 */
public class TimeZoneAty extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * The same array backs the adapter and is indexed in onItemClick, so list positions map
     * straight to ids.
     */
    private final String[] mZoneIds = TimeZone.getAvailableIDs();
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevice = getIntent().getParcelableExtra("key_dev_info");
        DevTimeZone curTimeZone = getIntent().getParcelableExtra("key_time_zone");
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, mZoneIds));
        // Gives -1 when the device's zone is not among the platform ids, and then nothing is
        // checked.
        int current = Arrays.asList(mZoneIds).indexOf(curTimeZone.getZoneId());
        if (current >= 0) {
            listView.setItemChecked(current, true);
            listView.setSelection(current);
        }
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DevTimeZone timeZone = new DevTimeZone(mZoneIds[position]);
        ApiMgrV2.setDevTimeZone(mDevice.getDevId(), timeZone);
        // The caller reads the chosen zone back under the same key it used to send the current
        // one.
        setResult(RESULT_OK, new Intent().putExtra("key_time_zone", timeZone));
        finish();
    }
}
