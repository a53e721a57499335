/*
 * Robolectric tests, in native graphics mode so bitmaps hold real pixels, for EditActivity on
 * text, sound and drawing memos and their alarms, and for the MyCommonFuncs helpers saveTextViews,
 * dataType and getProperDateFormat. Each editor test stores a memo, opens the editor with edit()
 * from the edit button of row 0 of MainActivity's list, acts on it, then closes it with leave()
 * before reading the database or the alarms. c holds the controller of the editor opened last, so
 * leave(c) closes that one.
 */
package com.talsavia.scvoicememo;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.*;
import android.widget.*;

import com.github.gcacace.signaturepad.views.SignaturePad;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.text.DateFormat;
import java.util.*;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMemoTest extends AppTest {
    private ActivityController<EditActivity> c;

    // The editor as row 0's edit button starts it.
    private EditActivity edit() {
        MainActivity m = open(MainActivity.class);
        ListView l = m.findViewById(R.id.list_main);
        // The row view comes straight from the adapter; its edit button starts EditActivity, and
        // next() builds the editor from that recorded intent.
        l.getAdapter().getView(0, null, l).findViewById(R.id.list_btn_edit).performClick();
        c = next(m, EditActivity.class);
        return c.get();
    }

    // A device pauses a closing screen.
    private static void leave(ActivityController<?> c) {
        c.pause().stop().destroy();
        // Lets work posted while closing, such as saving, finish before the caller reads results.
        idle();
    }

    private MemoEntity memo() {
        return memos().get(0);
    }

    private static String labels(MemoEntity m) {
        // Joins the five label fields so that one equality check compares them all.
        return m.getTextEdits() + m.getTextColors() + m.getTextSizes() + m.getTextXs() + m.getTextYs();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void text(Activity a, String s) {
        ((EditText) a.findViewById(R.id.edt_edit)).setText(s);
    }

    private void textMemo(Date alarm) {
        MyCommonFuncs.insertNewData(app, "hello", null, null, null, null, null, null, null, null, null, alarm);
    }

    @Test // job 7, text: save stores the text, cancel leaves it
    public void textSaveAndCancel() {
        textMemo(null);
        EditActivity e = edit();
        assertEquals("hello", text(e, R.id.edt_edit));
        text(e, "changed");
        menu(e, R.id.menu_save_edit);
        assertTrue(e.isFinishing());
        leave(c);
        // Save stored the new text; the second round's cancel must leave it unchanged.
        assertEquals("changed", memo().getText());
        e = edit();
        text(e, "dropped");
        menu(e, R.id.menu_cancel);
        leave(c);
        assertEquals("changed", memo().getText());
    }

    @Test // job 7, text: delete then keep still saves on leaving; delete moves it to the trash and closes the editor
    public void textDelete() {
        textMemo(null);
        EditActivity e = edit();
        menu(e, R.id.menu_delete_edit);
        // The negative answer keeps the memo, so the text typed afterwards is still saved on back.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        text(e, "more");
        e.onBackPressed();
        leave(c);
        assertEquals("more", memo().getText());
        e = edit();
        menu(e, R.id.menu_delete_edit);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(e.isFinishing());
        leave(c);
        // Deleting only moves the memo to the trash; its text is kept.
        assertTrue(memo().getInTrash());
        assertEquals("more", memo().getText());
    }

    @Test // job 7, text: share saves, then the list offers this memo's text to ACTION_SEND, opened from a search result
    public void textShare() {
        textMemo(null);
        MyCommonFuncs.insertNewData(app, "other", null, null, null, null, null, null, null, null, null, null);
        MemoEntity m = memo();
        m.setPosition(1); // the main list: other, hello
        dao().update(m);
        // The search finds only "hello", so row 0 of the results is the memo that sits second in
        // the main list.
        Activity s = start(SearchResultActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "hello")).get();
        ListView l = s.findViewById(R.id.list_result);
        l.getAdapter().getView(0, null, l).findViewById(R.id.list_btn_edit).performClick();
        c = next(s, EditActivity.class);
        EditActivity e = c.get();
        text(e, "shared");
        menu(e, R.id.menu_share_edit);
        // Share finishes into MainActivity with the share flag set.
        assertTrue(shadowOf(e).peekNextStartedActivity().getBooleanExtra(MyValues.shareTag, false));
        leave(c);
        // MainActivity, built from that intent, starts a chooser that wraps ACTION_SEND with the
        // text saved just before.
        Intent i = shadowOf(next(e, MainActivity.class).get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        i = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " shared", i.getAction() + " " + i.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void soundMemo() throws Exception {
        File f = new File(MyCommonFuncs.getOwnDir(), "a.mp3");
        f.createNewFile();
        Uri u = FileProvider.getUriForFile(app, "com.talsavia.scvoicememo.fileprovider", f);
        // The file is empty; registering 60000 ms of media info lets ShadowMediaPlayer play it
        // through its FileProvider URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, u), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MyCommonFuncs.insertNewData(app, "voice", null, null, null, null, null, null, null, null, u.toString(), null);
    }

    // The seek bar's position some seconds on (play adds a new bar).
    private static int after(Activity e, int secs) {
        ShadowLooper.idleMainLooper(secs, TimeUnit.SECONDS);
        // Re-read on every call because play adds a new bar: the SeekBar is the first child of the
        // container's first child.
        return ((SeekBar) ((ViewGroup) ((ViewGroup) e.findViewById(R.id.player_container_edit)).getChildAt(0)).getChildAt(0)).getProgress();
    }

    @Test // job 7, sound: pause idle before play; play runs the bar, pause stops, again resumes
    public void soundPlayPause() throws Exception {
        soundMemo();
        EditActivity e = edit();
        click(e, R.id.btn_pause_edit);
        click(e, R.id.btn_pause_edit);
        // Pause before any play changes nothing, so the bar stays at 0.
        assertEquals(0, after(e, 1));
        click(e, R.id.btn_play_edit);
        // Two seconds of looper time must move the bar to at least 1500, which leaves slack for
        // the update interval.
        assertTrue(after(e, 2) >= 1500);
        click(e, R.id.btn_pause_edit);
        int p = after(e, 1);
        // Paused, the bar holds its place over two more seconds.
        assertEquals(p, after(e, 2));
        click(e, R.id.btn_pause_edit);
        // Pressing pause again resumes from p.
        assertTrue(after(e, 2) >= p + 1500);
        leave(c); // the player goes with the screen
        // Once the screen is destroyed, the bar no longer moves.
        p = after(e, 1);
        assertEquals(p, after(e, 2));
    }

    @Test // job 7, sound: deleting it drops soundUri, reopens the editor as text
    public void soundDelete() throws Exception {
        soundMemo();
        EditActivity e = edit();
        click(e, R.id.btn_delete_sound_edit);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent i = shadowOf(e).peekNextStartedActivity();
        // With the sound gone, the editor restarts itself as a text memo, data type 3.
        assertEquals(3, i.getIntExtra(MyValues.editIntentDataTypeTag, -1));
        leave(c);
        assertNull(memo().getSoundUri());
        assertFalse(new File(MyCommonFuncs.getOwnDir(), "a.mp3").exists());
        e = next(e, EditActivity.class).get();
        assertEquals(View.GONE, e.findViewById(R.id.play_btn_bar).getVisibility());
        assertEquals("voice", text(e, R.id.edt_edit));
    }

    // A memo made in WriteActivity: a stroke and two placed labels.
    private void drawMemo() {
        ActivityController<WriteActivity> w = start(WriteActivity.class, null);
        WriteActivity a = w.get();
        View pad = a.findViewById(R.id.write_pad_photo);
        for (int k = 0; k < 6; k++) // down, moves, up
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 50 * k, k == 0 ? 0 : k == 5 ? 1 : 2, 20 + 30 * k, 30 + 20 * k, 0));
        label(a, "one", Color.RED, 30, 40);
        label(a, "two", Color.BLACK, 60, 90);
        menu(a, R.id.menu_save);
        leave(w);
    }

    private static void label(Activity a, String s, int color, int x, int y) {
        click(a, R.id.btn_keyboard_photo);
        FrameLayout f = a.findViewById(R.id.frame_draw);
        // The keyboard button adds an EditText as the frame's last child, and the label is typed
        // into it.
        EditText e = (EditText) f.getChildAt(f.getChildCount() - 1);
        e.setText(s);
        e.setTextColor(color);
        click(a, R.id.btn_undo_photo);
        // After btn_undo_photo, the frame's last child is the placed label, which is then moved to
        // x, y.
        View l = f.getChildAt(f.getChildCount() - 1);
        l.setX(x);
        l.setY(y);
    }

    private static String label(View v) {
        TextView t = (TextView) v;
        return t.getText() + " " + t.getCurrentTextColor() + " " + t.getX() + " " + t.getY();
    }

    private static boolean inked(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Any pixel that is neither white nor fully transparent zero counts as ink.
        for (int x : p) if (x != Color.WHITE && x != 0) return true;
        return false;
    }

    private Bitmap load(String uri) throws Exception {
        return BitmapFactory.decodeStream(app.getContentResolver().openInputStream(Uri.parse(uri)));
    }

    @Test // job 7, drawing: opens with strokes and labels; save writes new files, keeps labels
    public void drawingOpensAndSaves() throws Exception {
        drawMemo();
        MemoEntity old = memo();
        EditActivity e = edit();
        SignaturePad pad = e.findViewById(R.id.write_pad_edit);
        assertFalse(pad.isEmpty());
        assertTrue(inked(pad.getTransparentSignatureBitmap()));
        FrameLayout f = e.findViewById(R.id.frame_draw_edit);
        // Two children come before the labels, so the labels are at indexes 2 and 3, in the order
        // they were placed.
        assertEquals(4, f.getChildCount());
        assertEquals("one " + Color.RED + " 30.0 40.0", label(f.getChildAt(2)));
        assertEquals("two " + Color.BLACK + " 60.0 90.0", label(f.getChildAt(3)));
        // Crop and rotate are hidden for a memo that holds only a drawing.
        assertEquals(View.GONE, e.findViewById(R.id.btn_crop_edit).getVisibility());
        assertEquals(View.GONE, e.findViewById(R.id.btn_rotate_edit).getVisibility());
        menu(e, R.id.menu_save_edit);
        leave(c);
        MemoEntity m = memo();
        // Saving writes new image files, so both URIs change.
        assertNotEquals(old.getDrawUri(), m.getDrawUri());
        assertNotEquals(old.getCombinedPicUri(), m.getCombinedPicUri());
        assertTrue(inked(load(m.getCombinedPicUri())));
        assertTrue(inked(load(m.getDrawUri())));
        assertEquals(labels(old), labels(m));
        // Exactly two png files remain, so the old images were deleted.
        assertEquals(2, MyCommonFuncs.getOwnDir().list((d, n) -> n.endsWith(".png")).length); // old files gone
        // A drawing that can't be read closes the editor as it opens; the memo stays as stored.
        assertTrue(MyCommonFuncs.uriFile(m.getDrawUri()).delete());
        // Reopening with the same intent after its drawing file is gone must close the editor at
        // once.
        ActivityController<EditActivity> g = start(EditActivity.class, e.getIntent());
        assertTrue(g.get().isFinishing());
        leave(g);
        // Comparing the URI and labels as one string checks that nothing was rewritten.
        assertEquals(m.getDrawUri() + labels(m), memo().getDrawUri() + labels(memo()));
    }

    @Test // job 7, drawing: zoom adds the magnifier, lights its icon; again undoes both
    public void drawingZoom() {
        drawMemo();
        EditActivity e = edit();
        ViewGroup f = e.findViewById(R.id.frame_edit_activity);
        int n = f.getChildCount();
        // A bare RoboMenuItem lets the same item's icon be inspected after each toggle.
        RoboMenuItem z = new RoboMenuItem(R.id.menu_zoom);
        e.onOptionsItemSelected(z);
        assertEquals(n + 1, f.getChildCount());
        assertTrue(f.getChildAt(n) instanceof EditActivity.ShaderView);
        // A touch before the snapshot exists must not break the magnifier.
        AddMemoTest.touch(f.getChildAt(n), MotionEvent.ACTION_DOWN, 10, 10); // before the snapshot is ready
        idle();
        assertTrue(same(z, R.drawable.ic_action_zoom_in_yellow));
        e.onOptionsItemSelected(z);
        assertEquals(n, f.getChildCount());
        assertTrue(same(z, R.drawable.ic_action_zoom_in));
    }

    private boolean same(RoboMenuItem z, int id) {
        // The icons are compared pixel by pixel with the drawable resources.
        return ((BitmapDrawable) z.getIcon()).getBitmap().sameAs(((BitmapDrawable) app.getDrawable(id)).getBitmap());
    }

    @Test // job 7, alarm: shown on open, re-armed on cancel and save; an emptied label saves none
    public void alarm() {
        Calendar t = Calendar.getInstance();
        // Two days ahead, so the label shows a date and time rather than a time alone.
        t.add(Calendar.DAY_OF_YEAR, 2);
        textMemo(t.getTime());
        ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
        EditActivity e = edit();
        assertEquals(fmt(t), text(e, R.id.txt_alarm_edit));
        // Opening the editor removes the scheduled alarm; cancel and save each re-arm it on
        // leaving.
        assertTrue(am.getScheduledAlarms().isEmpty());
        menu(e, R.id.menu_cancel); // leaves the alarm as it was
        leave(c);
        assertEquals(t.getTimeInMillis(), am.peekNextScheduledAlarm().getTriggerAtMs());
        e = edit();
        assertTrue(am.getScheduledAlarms().isEmpty());
        menu(e, R.id.menu_save_edit);
        leave(c);
        assertEquals(t.getTimeInMillis(), am.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(t.getTime(), memo().getAlarmTime());
        e = edit();
        click(e, R.id.fab_alarm_edit);
        // Cancelling the picker empties the alarm label, so the save stores no alarm and schedules
        // none.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals("", text(e, R.id.txt_alarm_edit));
        menu(e, R.id.menu_save_edit);
        leave(c);
        assertNull(memo().getAlarmTime());
        assertTrue(am.getScheduledAlarms().isEmpty());
    }

    @Test // rule: saveTextViews keeps only placed labels (no EditText, no picture), in order
    public void labelsSaved() {
        FrameLayout f = new FrameLayout(app);
        // An empty frame yields empty strings, index 4 included.
        assertEquals("", MyCommonFuncs.saveTextViews(f)[4]);
        f.addView(new ImageView(app));
        for (String x : new String[]{"a", "b"}) {
            TextView t = new TextView(app);
            t.setText(x);
            // setX takes the char as a number, 'a' = 97 and 'b' = 98, which gives "97.0" and
            // "98.0" in field 3.
            t.setX(x.charAt(0));
            f.addView(t);
            f.addView(new EditText(app));
        }
        String[] d = MyCommonFuncs.saveTextViews(f);
        String s = MyValues.dataSeparator;
        assertEquals("a" + s + "b", d[0]);
        assertEquals("97.0" + s + "98.0", d[3]);
        // Each field holds exactly two entries, so the ImageView and EditTexts added nothing.
        for (String x : d) assertEquals(2, x.split(s).length);
    }

    @Test // rule: dataType: 1 any drawing, 2 sound, 3 text only
    public void dataTypes() {
        // Picture with drawing → 1, drawing only → 1, sound → 2, nothing → 3, joined as "1123".
        assertEquals("1123", "" + type("p", "d", null) + type(null, "d", null) + type(null, null, "s") + type(null, null, null));
    }

    private static int type(String pic, String draw, String sound) {
        return MyCommonFuncs.dataType(new MemoEntity(null, "t", pic, draw, null, null, null, null, null, null, sound, null, null, false, 0));
    }

    @Test // rule: getProperDateFormat: time only for today, else date and time
    public void dateFormat() {
        Calendar c = Calendar.getInstance();
        // The day number is kept so the same day a year earlier can be built below.
        int day = c.get(Calendar.DAY_OF_YEAR);
        DateFormat full = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(c.getTime()), fmt(c));
        c.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(full.format(c.getTime()), fmt(c));
        // The same day of the year one year back is not today, so it still gets the full date and
        // time.
        c.add(Calendar.YEAR, -1);
        c.set(Calendar.DAY_OF_YEAR, day);
        assertEquals(full.format(c.getTime()), fmt(c));
    }

    private static String fmt(Calendar c) {
        return MyCommonFuncs.getProperDateFormat(c).format(c.getTime());
    }
}
