/*
 * Robolectric tests that follow a memo alarm from scheduling to its notification, plus the boot
 * receiver, the ongoing notification and the two home-screen widgets. Inserting a memo with an
 * alarm time schedules an RTC_WAKEUP alarm. Firing it through the shadow AlarmManager posts a
 * notification keyed by the memo id, whose two actions lead to OKService or NextAlarmActivity. A
 * BOOT_COMPLETED broadcast to MyReceiver must re-arm stored alarms, and the allowNotification
 * preference governs the ongoing notification. Widget tests drive AppWidgetService's row factory.
 * Each step that broadcasts or fires is followed by idle() so posted work has run before anything
 * is asserted.
 */
package com.talsavia.scvoicememo;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AlarmWidgetTest extends AppTest {
    /**
     * One hour in milliseconds (60 × 60 × 1000); used to place alarms in the future.
     */
    private static final long H = 3600000;

    private ShadowAlarmManager am() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager nm() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Picks putBoolean or putInt by the value's runtime type and falls back to putString for
     * anything else; commit is synchronous, so the value is stored before the code under test
     * reads it.
     */
    private void pref(String k, Object v) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
        else if (v instanceof Integer) e.putInt(k, (Integer) v);
        else e.putString(k, (String) v);
        e.commit();
    }

    /**
     * A time ms milliseconds from now; in(H) is one hour ahead.
     */
    private static Date in(long ms) {
        return new Date(new Date().getTime() + ms);
    }

    /**
     * Inserts straight through the DAO instead of insertNewData, returning the new row id; pos and
     * time fill the position and date fields that the factory tests order rows by.
     */
    private long save(String text, String sound, Date alarm, int pos, long time) {
        return dao().insert(new MemoEntity(null, text, null, null, null, null, null, null, null, null, sound, alarm,
                new Date(time), false, pos));
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Runs the OK service the app started last. */
    private void runOk() {
        // Robolectric only records a started service, so it is built from the recorded intent and
        // its start command is run by hand.
        Robolectric.buildService(OKService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Action 1 is the remind-next action, as the titles in the first test show; the activity it
     * starts is built from the recorded intent before the one-hour button is pressed.
     */
    private NextAlarmActivity remindNext(Notification n) throws Exception {
        n.actions[1].actionIntent.send();
        NextAlarmActivity a = start(NextAlarmActivity.class, shadowOf(app).getNextStartedActivity()).get();
        click(a, R.id.btn_next_1hr);
        return a;
    }

    private void boot() {
        // Addressed to MyReceiver explicitly, so no other receiver gets it.
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED").setClass(app, MyReceiver.class));
        idle();
    }

    @Test // job 15: a saved alarm is scheduled, fires a notification with the memo and clears it; OK cancels it
    public void alarmFiresAndOkCancels() throws Exception {
        Date t = in(H);
        MyCommonFuncs.insertNewData(app, "buy milk", null, null, null, null, null, null, null, null, null, t);
        // Notifications are posted under the memo id narrowed to int, so that is the key used to
        // look them up.
        int id = (int) (long) memos().get(0).getId();
        ShadowAlarmManager.ScheduledAlarm a = am().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        assertEquals(t.getTime(), a.triggerAtTime);
        // fireAlarm only sends the alarm's PendingIntent; idle() lets the receiver post the
        // notification.
        am().fireAlarm(a);
        idle();
        Notification n = nm().getNotification(id);
        assertEquals("buy milk", title(n));
        assertEquals(app.getString(R.string.ok), n.actions[0].title.toString());
        assertEquals(app.getString(R.string.remind_next), n.actions[1].title.toString());
        // Firing consumes the alarm, so the memo no longer stores an alarm time.
        assertNull(memos().get(0).getAlarmTime());
        // A second memo's alarm leaves the first notification's tap on its own memo.
        MyCommonFuncs.insertNewData(app, "pay rent", null, null, null, null, null, null, null, null, null, in(H));
        am().fireAlarm(am().peekNextScheduledAlarm());
        idle();
        // The last saved intent is what a tap delivers now; it must still carry the first memo's
        // id after the second memo's notification was posted.
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(id, tap[tap.length - 1].getLongExtra(MyValues.alarmIntentExtraIdTag, -1));
        n.actions[0].actionIntent.send();
        // The OK action only starts OKService; running it is what cancels the notification.
        runOk();
        assertNull(nm().getNotification(id));
    }

    @Test // job 15: remind next stores and schedules the alarm an hour later and cancels the notification
    public void remindNextHourLater() throws Exception {
        MyCommonFuncs.insertNewData(app, "call", null, null, null, null, null, null, null, null, null, in(60000));
        int id = (int) (long) memos().get(0).getId();
        am().fireAlarm(am().peekNextScheduledAlarm());
        idle();
        // before and after bracket the click, so the stored time must fall in [before + H, after +
        // H]. For example, a click between 10:00:00.000 and 10:00:00.050 allows 11:00:00.000 to
        // 11:00:00.050.
        long before = new Date().getTime();
        NextAlarmActivity act = remindNext(nm().getNotification(id));
        long after = new Date().getTime();
        long at = memos().get(0).getAlarmTime().getTime();
        assertTrue(at >= before + H && at <= after + H);
        assertEquals(at, am().peekNextScheduledAlarm().triggerAtTime);
        // Choosing the hour also closes the activity.
        assertTrue(act.isFinishing());
        runOk();
        assertNull(nm().getNotification(id));
    }

    @Test // rule: without storage permission the alarm posts the generic notification, remind next stores nothing, boot schedules nothing but restores the permanent notification
    public void withoutPermission() throws Exception {
        Date t = in(H);
        MyCommonFuncs.insertNewData(app, "secret", null, null, null, null, null, null, null, null, null, t);
        int id = (int) (long) memos().get(0).getId();
        ShadowAlarmManager.ScheduledAlarm a = am().peekNextScheduledAlarm();
        // Denied after scheduling but before firing, so only the firing and later steps run
        // without storage permission.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        am().fireAlarm(a);
        idle();
        Notification n = nm().getNotification(id);
        // The memo's text stays hidden: the title is the generic string.
        assertEquals(app.getString(R.string.have_notification), title(n));
        assertEquals(2, n.actions.length);
        remindNext(n);
        // Remind next stored nothing, so the original time t is still there and no alarm is
        // scheduled.
        assertEquals(t, memos().get(0).getAlarmTime());
        assertTrue(am().getScheduledAlarms().isEmpty());
        runOk();
        assertNull(nm().getNotification(id));
        // With allowNotification on, boot still has an ongoing notification to restore even though
        // it schedules nothing.
        pref("allowNotification", true);
        boot();
        assertTrue(am().getScheduledAlarms().isEmpty());
        assertNotNull(nm().getNotification(MyValues.permanentNotificationId));
    }

    @Test // job 16: boot schedules every memo that still has an alarm and restores the permanent notification
    public void bootRearms() {
        Date t1 = in(H), t2 = in(2 * H);
        // a and c have alarms one and two hours ahead and b has none, so boot must schedule
        // exactly two alarms.
        long a = save("a", null, t1, 0, 1), c = save("c", null, t2, 0, 3);
        save("b", null, null, 0, 2);
        pref("allowNotification", true);
        boot();
        List<ShadowAlarmManager.ScheduledAlarm> s = am().getScheduledAlarms();
        assertEquals(2, s.size());
        for (ShadowAlarmManager.ScheduledAlarm x : s) {
            // Alarms are matched to memos by the id extra in their PendingIntent, not by list
            // order; an unknown id expects -1, which no trigger time equals, so it fails.
            long id = shadowOf(x.operation).getSavedIntent().getLongExtra(MyValues.alarmIntentExtraIdTag, -1);
            assertEquals(id == a ? t1.getTime() : id == c ? t2.getTime() : -1, x.triggerAtTime);
        }
        assertNotNull(nm().getNotification(MyValues.permanentNotificationId));
    }

    @Test // job 18: allowNotification posts the ongoing notification 666 opening MainActivity; turned off, it is gone
    public void permanentNotification() {
        pref("allowNotification", true);
        open(MainActivity.class);
        Notification n = nm().getNotification(MyValues.permanentNotificationId);
        // The ongoing bit keeps the notification from being swiped away.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        pref("allowNotification", false);
        // Reopening MainActivity re-reads the preference and withdraws the notification.
        open(MainActivity.class);
        assertNull(nm().getNotification(MyValues.permanentNotificationId));
    }

    /** A device delivers an explicit broadcast to its component alone; the host also matches by action. */
    private void explicitOnly() {
        // The list is copied because unregistering changes it. Each widget provider is
        // re-registered with an empty filter, so only broadcasts addressed to it arrive.
        for (ShadowApplication.Wrapper x : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            if (x.broadcastReceiver instanceof AppWidgetProvider) {
                app.unregisterReceiver(x.broadcastReceiver);
                app.registerReceiver(x.broadcastReceiver, new IntentFilter());
            }
        }
    }

    @Test // job 17: after a save both widgets show their list/grid (grid with widgetNumColumns); with no memos (or only trashed) no_data
    public void widgetsShowListOrNoData() {
        explicitOnly();
        ShadowAppWidgetManager w = shadowOf(AppWidgetManager.getInstance(app));
        int l = w.createWidget(AppWidgetList.class, R.layout.app_widget_list);
        int g = w.createWidget(AppWidgetGrid.class, R.layout.app_widget_grid);
        pref("widgetNumColumns", "3");
        MyCommonFuncs.insertNewData(app, "a", null, null, null, null, null, null, null, null, null, null);
        MyCommonFuncs.updateAppWidgets(app);
        idle();
        // The single saved memo gives a list of one row.
        assertEquals(1, ((android.widget.ListView) w.getViewFor(l).findViewById(R.id.list_widget)).getCount());
        GridView grid = w.getViewFor(g).findViewById(R.id.grid_widget);
        // GridView settles its column count only during measure, so it is measured at an exact 600
        // × 600 before the count is read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        assertEquals(3, grid.getNumColumns());
        MemoEntity m = memos().get(0);
        // Once the only memo is trashed, neither widget has a row left and both show the no_data
        // text.
        m.setInTrash(true);
        dao().update(m);
        MyCommonFuncs.updateAppWidgets(app);
        idle();
        assertEquals(app.getString(R.string.no_data), text(w.getViewFor(l), R.id.txt_widget_error));
        assertEquals(app.getString(R.string.no_data), text(w.getViewFor(g), R.id.txt_widget_error));
    }

    private RemoteViewsService.RemoteViewsFactory factory() {
        // The factory gets onCreate, then onDataSetChanged, as a launcher does, before getCount or
        // getViewAt is called.
        RemoteViewsService.RemoteViewsFactory f = Robolectric.buildService(AppWidgetService.class).create().get()
                .onGetViewFactory(new Intent(app, AppWidgetService.class));
        f.onCreate();
        f.onDataSetChanged();
        return f;
    }

    private View row(RemoteViewsService.RemoteViewsFactory f, int i) {
        RemoteViews rv = f.getViewAt(i);
        // Marked as a list child, as a launcher's collection does, so the fill-in intent is
        // applied as a click response on the view.
        rv.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return rv.apply(app, new FrameLayout(app));
    }

    @Test // job 17: rows in the list's order (position, then newest) with text, alarm label, record icon and fill-in extras; trash left out
    public void factoryRows() {
        Date t = in(48 * H);
        // a has position 0, time 1000 and an alarm; c has position 1, time 3000; b has position 1,
        // time 2000 and a sound. Position first and then newest gives a, c, b.
        long a = save("a", null, t, 0, 1000), c = save("c", null, null, 1, 3000);
        long b = save("", "content://x/1", null, 1, 2000);
        // "gone" has position 0 and the newest time, so it would lead the list if trash were not
        // left out.
        save("gone", null, null, 0, 5000);
        // memos() orders by id, so index 3 is "gone", the fourth row inserted.
        MemoEntity g = memos().get(3);
        g.setInTrash(true);
        dao().update(g);
        RemoteViewsService.RemoteViewsFactory f = factory();
        assertEquals(3, f.getCount());
        long[] ids = {a, c, b};
        for (int i = 0; i < 3; i++) {
            View r = row(f, i);
            // The fill-in intent is read back from the click response stored on the row view.
            Intent fill = ((RemoteViews.RemoteResponse) r.getTag(com.android.internal.R.id.fillInIntent)).getLaunchOptions(r).first;
            assertEquals(i, fill.getIntExtra(MyValues.positionTag, -1));
            assertEquals(ids[i], fill.getLongExtra(MyValues.alarmIntentExtraIdTag, -1));
            // b, the sound memo in row 2, carries data type 2; the text memos carry type 3.
            assertEquals(i == 2 ? 2 : 3, fill.getIntExtra(MyValues.editIntentDataTypeTag, -1));
            // Only a has an alarm, so only row 0 shows the alarm label.
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, r.findViewById(R.id.list_widget_txt_alarm).getVisibility());
            assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, r.findViewById(R.id.list_widget_image_record).getVisibility());
        }
        View r0 = row(f, 0);
        assertEquals("a", text(r0, R.id.list_widget_txt_memo));
        // The alarm is 48 hours ahead, not today, so the label shows the short date and time.
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(t), text(r0, R.id.list_widget_txt_alarm));
        assertEquals("c", text(row(f, 1), R.id.list_widget_txt_memo));
        // b's text is empty, so its memo text view is hidden.
        assertEquals(View.INVISIBLE, row(f, 2).findViewById(R.id.list_widget_txt_memo).getVisibility());
    }

    @Test // rule: colour cycle counts only used slots; with use02 and use04 off row 5 takes slot 03, row 4 slot 01
    public void colourCycle() {
        pref("use02", false);
        pref("use04", false);
        pref("widgetColor03", 0x11223344);
        pref("widgetTxtColor03", 0xff112233);
        // Six memos at positions 0 to 5, one per row in that order.
        for (int i = 0; i < 6; i++) save("m" + i, null, null, i, i);
        RemoteViewsService.RemoteViewsFactory f = factory();
        View r5 = row(f, 5);
        // Row 5 must show slot 03's stored background and text colours, as the rule above says.
        assertEquals(0x11223344, ((ColorDrawable) r5.getBackground()).getColor());
        assertEquals(0xff112233, ((TextView) r5.findViewById(R.id.list_widget_txt_memo)).getCurrentTextColor());
        // Row 4 falls on slot 01, whose colour was never set, so it keeps that slot's default
        // background.
        assertEquals(0x55bcebff, ((ColorDrawable) row(f, 4).getBackground()).getColor());
    }
}
