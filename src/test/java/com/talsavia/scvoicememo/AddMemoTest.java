package com.talsavia.scvoicememo;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddMemoTest extends AppTest {
    static final String FP = "com.talsavia.scvoicememo.fileprovider";

    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
            T f = find(((ViewGroup) v).getChildAt(i), c);
            if (f != null) return f;
        }
        return null;
    }

    static File png(File f, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    Bitmap bmp(String uri) throws Exception {
        return BitmapFactory.decodeStream(app.getContentResolver().openInputStream(Uri.parse(uri)));
    }

    /** Waits for the picture loader to show the picture, as a user does before saving. */
    static void shown(Activity a) throws Exception {
        ImageView v = a.findViewById(R.id.img_photo);
        for (int i = 0; i < 300 && v.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(v.getDrawable());
    }

    static boolean has(Bitmap b, int color) {
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == color) return true;
        return false;
    }

    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Types a label with the keyboard button and places it with undo. */
    static void label(Activity a, String text) {
        click(a, R.id.btn_keyboard_photo);
        find(a.findViewById(R.id.frame_draw), EditText.class).setText(text);
        click(a, R.id.btn_undo_photo);
    }

    /** Crop on the screen, then OK on the crop screen, which got the picture at src; returns the cut picture. */
    Bitmap crop(Activity a, int button, Uri src) throws Exception {
        click(a, button);
        ShadowActivity.IntentForResult s = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(203 + " " + src, s.requestCode + " " + s.intent.getData());
        CropImageActivity crop = start(CropImageActivity.class, s.intent).get();
        find(crop.findViewById(android.R.id.content), android.widget.Button.class).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent res = shadowOf(crop).getResultIntent();
        shadowOf(a).receiveResult(s.intent, Activity.RESULT_OK, res);
        return bmp(res.getData().toString());
    }

    // The add popup starts each of the five add screens.
    @Test
    public void addPopupStartsEachScreen() {
        MainActivity main = open(MainActivity.class);
        Class<?>[] screens = {WriteActivity.class, VoiceActivity.class, PhotoActivity.class, InputActivity.class, AlbumActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu(main, R.id.menu_add);
            List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
            find(views.get(views.size() - 1), ListView.class).performItemClick(null, i, i);
            idle();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // Job 2: typed memo with a picked alarm; empty or deleted input stores nothing.
    @Test
    public void typedMemo() {
        ActivityController<InputActivity> c = start(InputActivity.class, null);
        InputActivity a = c.get();
        ((EditText) a.findViewById(R.id.edt_input)).setText("milk");
        click(a, R.id.fab_alarm_input);
        Calendar t = Calendar.getInstance();
        t.add(Calendar.YEAR, 1);
        t.set(Calendar.HOUR_OF_DAY, 7);
        t.set(Calendar.MINUTE, 30);
        t.set(Calendar.SECOND, 0);
        t.set(Calendar.MILLISECOND, 0);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(7, 30);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        menu(a, R.id.menu_save);
        c.pause();
        List<MemoEntity> m = memos();
        assertEquals(1, m.size());
        assertEquals("milk", m.get(0).getText());
        assertEquals(t.getTime(), m.get(0).getAlarmTime());
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        assertEquals(t.getTimeInMillis(), am.peekNextScheduledAlarm().triggerAtTime);

        start(InputActivity.class, null).pause();
        start(WriteActivity.class, null).pause();
        c = start(InputActivity.class, null);
        ((EditText) c.get().findViewById(R.id.edt_input)).setText("eggs");
        menu(c.get(), R.id.menu_delete);
        c.pause();
        assertEquals(1, memos().size());
    }

    // The new memo is listed by MainActivity, whose edit button reopens it in the editor as its type.
    private void listedAndReopened(int type) {
        MainActivity main = open(MainActivity.class);
        ListView l = main.findViewById(R.id.list_main);
        assertEquals(1, l.getAdapter().getCount());
        l.getChildAt(0).findViewById(R.id.list_btn_edit).performClick();
        EditActivity e = next(main, EditActivity.class).get();
        assertEquals(type, e.getIntent().getIntExtra(MyValues.editIntentDataTypeTag, -1));
    }

    // Job 3: handwritten memo with a drawing and a label.
    @Test
    public void handwrittenMemo() throws Exception {
        ActivityController<WriteActivity> c = start(WriteActivity.class, null);
        WriteActivity a = c.get();
        assertEquals(View.GONE, a.findViewById(R.id.btn_crop_photo).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_rotate_photo).getVisibility());
        View pad = a.findViewById(R.id.write_pad_photo);
        touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        for (int i = 2; i < 10; i++) touch(pad, MotionEvent.ACTION_MOVE, 10 * i, 7 * i);
        touch(pad, MotionEvent.ACTION_UP, 100, 70);
        // A label still being typed when the screen is left is kept, in the fields and the picture.
        click(a, R.id.btn_keyboard_photo);
        EditText typing = find(a.findViewById(R.id.frame_draw), EditText.class);
        typing.setText("note");
        typing.setTextColor(Color.BLUE);
        c.pause();
        List<MemoEntity> m = memos();
        assertEquals(1, m.size());
        MemoEntity e = m.get(0);
        assertEquals(1, MyCommonFuncs.dataType(e));
        assertNull(e.getPicUri());
        Bitmap d = bmp(e.getDrawUri());
        assertFalse(d.sameAs(Bitmap.createBitmap(d.getWidth(), d.getHeight(), d.getConfig())));
        assertTrue(has(bmp(e.getCombinedPicUri()), Color.BLUE));
        assertEquals("note", e.getTextEdits());
        listedAndReopened(1);
    }

    // Job 4: voice memo with recording and speech to text; delete removes the recording.
    @Test
    public void voiceMemo() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        ActivityController<VoiceActivity> c = start(VoiceActivity.class, null);
        VoiceActivity a = c.get();
        click(a, R.id.btn_record_voice);
        click(a, R.id.btn_record_voice);
        click(a, R.id.btn_transfer_voice);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Bundle r = new Bundle();
        r.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("call mom")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(r);
        idle();
        c.pause();
        List<MemoEntity> m = memos();
        assertEquals(1, m.size());
        assertEquals(2, MyCommonFuncs.dataType(m.get(0)));
        assertEquals("call mom", m.get(0).getText());
        assertTrue(m.get(0).getSoundUri().startsWith("content://" + FP));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(m.get(0).getSoundUri())), new ShadowMediaPlayer.MediaInfo(1000, 0));
        listedAndReopened(2);

        c = start(VoiceActivity.class, null);
        click(c.get(), R.id.btn_record_voice);
        menu(c.get(), R.id.menu_share);
        Intent sh = shadowOf(c.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File f = new File(MyCommonFuncs.getOwnDir(), ((Uri) sh.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertTrue(f.createNewFile());
        menu(c.get(), R.id.menu_delete);
        c.pause();
        assertFalse(f.exists());
        assertEquals(1, memos().size());
    }

    // Job 5: camera memo; a cancelled camera closes the screen without a memo.
    @Test
    public void cameraMemo() throws Exception {
        grant(Manifest.permission.CAMERA);
        ActivityController<PhotoActivity> c = start(PhotoActivity.class, null);
        PhotoActivity a = c.get();
        ShadowActivity.IntentForResult s = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, s.intent.getAction());
        assertEquals(888, s.requestCode);
        Uri out = s.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(FP, out.getAuthority());
        png(new File(MyCommonFuncs.getOwnDir(), out.getLastPathSegment()), 80, 60);
        shadowOf(a).receiveResult(s.intent, Activity.RESULT_OK, null);
        Bitmap cut = crop(a, R.id.btn_crop_photo, out);
        assertEquals("64x48", cut.getWidth() + "x" + cut.getHeight());
        shown(a);
        menu(a, R.id.menu_save);
        c.pause();
        idle();
        List<MemoEntity> m = memos();
        assertEquals(1, m.size());
        assertEquals(1, MyCommonFuncs.dataType(m.get(0)));
        Bitmap p = bmp(m.get(0).getPicUri());
        assertEquals(Color.RED, p.getPixel(p.getWidth() / 2, p.getHeight() / 2));
        listedAndReopened(1);

        c = start(PhotoActivity.class, null);
        a = c.get();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
        c.pause();
        idle();
        assertEquals(1, memos().size());
    }

    // Job 6: album memo picked, cropped and labelled; the editor reopens it with the label in place.
    @Test
    public void albumMemo() throws Exception {
        ActivityController<AlbumActivity> c = start(AlbumActivity.class, null);
        AlbumActivity a = c.get();
        ShadowActivity.IntentForResult s = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, s.intent.getAction());
        assertEquals(999, s.requestCode);
        Uri src = Uri.fromFile(png(new File(MyCommonFuncs.getOwnDir(), "src.png"), 100, 80));
        shadowOf(a).receiveResult(s.intent, Activity.RESULT_OK, new Intent().setData(src));
        Bitmap cut = crop(a, R.id.btn_crop_photo, src);
        assertTrue(cut.getWidth() < 100 && cut.getHeight() < 80);
        label(a, "tag");
        TextView l = find(a.findViewById(R.id.frame_draw), TextView.class);
        touch(l, MotionEvent.ACTION_DOWN, 10, 10);
        touch(l, MotionEvent.ACTION_MOVE, 40, 60);
        touch(l, MotionEvent.ACTION_UP, 40, 60);
        menu(a, R.id.menu_save);
        c.pause();
        idle();
        List<MemoEntity> m = memos();
        assertEquals(1, m.size());
        MemoEntity e = m.get(0);
        assertNotNull(bmp(e.getPicUri()));
        assertNotNull(bmp(e.getDrawUri()));
        assertNotNull(bmp(e.getCombinedPicUri()));
        assertEquals("tag", e.getTextEdits());

        Intent edit = new Intent(app, EditActivity.class).putExtra(MyValues.alarmIntentExtraIdTag, e.getId())
                .putExtra(MyValues.editIntentDataTypeTag, MyCommonFuncs.dataType(e)).putExtra(MyValues.positionTag, 0);
        ActivityController<EditActivity> ec = start(EditActivity.class, edit);
        EditActivity ed = ec.get();
        TextView t = find(ed.findViewById(R.id.frame_draw_edit), TextView.class);
        assertEquals("tag", t.getText().toString());
        assertEquals(l.getX(), t.getX(), 0.01);
        assertEquals(l.getY(), t.getY(), 0.01);
        assertTrue(l.getY() > 0);
        // Crop in the editor cuts the stored picture; save replaces its file.
        crop(ed, R.id.btn_crop_edit, Uri.parse(e.getPicUri()));
        menu(ed, R.id.menu_save_edit);
        ec.pause();
        String pic = memos().get(0).getPicUri();
        assertNotEquals(e.getPicUri(), pic);
        assertFalse(MyCommonFuncs.uriFile(e.getPicUri()).exists());
        assertNotNull(bmp(pic));
    }

    // Shared permission paths: asked when missing, a denial closes, a grant restarts the screen.
    @Test
    public void permissionPaths() {
        String w = Manifest.permission.WRITE_EXTERNAL_STORAGE, r = Manifest.permission.RECORD_AUDIO, c = Manifest.permission.CAMERA;
        shadowOf(app).denyPermissions(w, r, c);
        Class<?>[] screens = {InputActivity.class, WriteActivity.class, VoiceActivity.class, PhotoActivity.class};
        String[][] asked = {{w}, {w}, {w, r}, {w, c}};
        for (int i = 0; i < screens.length; i++) {
            for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
                shadowOf(app).denyPermissions(w, r, c);
                ActivityController<? extends Activity> ac = start(screens[i].asSubclass(Activity.class), null);
                Activity a = ac.get();
                ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
                assertEquals(111, p.requestCode);
                assertArrayEquals(asked[i], p.requestedPermissions);
                shadowOf(a).clearNextStartedActivities();
                int[] res = new int[asked[i].length];
                Arrays.fill(res, answer);
                ac.pause(); // the question is in front
                a.onRequestPermissionsResult(111, p.requestedPermissions, res);
                if (answer == PackageManager.PERMISSION_GRANTED) grant(asked[i]);
                ac.resume().pause();
                assertTrue(a.isFinishing());
                Intent next = shadowOf(a).getNextStartedActivity();
                if (answer == PackageManager.PERMISSION_DENIED) assertNull(next);
                else assertEquals(screens[i].getName(), next.getComponent().getClassName());
            }
        }
        assertEquals(0, memos().size());
    }
}
