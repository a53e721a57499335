/*
 * Robolectric tests for the main memo list, the drag-sort screen, search and the trash. Each test
 * drives an activity through its views, then checks the database, the shared preferences and the
 * intents that were started. The add helper inserts a memo through MyCommonFuncs.insertNewData,
 * then overwrites its memo time so that every ordering is fixed. The file and uri helpers create
 * files in the app's own folder and turn them into FileProvider content URIs. Memos are added
 * before an activity loads its list, or a pause and resume follows so that the list is read again.
 */
package com.talsavia.scvoicememo;

import android.Manifest;
import android.app.AlarmManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MemoListTest extends AppTest {
    /**
     * One hour in milliseconds, used to place alarm times ahead of the current clock.
     */
    private static final long H = 3600000L;

    /**
     * Takes the last entry of memos() as the memo just inserted, so it assumes memos() returns
     * memos in insert order. It then stamps the given time and saves, so order tests do not depend
     * on the insert clock.
     */
    private MemoEntity add(String text, String pic, String sound, Date alarm, long time) {
        MyCommonFuncs.insertNewData(app, text, null, null, null, null, null, null, null, pic, sound, alarm);
        java.util.List<MemoEntity> l = memos();
        MemoEntity m = l.get(l.size() - 1);
        m.setMemoTime(new Date(time));
        dao().update(m);
        return m;
    }

    /**
     * Flags the memo as trashed and saves it. It returns the same object so that calls can be
     * nested around add.
     */
    private MemoEntity trash(MemoEntity m) {
        m.setInTrash(true);
        dao().update(m);
        return m;
    }

    /**
     * Writes a real 4x4 PNG when png is set, so that picture loading has a decodable image;
     * otherwise it writes three raw bytes.
     */
    private File file(String name, boolean png) throws Exception {
        File f = new File(MyCommonFuncs.getOwnDir(), name);
        FileOutputStream o = new FileOutputStream(f);
        if (png) Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        else o.write(new byte[]{1, 2, 3});
        o.close();
        return f;
    }

    /**
     * The tests store a memo's picture and sound, and compare them, in this content URI string
     * form, which goes through the app's FileProvider authority.
     */
    private String uri(File f) {
        return FileProvider.getUriForFile(app, "com.talsavia.scvoicememo.fileprovider", f).toString();
    }

    private static ListView list(android.app.Activity a) {
        return (ListView) a.findViewById(R.id.list_main);
    }

    /**
     * Joins the text of every adapter item in order, so a whole list order is checked as one
     * string such as "cba". A memo without text adds "null".
     */
    private static String shown(ListView l) {
        String s = "";
        for (int i = 0; i < l.getAdapter().getCount(); i++) s += ((MemoEntity) l.getAdapter().getItem(i)).getText();
        return s;
    }

    /**
     * The row index is a child index, counting from the first row that is laid out. After the
     * click, idle() lets queued work run before any checks.
     */
    private static void press(ListView l, int row, int button) {
        l.getChildAt(row).findViewById(button).performClick();
        idle();
    }

    /**
     * Clicks each entry in the latest popup window whose menu id matches item, then idles. If no
     * entry matches, nothing is clicked.
     */
    private void popup(int item) {
        ListView l = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < l.getCount(); i++)
            if (((MenuItem) l.getItemAtPosition(i)).getItemId() == item) l.performItemClick(null, i, i);
        idle();
    }

    /**
     * Private preferences file named by MyValues.sharedPrefName; the restore flags "downloading"
     * and "fileNum" are kept here.
     */
    private SharedPreferences data() {
        return app.getSharedPreferences(MyValues.sharedPrefName, Context.MODE_PRIVATE);
    }

    // Main list: position ascending then newest first, trashed memos left out; hint only when empty.
    @Test
    public void mainListOrderAndHint() {
        ActivityController<MainActivity> c = start(MainActivity.class, null);
        // Checked before any memo exists, so the hint reflects an empty database.
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.txt_add_hint).getVisibility());
        MemoEntity a = add("a", null, null, null, 3000);
        // Position 1 puts a after b and c, which keep a smaller position from insertion. Among
        // those two, the newest comes first: c (2000) before b (1000), which gives "cba".
        a.setPosition(1);
        dao().update(a);
        add("b", null, null, null, 1000);
        add("c", null, null, null, 2000);
        trash(add("t", null, null, null, 4000));
        // Pause and resume makes the list reload after the inserts. The trashed t (4000) would
        // head the list if trashed memos were included.
        c.pause().resume();
        assertEquals("cba", shown(list(c.get())));
        assertEquals(View.GONE, c.get().findViewById(R.id.txt_add_hint).getVisibility());
    }

    // Main list: without the storage permission it asks for it and loads nothing; a denial closes it.
    @Test
    public void mainListAsksForStorage() {
        add("a", null, null, null, 1000);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity m = open(MainActivity.class);
        ShadowActivity.PermissionsRequest r = shadowOf(m).getLastRequestedPermission();
        // The request uses code 111 and asks only for the write-storage permission.
        assertEquals(111, r.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, r.requestedPermissions);
        // While the request is pending, no adapter is set, so nothing is loaded.
        assertNull(list(m).getAdapter());
        // Handing back a denial under the same code 111 finishes the activity.
        m.onRequestPermissionsResult(111, r.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(m.isFinishing());
    }

    // Main list: while a restore downloads, the hint shows until the own folder holds fileNum files.
    @Test
    public void mainListWaitsForDownload() {
        add("a", null, null, null, 1000);
        // Counting the files already present lets fileNum be set one above that count, so the
        // restore looks incomplete.
        int n = MyCommonFuncs.getOwnDir().listFiles().length;
        data().edit().putBoolean("downloading", true).putInt("fileNum", n + 1).commit();
        ActivityController<MainActivity> c = start(MainActivity.class, null);
        TextView hint = (TextView) c.get().findViewById(R.id.txt_add_hint);
        assertEquals(app.getString(R.string.download_in_progress), hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertNull(list(c.get()).getAdapter());
        // Once fileNum equals the real count, the next resume loads the list and clears the
        // downloading flag.
        data().edit().putInt("fileNum", n).commit();
        c.pause().resume();
        assertEquals("a", shown(list(c.get())));
        assertFalse(data().getBoolean("downloading", true));
    }

    // Row play: a sound memo's play button plays it in the row's player container.
    @Test
    public void rowPlay() throws Exception {
        String s = uri(file("s.3gp", false));
        // Gives the shadow media player a 5000 ms duration and no preparation delay for this URI,
        // so the seek bar maximum is known.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(s)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        add("a", null, s, null, 1000);
        ListView l = list(open(MainActivity.class));
        press(l, 0, R.id.list_btn_play);
        // Advances the main looper by one second so that playback moves the seek bar past 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The player view is the first child of the row's container, and the seek bar is the
        // player view's first child.
        ViewGroup box = (ViewGroup) ((ViewGroup) l.getChildAt(0).findViewById(R.id.list_player_container)).getChildAt(0);
        SeekBar bar = (SeekBar) box.getChildAt(0);
        assertEquals(5000, bar.getMax());
        assertTrue(bar.getProgress() > 0);
        l.getAdapter().getView(0, null, l); // bound again, as on a scroll
        // After the rebind, the pause button must still reach the same player. Progress is read
        // twice, one second apart, and must not move.
        press(l, 0, R.id.list_btn_pause);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int p = bar.getProgress();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(p, bar.getProgress());
        // Releases the shared AudioWife instance so that player state does not carry into other
        // tests.
        nl.changer.audiowife.AudioWife.getInstance().release();
    }

    // Row share: one payload, the picture, else the sound, else the text.
    @Test
    public void rowShare() throws Exception {
        // The rows appear newest first, a (3000), b, c, so row i matches want[i]. a has both a
        // picture and a sound and shares the picture, b shares its sound, and c has neither and
        // shares its text.
        String p = uri(file("p.png", true)), s = uri(file("s.3gp", false));
        add("a", p, s, null, 3000);
        add("b", null, s, null, 2000);
        add("c", null, null, null, 1000);
        MainActivity m = open(MainActivity.class);
        String[][] want = {{"image/png", p}, {"audio/*", s}, {"text/plain", "c"}};
        for (int i = 0; i < 3; i++) {
            press(list(m), i, R.id.list_btn_share);
            // Each press starts a chooser that wraps the ACTION_SEND intent.
            Intent ch = shadowOf(m).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, ch.getAction());
            Intent in = ch.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, in.getAction());
            assertEquals(want[i][0], in.getType());
            // The text payload is read from EXTRA_TEXT; picture and sound payloads are read as an
            // EXTRA_STREAM URI.
            Object got = i == 2 ? in.getStringExtra(Intent.EXTRA_TEXT) : in.getParcelableExtra(Intent.EXTRA_STREAM).toString();
            assertEquals(want[i][1], got);
        }
    }

    // Row edit: opens the editor with the memo's id, data type and list position.
    @Test
    public void rowEdit() {
        add("a", null, null, null, 2000);
        // b has no text, only a sound URI, and sits in row 1 because its time 1000 is older than
        // a's.
        MemoEntity b = add(null, null, "content://x/s", null, 1000);
        MainActivity m = open(MainActivity.class);
        press(list(m), 1, R.id.list_btn_edit);
        Intent in = shadowOf(m).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), in.getComponent().getClassName());
        assertEquals((long) b.getId(), in.getLongExtra(MyValues.alarmIntentExtraIdTag, -1));
        assertEquals(2, in.getIntExtra(MyValues.editIntentDataTypeTag, -1));
        // The position extra equals the row index that was pressed.
        assertEquals(1, in.getIntExtra(MyValues.positionTag, -1));
    }

    // Row delete: confirming moves the memo to the trash and the list reloads without it.
    @Test
    public void rowDelete() {
        add("a", null, null, null, 2000);
        MemoEntity b = add("b", null, null, null, 1000);
        ActivityController<MainActivity> c = start(MainActivity.class, null);
        press(list(c.get()), 1, R.id.list_btn_delete);
        // The positive answer confirms the delete. The memo is only flagged as trashed and still
        // loads from the DAO.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dao().load(b.getId()).getInTrash());
        assertEquals("a", shown(list(c.get())));
    }

    // Sorting: the popup's time orders rewrite positions and the reloaded list shows them.
    @Test
    public void sortByTime() {
        add("a", null, null, null, 1000);
        add("b", null, null, null, 3000);
        add("c", null, null, null, 2000);
        ActivityController<MainActivity> c = start(MainActivity.class, null);
        menu(c.get(), R.id.menu_sort);
        popup(R.id.menu_sort_time_asc);
        // Ascending by time gives a (1000), c (2000), b (3000).
        assertEquals("acb", shown(list(c.get())));
        // Positions are rewritten as row indexes starting at 0, so b, third in the sorted list,
        // now stores 2. memos().get(1) is b by insert order.
        assertEquals(2, dao().load(memos().get(1).getId()).getPosition());
        menu(c.get(), R.id.menu_sort);
        popup(R.id.menu_sort_time_desc);
        assertEquals("bca", shown(list(c.get())));
    }

    // Rule: by alarm, memos without an alarm go last descending and first ascending.
    @Test
    public void sortByAlarmPlacesNoAlarm() {
        long now = System.currentTimeMillis();
        add("n", null, null, null, 3000);
        add("x", null, null, new Date(now + H), 1000);
        add("y", null, null, new Date(now + 2 * H), 2000);
        ActivityController<MainActivity> c = start(MainActivity.class, null);
        menu(c.get(), R.id.menu_sort);
        popup(R.id.menu_sort_alarm_desc);
        // Descending puts y (two hours ahead) before x (one hour ahead), and n, which has no
        // alarm, goes last. Ascending gives n, x, y.
        assertEquals("yxn", shown(list(c.get())));
        menu(c.get(), R.id.menu_sort);
        popup(R.id.menu_sort_alarm_asc);
        assertEquals("nxy", shown(list(c.get())));
    }

    // Drag sort: dragging a row past its neighbour's middle reorders it; pausing saves the order.
    @Test
    public void dragSort() {
        add("a", null, null, null, 3000);
        add("b", null, null, null, 2000);
        add("c", null, null, null, 1000);
        ActivityController<DragSortActivity> c = start(DragSortActivity.class, null);
        ViewGroup g = (ViewGroup) c.get().findViewById(R.id.layout_drag);
        View a = g.getChildAt(0);
        // Moving a down by y puts its centre at a.h/2 + (a.h + b.h)/2 + 1 = a.h + b.h/2 + 1, one
        // pixel past the middle of row b.
        float y = (a.getHeight() + g.getChildAt(1).getHeight()) / 2f + 1;
        // If the rows were never laid out, both heights would be 0 and y would be just 1.
        assertTrue(y > 1);
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        // a now sits at index 1, after b.
        assertEquals(1, g.indexOfChild(a));
        c.pause().resume(); // back from another app: each memo still one row
        assertEquals(3, g.getChildCount());
        // This pause saves the order, so a newly opened main list shows "bac".
        c.pause();
        assertEquals("bac", shown(list(open(MainActivity.class))));
    }

    // Search: matches text and label text, leaves trashed memos out, shows the count.
    @Test
    public void search() {
        add("apple pie", null, null, null, 2000);
        add("pear", null, null, null, 1000);
        trash(add("apple old", null, null, null, 3000));
        // This memo has no text; "apple" appears only in its label text.
        MyCommonFuncs.insertNewData(app, null, null, "content://x/d", "my apple", null, null, null, null, null, null, null);
        Intent in = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "apple");
        SearchResultActivity s = start(SearchResultActivity.class, in).get();
        ListView l = (ListView) s.findViewById(R.id.list_result);
        // Two matches: the trashed "apple old" and "pear" are left out. The label-only memo comes
        // first and shows as "null".
        assertEquals(2, l.getAdapter().getCount());
        assertEquals("nullapple pie", shown(l));
        // The count text is built as the number, the result_count string and the query, separated
        // by spaces.
        assertEquals("2 " + app.getString(R.string.result_count) + " apple",
                ((TextView) s.findViewById(R.id.txt_result_count)).getText().toString());
    }

    // Trash restore: the memo leaves the trash with its alarm set again and is back in the main list.
    @Test
    public void trashRestore() {
        Date alarm = new Date(System.currentTimeMillis() + H);
        // Cancelling the alarm means the alarm check only passes if the restore schedules it
        // again.
        MyCommonFuncs.cancelAlarm(app, trash(add("a", null, null, alarm, 1000)).getId()); // as the editor leaves it
        TrashActivity t = open(TrashActivity.class);
        press(list(t), 0, R.id.list_btn_restore);
        assertFalse(memos().get(0).getInTrash());
        // The next scheduled alarm fires at the memo's own alarm time.
        assertEquals(alarm.getTime(), shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().triggerAtTime);
        // The trash screen started next shows the hint, because the only trashed memo left the
        // trash.
        assertEquals(View.VISIBLE, next(t, TrashActivity.class).get().findViewById(R.id.txt_add_hint).getVisibility());
        assertEquals("a", shown(list(open(MainActivity.class))));
    }

    // Trash delete: confirming deletes the memo for good with its files.
    @Test
    public void trashDelete() throws Exception {
        File p = file("p.png", true);
        trash(add("a", uri(p), null, null, 2000));
        trash(add("b", null, null, null, 1000));
        ActivityController<TrashActivity> c = start(TrashActivity.class, null);
        // Row 0 is a, the newer memo (2000), which holds picture p.
        press(list(c.get()), 0, R.id.list_btn_delete);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(p.exists());
        // Only b remains in the database; a was removed outright, not just flagged.
        assertEquals(1, memos().size());
        assertEquals("b", shown(list(c.get())));
    }

    // Trash clear all: every trashed memo and its files go, others stay; then the empty hint shows.
    @Test
    public void trashClearAll() throws Exception {
        File p = file("p.png", true), q = file("q.png", true), s = file("s.3gp", false);
        trash(add("a", uri(p), null, null, 1000));
        trash(add("b", null, uri(s), null, 2000));
        // k is not in the trash, so its picture q must survive the clear.
        add("k", uri(q), null, null, 3000);
        TrashActivity t = open(TrashActivity.class);
        assertEquals(View.GONE, t.findViewById(R.id.txt_add_hint).getVisibility());
        menu(t, R.id.menu_clear);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(p.exists() || s.exists());
        assertTrue(q.exists());
        // Only k is left after the clear.
        assertEquals(1, memos().size());
        // The next trash screen shows the hint with the recycle_bin_empty text.
        TextView hint = (TextView) next(t, TrashActivity.class).get().findViewById(R.id.txt_add_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(app.getString(R.string.recycle_bin_empty), hint.getText().toString());
    }
}
