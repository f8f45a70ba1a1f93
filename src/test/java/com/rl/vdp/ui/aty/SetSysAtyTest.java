/*
 * Drives the system settings screen under Robolectric the way a user reaches it, from the options
 * screen, against a P2P layer that answers on its own thread and keeps each device's values
 * between screens. Every test makes a fresh device id, so values saved by one test never show in
 * another, and closeScreens destroys every screen that was opened so their callbacks are removed.
 * await alternates running the main looper with short real-time pauses so that answers can land.
 * Dialogs, toasts and snackbars are read back through Robolectric's shadows.
 */
package com.rl.vdp.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.edwintech.vdp.jni.ApiMgrV2;
import com.nicky.framework.tableview.CustomTableItem;
import com.nicky.framework.tableview.SwitchTableItem;
import com.qcwlink.smartview.R;
import com.rl.commons.bean.EdwinEvent;
import com.rl.p2plib.bean.Device;
import com.rl.p2plib.bean.VoiceData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SetSysAtyTest {

    /**
     * Both controllers from each create are kept, so closeScreens destroys the options screen and
     * the settings screen alike.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    private static int devices;
    private final List<EdwinEvent> events = new ArrayList<>();

    /** A device of its own for each test, with the capabilities given. */
    static Device newDevice(int ability) {
        // The counter is raised before use, so the first device is DEV-1.
        return new Device("DEV-" + ++devices, ability);
    }

    /** Opens the device's options, taps System settings and creates the screen that it starts. */
    static ActivityController<SetSysAty> create(Device device) {
        Intent intent = new Intent().putExtra("key_dev_info", device);
        ActivityController<SetDeviceOptionsAty> options = Robolectric.buildActivity(SetDeviceOptionsAty.class, intent).setup();
        // The content root's first child is the options layout, whose second child, after the
        // toolbar, is the table; the table's first child is the system settings row. The click
        // starts nothing under Robolectric, so the next started intent is read back and built
        // here.
        ViewGroup root = options.get().findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        // Only created, not started, so a test can look at the rows before the device goes online.
        ActivityController<SetSysAty> settings = Robolectric.buildActivity(SetSysAty.class,
                shadowOf(options.get()).getNextStartedActivity()).create();
        OPENED.add(options);
        OPENED.add(settings);
        return settings;
    }

    /** Opens the settings screen and waits for the device's values. */
    static SetSysAty open(Device device) {
        SetSysAty aty = create(device).start().resume().visible().get();
        String restart = aty.getString(R.string.restart_dev);
        // Done once each row shows a value, except switches and the restart row, which have none.
        await(() -> rows(aty).stream().allMatch(row -> row.getValue().length() > 0
                || row instanceof SwitchTableItem || row.getName().equals(restart)));
        return aty;
    }

    /** Lets the main thread run, fake time pass and the device answer, until done. */
    static void await(BooleanSupplier done) {
        // At most 800 rounds, each of 100 ms of looper time and at least 10 ms of real time, so
        // about 80 s of fake time and at least 8 s of real time pass before it gives up.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue(done.getAsBoolean());
    }

    static List<CustomTableItem> rows(SetSysAty aty) {
        List<CustomTableItem> rows = new ArrayList<>();
        // tb02 comes before tb03, so rows come back in screen order; instanceof skips the dividers
        // that UITableView puts between rows.
        for (ViewGroup table : new ViewGroup[]{aty.tb02, aty.tb03}) {
            for (int i = 0; i < table.getChildCount(); i++) {
                if (table.getChildAt(i) instanceof CustomTableItem) {
                    rows.add((CustomTableItem) table.getChildAt(i));
                }
            }
        }
        return rows;
    }

    static CustomTableItem row(SetSysAty aty, int name) {
        // Throws if no row has that name, as happens with a row the device does not support.
        return rows(aty).stream().filter(row -> row.getName().equals(aty.getString(name))).findFirst().get();
    }

    static String value(SetSysAty aty, int name) {
        return row(aty, name).getValue().toString();
    }

    static boolean checked(SetSysAty aty, int name) {
        return ((SwitchTableItem) row(aty, name)).isChecked();
    }

    private static void idle() {
        // Runs what is queued on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean loading() {
        // Only the loading dialog has a progress bar, which keeps confirmation prompts, also
        // MaterialDialogs, from counting.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getProgressBar() != null);
    }

    /**
     * Taps a button of the most recent dialog, so the prompt must be the last dialog shown.
     */
    private static void answer(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
    }

    /** Taps the row, checks the chooser's size and current choice, and chooses the last entry. */
    private static void chooseLast(SetSysAty aty, int name, int size, int current) {
        row(aty, name).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        assertEquals(size, choices.getCount());
        assertEquals(current, choices.getCheckedItemPosition());
        // For example, with volume: size 13 and current 6, so position 12 is chosen and "12" must
        // then show.
        choices.performItemClick(null, size - 1, size - 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // There is nothing to wait for, because the value is sent without a loading dialog.
        assertFalse(loading());
        assertEquals(String.valueOf(size - 1), value(aty, name));
    }

    @Subscribe
    public void onEvent(EdwinEvent event) {
        // Filled only while this test object is registered on the default EventBus.
        events.add(event);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : OPENED) {
            controller.destroy();
        }
        OPENED.clear();
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void showsOnlyTheRowsTheDeviceSupports() {
        // Time zone, restart and the external ringing button.
        SetSysAty aty = open(newDevice(1 | 1 << 4 | 1 << 6));
        assertEquals(aty.getString(R.string.Item_System_set), aty.tvTitle.getText());
        List<CharSequence> names = new ArrayList<>();
        for (CustomTableItem row : rows(aty)) {
            names.add(row.getName());
        }
        // The language row shows even though no capability bit covers it; the other three rows
        // follow bits 0, 4 and 6.
        assertEquals(List.of(aty.getString(R.string.time_zone), aty.getString(R.string.dev_language),
                aty.getString(R.string.restart_dev), aty.getString(R.string.enable_ringing_button)), names);
    }

    @Test
    public void rowsAreGreyedWhileOfflineThenTheDeviceValuesShow() {
        // 0x7F sets all seven capability bits.
        Device device = newDevice(0x7F);
        ActivityController<SetSysAty> controller = create(device);
        SetSysAty aty = controller.get();
        for (CustomTableItem row : rows(aty)) {
            // Before the device is online, every row is unclickable and greyed by setBgEnabled's
            // 0.4 alpha.
            assertFalse(row.isClickable());
            assertTrue(row.getAlpha() < 1);
        }
        controller.start().resume().visible();
        // The device's starting values in this host are London, English, volume 6, gain 8 and
        // every switch off.
        await(() -> value(aty, R.string.time_zone).equals("London") && value(aty, R.string.gain_micro).equals("8"));
        assertEquals("English", value(aty, R.string.dev_language));
        assertEquals("6", value(aty, R.string.adjust_voice));
        assertFalse(checked(aty, R.string.enable_automic_update) || checked(aty, R.string.enable_preview_unlock));
        for (CustomTableItem row : rows(aty)) {
            assertTrue(row.isClickable() && row.getAlpha() == 1);
        }

        // Another device's volume reaches this screen's callback too, and is not shown. The
        // device answers in order, so once this device's time zone has come again, it has come.
        String other = newDevice(0x7F).getDevId();
        ApiMgrV2.connect(other);
        VoiceData loud = new VoiceData();
        loud.setAudioVolume(11);
        ApiMgrV2.saveVoice(other, loud);
        // This device's new zone serves as a marker, since it is answered after the other device's
        // volume.
        ApiMgrV2.setDevTimeZone(device.getDevId(), new com.rl.p2plib.bean.DevTimeZone("Asia/Tokyo"));
        await(() -> value(aty, R.string.time_zone).equals("Tokyo"));
        // Still 6, because the other device's 11 was dropped.
        assertEquals("6", value(aty, R.string.adjust_voice));
    }

    @Test
    public void chosenTimeZoneIsSentAndShown() {
        Device device = newDevice(0x7F);
        SetSysAty aty = open(device);
        row(aty, R.string.time_zone).performClick();
        // The time zone row starts TimeZoneAty for a result, with the device and its current zone.
        Intent request = shadowOf(aty).getNextStartedActivityForResult().intent;
        TimeZoneAty zones = Robolectric.buildActivity(TimeZoneAty.class, request).setup().get();
        ListView list = (ListView) ((ViewGroup) zones.findViewById(android.R.id.content)).getChildAt(0);
        // The device's current zone is checked when the list opens.
        assertEquals("Europe/London", list.getItemAtPosition(list.getCheckedItemPosition()));
        // Uses the same id list as TimeZoneAty, so the index is the list position.
        int tokyo = java.util.Arrays.asList(java.util.TimeZone.getAvailableIDs()).indexOf("Asia/Tokyo");
        list.performItemClick(null, tokyo, tokyo);
        assertTrue(zones.isFinishing());
        // Hands the result back as the framework would after TimeZoneAty finishes.
        shadowOf(aty).receiveResult(request, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        idle();
        assertEquals("Tokyo", value(aty, R.string.time_zone));
        // A new screen reads Tokyo from the device, which shows that the choice was sent and not
        // only displayed.
        SetSysAty again = open(device);
        await(() -> value(again, R.string.time_zone).equals("Tokyo"));
    }

    @Test
    public void chosenLanguageIsSentAndTheScreenStaysOpen() {
        Device device = newDevice(0x7F);
        SetSysAty aty = open(device);
        row(aty, R.string.dev_language).performClick();
        MaterialDialog languages = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Three languages, with English at index 0 as the current one.
        assertEquals(3, languages.getItems().size());
        assertEquals(0, languages.getSelectedIndex());
        languages.setSelectedIndex(2);
        answer(DialogAction.POSITIVE);
        // Shown before the device answers; the loading dialog stays up until the save is answered,
        // and the screen stays open.
        assertEquals("Spanish", value(aty, R.string.dev_language));
        assertTrue(loading());
        await(() -> !loading());
        assertFalse(aty.isFinishing());

        // A save answered with no settings leaves the screen's settings as they were.
        aty.getP2PCallBack().onSetDevSysSet(device.getDevId(), 0, null);
        row(aty, R.string.dev_language).performClick();
        // The chooser still starts at Spanish, so the null answer changed nothing.
        assertEquals(2, ((MaterialDialog) ShadowDialog.getLatestDialog()).getSelectedIndex());
        assertEquals("Spanish", value(open(device), R.string.dev_language));
    }

    @Test
    public void chosenVolumeIsShownAndSentAtOnce() {
        Device device = newDevice(0x7F);
        // 13 volume steps, 0 to 12, with 6 current; the last one, 12, must also come back from the
        // device.
        chooseLast(open(device), R.string.adjust_voice, 13, 6);
        SetSysAty again = open(device);
        await(() -> value(again, R.string.adjust_voice).equals("12"));
    }

    @Test
    public void chosenMicrophoneGainIsShownAndSentAtOnce() {
        Device device = newDevice(0x7F);
        // 16 gain steps, 0 to 15, with 8 current.
        chooseLast(open(device), R.string.gain_micro, 16, 8);
        assertEquals("15", value(open(device), R.string.gain_micro));
    }

    @Test
    public void automaticUpdateAsksBeforeTurningOnAndClosesTheScreensOnConfirmation() {
        EventBus.getDefault().register(this);
        Device device = newDevice(0x7F);
        SetSysAty aty = open(device);
        row(aty, R.string.enable_automic_update).performClick();
        // Declining leaves the switch off and sends nothing.
        answer(DialogAction.NEGATIVE);
        assertFalse(checked(aty, R.string.enable_automic_update) || loading());

        row(aty, R.string.enable_automic_update).performClick();
        answer(DialogAction.POSITIVE);
        assertTrue(loading());
        // Confirming saves, and the answer finishes this screen and, through
        // SetDeviceOptionsAty.instance, the options screen as well.
        await(() -> aty.isFinishing() && SetDeviceOptionsAty.instance.isFinishing());
        // The first event carries code 160 and this device.
        assertEquals(160, events.get(0).getCode());
        assertEquals(device.getDevId(), ((Device) events.get(0).getContent()).getDevId());

        // Back from its restart, the device's setting is echoed with no prompt; turning it off
        // sends at once.
        SetSysAty again = open(device);
        assertTrue(checked(again, R.string.enable_automic_update));
        // No prompt is shown, since setting the switch from the device's answer does not ask.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        row(again, R.string.enable_automic_update).performClick();
        // Turning the switch off is not prompted and saves at once.
        assertTrue(loading());
        await(again::isFinishing);
        assertFalse(checked(open(device), R.string.enable_automic_update));
    }

    @Test
    public void restartIsConfirmedThenSentAndClosesTheScreens() {
        SetSysAty aty = open(newDevice(0x7F));
        row(aty, R.string.restart_dev).performClick();
        answer(DialogAction.POSITIVE);
        assertTrue(loading());
        await(() -> aty.isFinishing() && SetDeviceOptionsAty.instance.isFinishing());
    }

    @Test
    public void previewUnlockIsSentAndTheEchoOfAnUnchangedValueSendsNothing() {
        Device device = newDevice(0x7F);
        SetSysAty aty = open(device);
        row(aty, R.string.enable_preview_unlock).performClick();
        assertTrue(loading());
        await(aty::isFinishing);
        // The reopened screen shows the saved value, and showing it starts no new save.
        assertTrue(checked(open(device), R.string.enable_preview_unlock));
        assertFalse(loading());
    }

    @Test
    public void ringingButtonIsSent() {
        Device device = newDevice(0x7F);
        SetSysAty aty = open(device);
        row(aty, R.string.enable_ringing_button).performClick();
        assertTrue(loading());
        await(aty::isFinishing);
        // The save closes the screen, and the device keeps the new value.
        assertTrue(checked(open(device), R.string.enable_ringing_button));
    }

    @Test
    public void unansweredSaveTimesOutAfterFiveSeconds() throws InterruptedException {
        Device device = newDevice(0x7F);
        SetSysAty aty = open(device);
        // The device stops answering, so the save below is never answered.
        ApiMgrV2.setAnswering(device.getDevId(), false);
        row(aty, R.string.enable_ringing_button).performClick();
        // A real sleep, because java.util.Timer, as used in showLoadDialog, keeps real time and
        // not looper time; 4 s into the five seconds the test names, the dialog must still be up.
        Thread.sleep(4000);
        idle();
        assertTrue(loading());
        await(() -> !loading());
        // On timeout, the screen toasts tips_time_out and stays open.
        assertEquals(aty.getString(R.string.tips_time_out), ShadowToast.getTextOfLatestToast());
        assertFalse(aty.isFinishing());
    }

    @Test
    public void rowsTappedBeforeTheirDataArrivesShowASnackbar() {
        Device device = newDevice(0x7F);
        // Status still comes but no values do, so rows become clickable with no data behind them.
        ApiMgrV2.setAnswering(device.getDevId(), false);
        SetSysAty aty = create(device).start().resume().visible().get();
        await(() -> row(aty, R.string.time_zone).isClickable());
        for (int name : new int[]{R.string.time_zone, R.string.adjust_voice, R.string.restart_dev}) {
            row(aty, name).performClick();
            idle();
            // The newest snackbar is the container's last child.
            View snackbar = aty.snackbarContainer.getChildAt(aty.snackbarContainer.getChildCount() - 1);
            // The tip names the tapped row, except the restart row, which is named by set_sys
            // instead.
            String tip = aty.getString(R.string.tips_data_get_failed, aty.getString(name == R.string.restart_dev ? R.string.set_sys : name));
            assertEquals(tip, ((android.widget.TextView) snackbar.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        }
        // None of these taps starts a save.
        assertFalse(loading());
    }
}
