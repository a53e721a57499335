/*
 * Robolectric tests for backup and restore through BackupActivity, reached as a user would from
 * the backUp preference in SettingsActivity. The tests read the Drive copy from a folder under the
 * app's files dir. files() reduces a folder to names and content hashes, so two folders match only
 * when they hold the same files with the same bytes. The "uploading", "downloading" and
 * "fileNumUpload" entries in the app's named preferences are read back after each step.
 */
package com.talsavia.scvoicememo;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BackupTest extends AppTest {

    private File drive() {
        return new File(app.getFilesDir(), "drive/SCRememberMe");
    }

    /** name -> content hash of each file in dir */
    private static Map<String, Integer> files(File dir) throws Exception {
        Map<String, Integer> m = new TreeMap<>();
        File[] fs = dir.listFiles();
        // A missing folder gives null from listFiles, which turns into an empty map instead of an
        // exception.
        if (fs != null) for (File f : fs) m.put(f.getName(), Arrays.hashCode(Files.readAllBytes(f.toPath())));
        return m;
    }

    private SharedPreferences data() {
        return app.getSharedPreferences(MyValues.sharedPrefName, 0);
    }

    private BackupActivity backup() {
        // The preference's click listener is called directly rather than tapping a view; next()
        // builds BackupActivity from the intent it started, and idle() lets its start-up checks
        // run.
        SettingsActivity s = open(SettingsActivity.class);
        Preference p = ((PreferenceFragment) s.getFragmentManager().findFragmentById(android.R.id.content)).findPreference("backUp");
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        BackupActivity b = next(s, BackupActivity.class).get();
        idle();
        return b;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // Job 13: first backup into an empty Drive, a second after one more memo, then restore.
    @Test
    public void backupAndRestore() throws Exception {
        MyCommonFuncs.insertNewData(app, "a", null, null, null, null, null, null, null, null, null, null);
        // MainActivity is left stopped so that restarting it after the restore reloads its list
        // from the restored database.
        ActivityController<MainActivity> main = start(MainActivity.class, null).pause().stop();
        BackupActivity b = backup();
        click(b, R.id.btn_upload);
        assertEquals(app.getString(R.string.upload_file), toast());
        // After the first upload, the Drive folder must mirror the app's own folder file for file.
        Map<String, Integer> own = files(MyCommonFuncs.getOwnDir());
        assertEquals(own, files(drive()));

        ActivityController<WriteActivity> w = start(WriteActivity.class, null);
        android.view.View pad = w.get().findViewById(R.id.write_pad_photo);
        // A drawn stroke saved from WriteActivity makes the second memo, which adds files to the
        // own folder: three in all, as asserted below.
        AddMemoTest.touch(pad, android.view.MotionEvent.ACTION_DOWN, 10, 10);
        AddMemoTest.touch(pad, android.view.MotionEvent.ACTION_MOVE, 40, 30);
        AddMemoTest.touch(pad, android.view.MotionEvent.ACTION_UP, 70, 50);
        menu(w.get(), R.id.menu_save);
        w.pause().stop().destroy();
        assertEquals(2, memos().size());
        // Clears the earlier toast so the next check sees only the one from this upload.
        ShadowToast.reset();
        click(b, R.id.btn_upload);
        assertEquals(app.getString(R.string.upload_file), toast());
        own = files(MyCommonFuncs.getOwnDir());
        assertEquals(3, own.size());
        assertEquals(own, files(drive()));
        // The default of true means this passes only if the flag was actually written false.
        assertFalse(data().getBoolean("uploading", true));

        // The stray file is not in the backup, so the restore must remove it for the own folder to
        // equal the backed-up set.
        new File(MyCommonFuncs.getOwnDir(), "stray.png").createNewFile();
        click(b, R.id.btn_restore_backup);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.download_success), toast());
        assertEquals(own, files(MyCommonFuncs.getOwnDir()));
        main.restart().resume();
        // Two rows after the restart show that the restored database was reloaded.
        assertEquals(2, ((ListView) main.get().findViewById(R.id.list_main)).getAdapter().getCount());
        assertFalse(data().getBoolean("downloading", true));
    }

    // Rule: the check clears "uploading" when Drive holds the expected count, else disables restore.
    @Test
    public void uploadCheck() throws Exception {
        // Drive holds one file and one is expected, so the start-up check clears "uploading" and
        // leaves restore enabled.
        assertTrue(drive().mkdirs());
        new File(drive(), "memo.db").createNewFile();
        data().edit().putBoolean("uploading", true).putInt("fileNumUpload", 1).commit();
        BackupActivity b = backup();
        assertFalse(data().getBoolean("uploading", true));
        assertTrue(b.findViewById(R.id.btn_restore_backup).isEnabled());
        // Two are now expected but Drive still holds one, so the flag stays set and restore is
        // disabled.
        data().edit().putBoolean("uploading", true).putInt("fileNumUpload", 2).commit();
        b = backup();
        // A default of false makes this pass only if the flag is really still true.
        assertTrue(data().getBoolean("uploading", false));
        assertFalse(b.findViewById(R.id.btn_restore_backup).isEnabled());
    }

    // Rule: restore with no backup folder on Drive, or with an entry that can't be read, fails
    // and sets no "downloading".
    @Test
    public void restoreWithoutBackup() throws Exception {
        MyCommonFuncs.insertNewData(app, "a", null, null, null, null, null, null, null, null, null, null);
        BackupActivity b = backup();
        click(b, R.id.btn_restore_backup);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // With no Drive folder at all, the restore reports failure.
        assertEquals(app.getString(R.string.download_fail), toast());
        // The own folder is left with no files, and the restore did not create the Drive folder.
        assertEquals(0, files(MyCommonFuncs.getOwnDir()).size());
        assertFalse(drive().exists());
        assertFalse(data().getBoolean("downloading", false));
        // A subfolder is an entry that cannot be read as a file, so this second restore must fail
        // as well.
        assertTrue(new File(drive(), "old").mkdirs());
        new File(drive(), "memo.db").createNewFile();
        ShadowToast.reset();
        click(b, R.id.btn_restore_backup);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.download_fail), toast());
        assertFalse(data().getBoolean("downloading", false));
    }
}
