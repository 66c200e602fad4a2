package oms.mspaces.view.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import oms.mspaces.App;
import oms.mspaces.services.UseRemindService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The use reminder: its alarm, the screen turned on, the dialog and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class RemindDialogTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Shows the dialog, presses a button and closes the screen. */
    private RemindDialog answer(int button) {
        ActivityController<RemindDialog> c = Robolectric.buildActivity(RemindDialog.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
        c.destroy();
        return c.get();
    }

    @Test
    public void cancelRemindsAgainIn30DaysWhenTheScreenComesOn() {
        answer(DialogInterface.BUTTON_NEGATIVE);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 30 * 86400000L, alarm.triggerAtTime, 60000);

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UseRemindService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UseRemindService.class, service).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RemindDialog.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void okOpensTheAppAndLeavesTheNextReminderToIt() {
        RemindDialog dialog = answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(App.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
