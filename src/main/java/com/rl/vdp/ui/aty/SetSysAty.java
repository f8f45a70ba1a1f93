/*
 * Shows and edits a device's system settings: time zone, language, speaker volume, microphone
 * gain, automatic update, restart, preview unlock and the external ringing button. Rows are built
 * once and added to two tables only when the device reports the matching capability. The first
 * time the device is seen online it requests settings, time zone, volume and gain. P2P callbacks
 * store each reply in a field and post a message to a main-looper handler, which refreshes the
 * rows. Edits to system settings go through save(), which changes mSysSet, sends it only if it
 * differs from the mOrigSysSet snapshot, and waits for onSetDevSysSet before the handler hides the
 * loading dialog and usually closes the screen.
 */
package com.rl.vdp.ui.aty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.edwintech.vdp.jni.ApiMgrV2;
import com.nicky.framework.slidinglayout.SlidingLayout;
import com.nicky.framework.tableview.CustomTableItem;
import com.nicky.framework.tableview.SwitchTableItem;
import com.nicky.framework.tableview.UITableView;
import com.nicky.framework.tableview.ViewItem;
import com.qcwlink.smartview.R;
import com.rl.commons.BaseApp;
import com.rl.commons.bean.EdwinItem;
import com.rl.commons.interf.EdwinTimeoutCallback;
import com.rl.p2plib.bean.DevSysSet;
import com.rl.p2plib.bean.DevTimeZone;
import com.rl.p2plib.bean.MicroGain;
import com.rl.p2plib.bean.VoiceData;
import com.rl.vdp.base.BaseP2PAty;
import com.rl.vdp.ui.dlg.ChooseDataDialog;
import com.rl.vdp.util.SnackbarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备系统设置
 */
public class SetSysAty extends BaseP2PAty implements UITableView.TableClickListener {
    /**
     * Request code for the time zone picker; onActivityResult reads a new zone from the result
     * only when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_TIMEZONE = 23;

    /**
     * Makes onP2PStatusChanged fetch device data only on the first online state it sees, so later
     * reconnects do not request it again.
     */
    private boolean isFirst = true;
    /**
     * Makes the first auto-update switch change skip the confirmation dialog and the save.
     * onSwitchChanged clears it on that change, and onSysSetChanged clears it directly when the
     * device reports the feature off.
     */
    private boolean isFirstOpen = true;

    Toolbar toolbar;
    TextView tvTitle;
    CoordinatorLayout snackbarContainer;
    SlidingLayout lyAll;
    UITableView tb02;
    UITableView tb03;
    private CustomTableItem itemTimeZone;
    private CustomTableItem itemLanguage;
    private CustomTableItem itemVoice;
    private CustomTableItem itemGain;
    private SwitchTableItem itemAutomicUpdate;
    private CustomTableItem itemRestartSet;
    private SwitchTableItem itemPreviewUnlock;
    private SwitchTableItem itemRingingButton;

    /**
     * Time of the last setSysSet send, in elapsedRealtime milliseconds; onSetDevSysSet measures
     * the reply delay against it to decide whether msg_set_ok is posted at once or delayed.
     */
    private volatile long opTime = 0;
    private Handler mHandler;
    /**
     * Filled in initViewsAndEvents so that positions 0, 1 and 2 carry values 0, 1 and 2, which
     * lets a dialog index map straight to a language value.
     */
    private List<EdwinItem> mLanguageList = new ArrayList<>();

    /**
     * Working copy that the language dialog and save() change before sending; it is replaced by
     * every settings reply from the device.
     */
    private DevSysSet mSysSet;
    /**
     * Clone of the last settings the device reported. save() compares against it and sends nothing
     * when the working copy is equal.
     */
    private DevSysSet mOrigSysSet;
    private DevTimeZone curTimeZone;
    private VoiceData mVoiceData;
    /**
     * Choices for the volume picker, 0 to 12 (13 entries); the gain list below holds 0 to 15 (16
     * entries). In both, each label is the text of its value.
     */
    private List<EdwinItem> voiceList = new ArrayList<>();
    private List<EdwinItem> gainList = new ArrayList<>();
    private MicroGain mMicroData;

    /**
     * Selects the shorter delay window in onSetDevSysSet: true after a language save, false after
     * an auto-update or restart save.
     */
    private boolean isLanguageSave = false;
    /**
     * When true, msg_set_ok closes this screen and the options screen; the language dialog clears
     * it for a real change so the screen stays open, and the handler then sets it back.
     */
    private boolean languageFlag = true;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_sys_set;
    }

    @Override
    protected void initToolBar() {
        // Binds the views that initViewsAndEvents and the P2P callbacks use later, so these
        // lookups must run before those members touch tb02, tb03 or snackbarContainer.
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tv_title);
        snackbarContainer = findViewById(R.id.snackbar_container);
        lyAll = findViewById(R.id.ly_all);
        tb02 = findViewById(R.id.tb02);
        tb03 = findViewById(R.id.tb03);
        initCommonToolBar(toolbar);
        tvTitle.setText(R.string.Item_System_set);
    }

    @Override
    protected void initViewsAndEvents() {
        // Clears before refilling so that running this again does not duplicate the entries. For
        // example, voiceList ends with 13 items labelled "0" to "12".
        voiceList.clear();
        gainList.clear();
        for (int i = 0; i <= 12; i++) {
            voiceList.add(new EdwinItem(String.valueOf(i), i));
        }
        for (int i = 0; i <= 15; i++) {
            gainList.add(new EdwinItem(String.valueOf(i), i));
        }
        // Every row object is created whatever the device supports; the capability checks below
        // only decide which rows join a table. onP2PStatusChanged still updates all of them.
        itemTimeZone = new CustomTableItem(this, 0);
        itemTimeZone.setName(getString(R.string.time_zone));
        itemTimeZone.setIconImageResource(R.mipmap.ic_devset_timezone);

        mLanguageList.clear();
        mLanguageList.add(new EdwinItem(getString(R.string.language_en), 0));
        mLanguageList.add(new EdwinItem(getString(R.string.language_ch), 1));
        mLanguageList.add(new EdwinItem(getString(R.string.language_es), 2));
        itemLanguage = new CustomTableItem(this, 0);
        itemLanguage.setName(getString(R.string.dev_language));
        itemLanguage.setIconImageResource(R.mipmap.ic_devset_language);

        itemVoice = new CustomTableItem(getActivity(), 0);
        itemVoice.setName(getString(R.string.adjust_voice));
        itemVoice.setIconImageResource(R.mipmap.ic_q1_2);

        itemGain = new CustomTableItem(getActivity(), 0);
        itemGain.setName(getString(R.string.gain_micro));
        itemGain.setIconImageResource(R.mipmap.set_ic_ac1);

        itemAutomicUpdate = new SwitchTableItem(this);
        itemAutomicUpdate.setName(getString(R.string.enable_automic_update));
        itemAutomicUpdate.setIconImageResource(R.mipmap.icon_up);
        itemAutomicUpdate.setOnSwitchListener(R.id.tb_set_automic_update, mOnSwitchListener);

        itemRestartSet = new CustomTableItem(this, 0);
        itemRestartSet.setName(getString(R.string.restart_dev));
        itemRestartSet.setIconImageResource(R.mipmap.ic_restart);

        itemPreviewUnlock = new SwitchTableItem(this);
        itemPreviewUnlock.setName(getString(R.string.enable_preview_unlock));
        itemPreviewUnlock.setIconImageResource(R.mipmap.a0_ic_edit);
        itemPreviewUnlock.setOnSwitchListener(R.id.tb_set_preview_unlock, mOnSwitchListener);

        itemRingingButton = new SwitchTableItem(this);
        itemRingingButton.setName(getString(R.string.enable_ringing_button));
        itemRingingButton.setIconImageResource(R.mipmap.ic_door);
        itemRingingButton.setOnSwitchListener(R.id.tb_set_ringing_button, mOnSwitchListener);

        // Each table is cleared, filled, then committed; rows added after commit() would not be
        // part of that build.
        tb02.clear();
        if (mDevice.supportTimezone()) {
            tb02.addViewItem(new ViewItem(itemTimeZone, R.id.tb_set_time_zone));
        }
        tb02.addViewItem(new ViewItem(itemLanguage, R.id.tb_set_language));
        if (mDevice.supportSetAudioVolume()) {
            tb02.addViewItem(new ViewItem(itemVoice, R.id.tb_set_adjust_voice));
        }
        if (mDevice.supportSetAudioGain()){
            tb02.addViewItem(new ViewItem(itemGain, R.id.tb_set_micro_gain));
        }
        if (mDevice.supportUpgradeOnLine()) {
            tb02.addViewItem(new ViewItem(itemAutomicUpdate, R.id.tb_set_automic_update));
        }
        if (mDevice.supportReset()) {
            tb02.addViewItem(new ViewItem(itemRestartSet, R.id.tb_set_reset));
        }
        tb02.commit();

        tb03.clear();
        if (mDevice.supportPreviewUnlock()) {
            tb03.addViewItem(new ViewItem(itemPreviewUnlock, R.id.tb_set_preview_unlock));
        }
        if (mDevice.supportExternalBell()) {
            tb03.addViewItem(new ViewItem(itemRingingButton, R.id.tb_set_ringing_button));
        }
        tb03.commit();
        // Both tables send row clicks to onTableClick, which picks the action by view id.
        tb02.setTableClickListener(this);
        tb03.setTableClickListener(this);
        // The handler must exist before onP2PStatusChanged runs, because that call can start
        // fetches whose replies post to mHandler.
        initHandler();
        onP2PStatusChanged();
    }

    @Override
    protected void onP2PStatusChanged() {
        tb02.setClickable(itemTimeZone, isOnline);
        itemTimeZone.setBgEnabled(isOnline);

        tb02.setClickable(itemLanguage, isOnline);
        itemLanguage.setBgEnabled(isOnline);

        tb02.setClickable(itemVoice, isOnline);
        itemVoice.setBgEnabled(isOnline);

        tb02.setClickable(itemGain, isOnline);
        itemGain.setBgEnabled(isOnline);

        // Automatic update stays disabled even when online until system settings arrive.
        // onSysSetChanged then enables it according to the online state, as later changes do.
        tb02.setClickable(itemAutomicUpdate, isOnline && mSysSet != null);
        itemAutomicUpdate.setBgEnabled(isOnline && mSysSet != null);

        tb02.setClickable(itemRestartSet, isOnline);
        itemRestartSet.setBgEnabled(isOnline);

        tb03.setClickable(itemPreviewUnlock, isOnline);
        itemPreviewUnlock.setBgEnabled(isOnline);

        tb03.setClickable(itemRingingButton, isOnline);
        itemRingingButton.setBgEnabled(isOnline);

        // The four requests are sent together; their replies arrive through the P2P callback in
        // any order, and each updates only its own row.
        if (isOnline && isFirst) {
            isFirst = false;
            getSysSet();
            getDevTimeZone();
            getVoice();
            getMicroGain();
        }
    }

    /**
     * Maps switch changes to save codes: 1 for automatic update, 3 for preview unlock, 4 for the
     * ringing button.
     */
    private SwitchTableItem.OnSwitchListener mOnSwitchListener = new SwitchTableItem.OnSwitchListener() {

        @Override
        public void onSwitchChanged(int viewId, boolean isChecked) {
            switch (viewId) {
                case R.id.tb_set_automic_update:
                    if (isFirstOpen) { // 首次回显开关状态时不提示
                        isFirstOpen = false;
                    } else {
                        if (isChecked) { // 如果是开启自动更新功能则提示
                            // Turning automatic update on asks for confirmation first. The dialog
                            // cannot be dismissed without a button, so only OK sends the change
                            // and Cancel flips the switch back.
                            new MaterialDialog.Builder(getActivity()).
                                    content(R.string.TipsAudoUpdate)
                                    .positiveText(R.string.str_ok)
                                    .negativeText(R.string.str_cancel)
                                    .cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // isChecked is captured from the enclosing call, so OK saves
                                    // the state the switch had when the dialog opened.
                                    save(1, isChecked);
                                }
                            })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            itemAutomicUpdate.toggleSwitch();
                                            hideLoadDialog();
                                        }
                                    }).show();
                        } else {
                            save(1, isChecked);
                        }
                    }
                    break;
                case R.id.tb_set_preview_unlock:
                    // Codes 3 and 4 leave isLanguageSave and saveFlag untouched, so they are sent
                    // with saveFlag 0.
                    save(3, isChecked);
                    break;
                case R.id.tb_set_ringing_button:
                    save(4, isChecked);
                    break;
            }
        }

        @Override
        public void onSwitchClick(int viewId) {
        }

    };

    private void initHandler() {
        // Bound to the main looper so that every row update posted by the P2P callbacks runs on
        // the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case R.id.msg_set_ok:
                        // Skips hiding the loading dialog when the activity is already finishing.
                        if (!isFinishing()) {
                            hideLoadDialog();
                        }
                        // After auto-update, restart, preview unlock or ringing saves, or after a
                        // language choice that left settings unchanged, both this screen and the
                        // options screen close. After a real language change only the flag is
                        // reset.
                        if (languageFlag) {
                            finish();
                            if (SetDeviceOptionsAty.instance != null) {
                                SetDeviceOptionsAty.instance.finish();
                            }
                        } else {
                            languageFlag = true;
                        }

                        break;
                    case R.id.msg_update_time_zone:
                        if (curTimeZone != null) {
                            itemTimeZone.setValue(curTimeZone.getCity());
                        }
                        break;
                    case R.id.msg_update_dev_sys:
                        // Posted after onGetDevSysSet stores new settings; shows language and
                        // switch states.
                        onSysSetChanged();
                        break;
                    case R.id.msg_update_voice:
                        onVoiceChanged();
                        break;
                    case R.id.msg_update_gain:
                        onMicroGainChanged();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Shows "0" until gain data has arrived, otherwise the reported gain as text.
     */
    private void onMicroGainChanged() {
        if (mMicroData == null) {
            itemGain.setValue("0");
        } else {
            itemGain.setValue(mMicroData.getAudioGain() + "");
        }
    }

    /**
     * Copies the reported language and the three switch values into the rows, then enables the
     * auto-update row, which onP2PStatusChanged keeps disabled while mSysSet is null.
     */
    private void onSysSetChanged() {
        if (mSysSet != null) {
            itemLanguage.setValue(mSysSet.getLanguageStr());

            // Only value 1 counts as on; any other value sets the switch off.
            if (mSysSet.getEnableAutomicUpdate() == 1) {
                itemAutomicUpdate.setChecked(true);
            } else {
                isFirstOpen = false;
                itemAutomicUpdate.setChecked(false);
            }
            tb02.setClickable(itemAutomicUpdate, isOnline);
            itemAutomicUpdate.setBgEnabled(isOnline);

            itemPreviewUnlock.setChecked(mSysSet.getEnablePreviewUnlock() == 1);
            itemRingingButton.setChecked(mSysSet.getEnableRingingButton() == 1);
        }
    }

    @Override
    public void onTableClick(ViewItem item) {
        switch (item.getViewId()) {
            case R.id.tb_set_time_zone: // 时区
                if (curTimeZone != null) {
                    // Passes the device and current zone to TimeZoneAty; the chosen zone comes
                    // back in onActivityResult.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("key_dev_info", mDevice);
                    bundle.putParcelable("key_time_zone", curTimeZone);
                    gotoActivityForResult(TimeZoneAty.class, REQUEST_CODE_TIMEZONE, bundle);
                } else {
                    SnackbarUtil.ShortSnackbar(snackbarContainer, getString(R.string.tips_data_get_failed, getString(R.string.time_zone))).show();
                }
                break;
            case R.id.tb_set_language:
                if (mSysSet != null) {
                    // Built from the current language so the dialog can preselect it; List.indexOf
                    // returns -1 when nothing matches.
                    EdwinItem curLanguage = new EdwinItem(mSysSet.getLanguageStr(), mSysSet.getLanguage());
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.choose_language)
                            .items(mLanguageList)
                            .dividerColor(ContextCompat.getColor(getActivity(), com.nicky.framework.R.color.divider))
                            .itemsCallbackSingleChoice(mLanguageList.indexOf(curLanguage), new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    // Guards the index before it is used on mLanguageList.
                                    if (which > -1 && which < mLanguageList.size()) {
                                        // Changes mSysSet before save(0) so that the comparison
                                        // with mOrigSysSet sees the new language.
                                        mSysSet.setLanguage(mLanguageList.get(which).getVal());
                                        itemLanguage.setValue(mLanguageList.get(which).getName());
                                        if (mSysSet != null) {
                                            // Stops the confirmation handler from closing the
                                            // screen after a language change. An unchanged
                                            // language sends nothing and leaves it set.
                                            languageFlag = mSysSet.equals(mOrigSysSet);
                                            save(0, false);
                                        }
                                    }
                                    // Returning true accepts the choice in the MaterialDialogs
                                    // single-choice list.
                                    return true;
                                }
                            })
                            .positiveText(R.string.str_ok)
                            .show();
                } else {
                    SnackbarUtil.ShortSnackbar(snackbarContainer, getString(R.string.tips_data_get_failed, getString(R.string.dev_language))).show();
                }
                break;
            case R.id.tb_set_adjust_voice:
                if (mVoiceData != null) {
                    // Volume is sent straight through ApiMgrV2.saveVoice with no loading dialog
                    // and no comparison; the row shows the new value before any reply.
                    new ChooseDataDialog()
                            .setTitle(getString(R.string.adjust_voice))
                            .setCurData(new EdwinItem(String.valueOf(mVoiceData.getAudioVolume()), mVoiceData.getAudioVolume()))
                            .setDatas(voiceList)
                            .setOkStr(getString(R.string.str_ok))
                            .setCancelStr(getString(R.string.str_cancel))
                            .setOnDataChooseListener(new ChooseDataDialog.OnDataChooseListener() {

                                @Override
                                public void onDataChoose(EdwinItem item) {
                                    mVoiceData.setAudioVolume(item.getVal());
                                    itemVoice.setValue(mVoiceData.getAudioVolume() + "");
                                    ApiMgrV2.saveVoice(mDevice.getDevId(), mVoiceData);
                                }
                            })
                            .show(getSupportFragmentManager(), "__set__voice__");
                } else {
                    SnackbarUtil.ShortSnackbar(snackbarContainer, getString(R.string.tips_data_get_failed, getString(R.string.adjust_voice))).show();
                }
                break;
            case R.id.tb_set_micro_gain:
                if (mMicroData != null) {
                    // Gain follows the same path as volume through saveMicroGain and reuses the
                    // same fragment tag.
                    new ChooseDataDialog()
                            .setTitle(getString(R.string.gain_micro))
                            .setCurData(new EdwinItem(String.valueOf(mMicroData.getAudioGain()), mMicroData.getAudioGain()))
                            .setDatas(gainList)
                            .setOkStr(getString(R.string.str_ok))
                            .setCancelStr(getString(R.string.str_cancel))
                            .setOnDataChooseListener(new ChooseDataDialog.OnDataChooseListener() {

                                @Override
                                public void onDataChoose(EdwinItem item) {
                                    mMicroData.setAudioGain(item.getVal());
                                    itemGain.setValue(mMicroData.getAudioGain() + "");
                                    ApiMgrV2.saveMicroGain(mDevice.getDevId(), mMicroData);
                                }
                            })
                            .show(getSupportFragmentManager(), "__set__voice__");
                } else {
                    SnackbarUtil.ShortSnackbar(snackbarContainer, getString(R.string.tips_data_get_failed, getString(R.string.gain_micro))).show();
                }
                break;

            case R.id.tb_set_automic_update:  // 自动升级
                if (mSysSet != null) {
                    // Tapping the row flips the switch, and the switch listener performs the save.
                    itemAutomicUpdate.toggleSwitch();
                } else {
                    SnackbarUtil.ShortSnackbar(snackbarContainer, getString(R.string.tips_data_get_failed, getString(R.string.set_sys))).show();
                }
                break;
            case R.id.tb_set_reset: // 重启设备
                // Requires loaded settings because save() returns early while mSysSet is null.
                // save(2) skips the unchanged check, so a restart is always sent, with saveFlag 1.
                if (mSysSet != null) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.restart_dev)
                            .content(R.string.need_restart_dev)
                            .positiveText(R.string.str_ok)
                            .negativeText(R.string.str_cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {

                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    save(2, false);
                                }
                            })
                            .show();
                } else {
                    SnackbarUtil.ShortSnackbar(snackbarContainer, getString(R.string.tips_data_get_failed, getString(R.string.set_sys))).show();
                }
                break;
            case R.id.tb_set_preview_unlock:
                if (mSysSet != null) {
                    itemPreviewUnlock.toggleSwitch();
                } else {
                    SnackbarUtil.ShortSnackbar(snackbarContainer, getString(R.string.tips_data_get_failed, getString(R.string.set_sys))).show();
                }
                break;
            case R.id.tb_set_ringing_button:
                if (mSysSet != null) {
                    itemRingingButton.toggleSwitch();
                } else {
                    SnackbarUtil.ShortSnackbar(snackbarContainer, getString(R.string.tips_data_get_failed, getString(R.string.set_sys))).show();
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_TIMEZONE: // 时区
                    DevTimeZone timeZone = data.getParcelableExtra("key_time_zone");

                    // A null zone in the result leaves the current zone and row unchanged.
                    if (timeZone != null) {
                        this.curTimeZone = timeZone;
                        mHandler.sendEmptyMessage(R.id.msg_update_time_zone);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onClickView(View v) {
    }

    @Override
    protected BaseP2PAty.MyP2PCallBack getP2PCallBack() {
        // Each handler calls super first, then ignores null data and replies whose id fails
        // isSameDevice; accepted data is stored and the UI update is posted to mHandler.
        return new BaseP2PAty.MyP2PCallBack() {

            @Override
            public void onGetVoice(String did, int taskId, VoiceData voiceData) {
                super.onGetVoice(did, taskId, voiceData);

                if (voiceData != null && isSameDevice(did)) {
                    mVoiceData = voiceData;
                    mHandler.sendEmptyMessage(R.id.msg_update_voice);
                }
            }

            @Override
            public void onGetMicroGain(String did, int taskId, MicroGain microGain) {
                super.onGetMicroGain(did, taskId, microGain);

                if (microGain != null && isSameDevice(did)) {
                    mMicroData = microGain;
                    mHandler.sendEmptyMessage(R.id.msg_update_gain);
                }
            }

            @Override
            public void onGetDevSysSet(String did, int taskId, DevSysSet sysSet) {
                super.onGetDevSysSet(did, taskId, sysSet);

                if (sysSet != null && isSameDevice(did)) {
                    mSysSet = sysSet;
                    // Snapshot kept separate from mSysSet so later edits to mSysSet do not change
                    // the baseline save() compares against.
                    mOrigSysSet = (DevSysSet) mSysSet.clone();
                    mHandler.sendEmptyMessage(R.id.msg_update_dev_sys);
                }
            }

            @Override
            public void onSetDevSysSet(String did, int taskId, DevSysSet sysSet) {
                super.onSetDevSysSet(did, taskId, sysSet);
                Log.i("------", "did:" + did + " msgType:" + taskId + " sysSet:" + sysSet);
                // A reply with no settings, or for another device, changes nothing here.
                if (sysSet == null || !isSameDevice(did)) {
                    return;
                }
                mSysSet = sysSet;
                mOrigSysSet = (DevSysSet) mSysSet.clone();
                Message msg = Message.obtain();
                msg.what = R.id.msg_set_ok;
                // isLanguageSave is set only by save cases 0, 1 and 2. Preview unlock and ringing
                // button saves reuse whatever the previous save left, which starts as false.
                if (isLanguageSave) {
                    // Language saves: a reply within 800 ms of the send is shown 300 ms later,
                    // otherwise at once. Other saves use a 1000 ms window and a 600 ms delay and
                    // post event 160 either way. For example, a preview unlock reply 500 ms after
                    // sending is handled about 1100 ms after the send.
                    if (SystemClock.elapsedRealtime() - opTime < 800) {
                        mHandler.sendMessageDelayed(msg, 300);
                    } else {
                        mHandler.sendMessage(msg);
                    }
                } else {
                    if (SystemClock.elapsedRealtime() - opTime < 1000) {
                        mHandler.sendMessageDelayed(msg, 600);
                        postEdwinEvent(160, mDevice);
                    } else {
                        mHandler.sendMessage(msg);
                        postEdwinEvent(160, mDevice);
                    }
                }
            }

            @Override
            public void onGetTimeZone(String did, int taskId, DevTimeZone timezone) {
                // Same filter as the other getters; posts msg_update_time_zone so the city is
                // shown.
                super.onGetTimeZone(did, taskId, timezone);

                if (timezone != null && isSameDevice(did)) {
                    curTimeZone = timezone;
                    mHandler.sendEmptyMessage(R.id.msg_update_time_zone);
                }
            }
        };
    }

    /**
     * 0:语言，1：自动升级,2:重启设备，3：预览开锁，4：外接振铃按钮
     */
    private void save(int what, boolean isEnable) {
        int saveFlag = 0;
        switch (what) {
            case 0:
                isLanguageSave = true;
                saveFlag = 0;
                break;
            case 1:
                saveFlag = 0;
                if (mSysSet != null) {
                    isLanguageSave = false;
                    if (isEnable) {
                        mSysSet.setEnableAutomicUpdate(1);
                        saveFlag = 1;
                    } else {
                        mSysSet.setEnableAutomicUpdate(0);
                    }
                }
                break;
            case 2:
                isLanguageSave = false;
                saveFlag = 1;
                break;
            case 3:
                if (mSysSet != null) {
                    mSysSet.setEnablePreviewUnlock(isEnable ? 1 : 0);
                }
                break;
            case 4:
                if (mSysSet != null) {
                    mSysSet.setEnableRingingButton(isEnable ? 1 : 0);
                }
                break;
            default:
                break;
        }

        // Except for a restart, an unchanged settings object is not sent. mOrigSysSet is only
        // assigned together with mSysSet, so mSysSet is non-null whenever equals runs here.
        if (2 != what && mOrigSysSet != null) {
            if (mSysSet.equals(mOrigSysSet)) {
                return;
            }
        }

        // Without loaded settings nothing is sent and no loading dialog is shown.
        if (mSysSet == null) {
            return;
        }

        ApiMgrV2.setSysSet(mDevice.getDevId(), mSysSet, saveFlag);
        // Recorded right after the send, so onSetDevSysSet measures the reply delay from this
        // moment.
        opTime = SystemClock.elapsedRealtime();
        // Waits up to 5000 ms; on timeout it moves to the UI thread to hide the dialog and show a
        // timeout toast.
        showLoadDialog(new EdwinTimeoutCallback(5000L) {

            @Override
            public void onTimeOut() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideLoadDialog();
                        BaseApp.showToast(R.string.tips_time_out);
                    }
                });
            }
        }, null);
    }

    /**
     * Shows "0" until volume data has arrived, otherwise the reported volume as text.
     */
    private void onVoiceChanged() {
        if (mVoiceData == null) {
            itemVoice.setValue("0");
        } else {
            itemVoice.setValue("" + mVoiceData.getAudioVolume());
        }
    }

    @Override
    public void onDestroy() {
        // Removes pending volume and gain refresh messages from the main-thread handler.
        super.onDestroy();

        mHandler.removeMessages(R.id.msg_update_voice);
        mHandler.removeMessages(R.id.msg_update_gain);
    }

    /**
     * The reply arrives in onGetDevSysSet, which sets both mSysSet and the mOrigSysSet snapshot.
     */
    private void getSysSet() {
        ApiMgrV2.getSysSet(mDevice.getDevId(), null);
    }

    /**
     * The reply arrives in onGetTimeZone, as onGetVoice and onGetMicroGain do for the two requests
     * below.
     */
    private void getDevTimeZone() {
        ApiMgrV2.getDevTimeZone(mDevice.getDevId());
    }

    private void getVoice() {
        ApiMgrV2.getVoice(mDevice.getDevId());
    }

    private void getMicroGain() {
        ApiMgrV2.getMicroGain(mDevice.getDevId());
    }

}
