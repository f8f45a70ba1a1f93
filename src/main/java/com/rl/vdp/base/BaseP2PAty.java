/*
 * Gives each device screen a fixed start-up order, registration with the P2P layer for the
 * screen's life, and a loading dialog with an optional timeout. onCreate reads the device, lets
 * the subclass build its views, then registers the subclass's callback and connects; onDestroy
 * undoes the registration. MyP2PCallBack turns status reports for this screen's device into
 * main-thread calls of onP2PStatusChanged, while the answer methods are left for subclasses to
 * override.
 */
package com.rl.vdp.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.edwintech.vdp.jni.ApiMgrV2;
import com.qcwlink.smartview.R;
import com.rl.commons.bean.EdwinEvent;
import com.rl.commons.interf.EdwinTimeoutCallback;
import com.rl.p2plib.bean.DevSysSet;
import com.rl.p2plib.bean.DevTimeZone;
import com.rl.p2plib.bean.Device;
import com.rl.p2plib.bean.MicroGain;
import com.rl.p2plib.bean.VoiceData;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of the screens of one device: takes the device from the intent under key_dev_info, builds
 * the screen, and follows the device through the P2P layer for the screen's life.
 */
public abstract class BaseP2PAty extends AppCompatActivity {

    protected Device mDevice;
    /** The device's online state as the P2P layer last reported it; changed on the main thread. */
    protected boolean isOnline = false;

    private MyP2PCallBack mP2PCallBack;
    private MaterialDialog mLoadDialog;
    private Timer mLoadTimer;

    protected abstract int getLayoutId();

    protected abstract void initToolBar();

    protected abstract void initViewsAndEvents();

    protected abstract void onP2PStatusChanged();

    protected abstract void onClickView(View v);

    protected abstract MyP2PCallBack getP2PCallBack();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry the device under key_dev_info, since getDevId is called on it
        // below; subclasses can already use mDevice while they build their views.
        mDevice = getIntent().getParcelableExtra("key_dev_info");
        setContentView(getLayoutId());
        initToolBar();
        initViewsAndEvents();
        mP2PCallBack = getP2PCallBack();
        // Registering before connect means that a report coming in reply to connect finds the
        // callback in place.
        ApiMgrV2.addCallback(mP2PCallBack);
        ApiMgrV2.connect(mDevice.getDevId());
    }

    @Override
    protected void onDestroy() {
        // The callback is removed first so that no answer reaches this screen after it is gone;
        // hideLoadDialog then also cancels a pending timeout.
        ApiMgrV2.removeCallback(mP2PCallBack);
        hideLoadDialog();
        super.onDestroy();
    }

    protected void initCommonToolBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected Activity getActivity() {
        return this;
    }

    protected void gotoActivityForResult(Class<? extends Activity> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Shows a modal loading dialog. Unless hideLoadDialog comes first, the callback's onTimeOut is
     * called, off the main thread, once its timeout has passed.
     */
    protected void showLoadDialog(final EdwinTimeoutCallback callback, String msg) {
        // Drops any earlier dialog and timer, so at most one of each exists at a time.
        hideLoadDialog();
        mLoadDialog = new MaterialDialog.Builder(this)
                .content(msg != null ? msg : getString(R.string.loading))
                .progress(true, 0)
                .cancelable(false)
                .show();
        if (callback != null) {
            // A daemon timer that runs on real time, not on the main looper, so onTimeOut fires on
            // the timer's thread and must post any view work to the main thread.
            mLoadTimer = new Timer(true);
            mLoadTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    callback.onTimeOut();
                }
            }, callback.getTimeout());
        }
    }

    protected void hideLoadDialog() {
        // Cancelling before the task runs stops onTimeOut; both fields are set to null, so a
        // second call does nothing.
        if (mLoadTimer != null) {
            mLoadTimer.cancel();
            mLoadTimer = null;
        }
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }

    protected boolean isSameDevice(String did) {
        // False when no device is set; a null did also gives false.
        return mDevice != null && mDevice.getDevId().equals(did);
    }

    protected void postEdwinEvent(int code, Object content) {
        EventBus.getDefault().post(new EdwinEvent(code, content));
    }

    /**
     * Receives the P2P layer's answers, on its thread. The answers do nothing unless overridden;
     * the device's online state is followed here.
     */
    public class MyP2PCallBack implements ApiMgrV2.P2PCallBack {

        @Override
        public void onStatus(String did, final boolean online) {
            // Reports for other devices also reach this callback, so they are dropped here.
            if (isSameDevice(did)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the main thread, so isOnline is read and written only there;
                        // repeated reports of the same state call nothing.
                        if (isOnline != online) {
                            isOnline = online;
                            onP2PStatusChanged();
                        }
                    }
                });
            }
        }

        /**
         * Empty, so that a subclass overrides only the answers it needs.
         */
        @Override
        public void onGetVoice(String did, int taskId, VoiceData voiceData) {
        }

        @Override
        public void onGetMicroGain(String did, int taskId, MicroGain microGain) {
        }

        @Override
        public void onGetDevSysSet(String did, int taskId, DevSysSet sysSet) {
        }

        @Override
        public void onSetDevSysSet(String did, int taskId, DevSysSet sysSet) {
        }

        @Override
        public void onGetTimeZone(String did, int taskId, DevTimeZone timezone) {
        }
    }
}
