/*
 * Robolectric tests for the settings screen and the about screen. A settings test starts
 * SettingsActivity into field c and writes a value straight into the default shared preferences.
 * It then idles so the fragment's listeners can react, and looks preferences up by key through the
 * fragment held in android.R.id.content. About tests move through the ViewPager, open each licence
 * dialog and press the donate button.
 */
package com.talsavia.scvoicememo;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsAboutTest extends AppTest {
    /**
     * Controller of the current settings screen. After a theme change, c.get() returns the
     * recreated activity, as the theme test shows, so f() and p() reach the new fragment.
     */
    private ActivityController<SettingsActivity> c;

    /**
     * The preference fragment is found by the container id that holds it.
     */
    private SettingsActivity.PrefsFragment f() {
        return (SettingsActivity.PrefsFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference p(String key) {
        return f().findPreference(key);
    }

    private SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Any non-Boolean value is cast to String, so other types would throw. The commit is
     * synchronous, and the idle lets listeners and any recreation finish before the test asserts.
     */
    private void set(String key, Object v) {
        SharedPreferences.Editor e = sp().edit();
        if (v instanceof Boolean) e.putBoolean(key, (Boolean) v);
        else e.putString(key, (String) v);
        e.commit();
        idle();
    }

    private ActivityController<SettingsActivity> settings() {
        // Also stores the controller in c, so that f() and p() can reach the activity.
        return c = start(SettingsActivity.class, null);
    }

    // Settings job: text size retitles its row, then MainActivity's list text takes that size.
    @Test
    public void textSize() {
        settings();
        set("textSize", "28");
        // The title is the label, then " : ", then the stored value.
        assertEquals(app.getString(R.string.text_size_pref) + " : 28", p("textSize").getTitle().toString());
        MyCommonFuncs.insertNewData(app, "hi", null, null, null, null, null, null, null, null, null, null);
        ListView lv = (ListView) open(MainActivity.class).findViewById(R.id.list_main);
        TextView t = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.list_txt_memo);
        // The size is stored as the string "28" and applied in sp units, so the check converts 28
        // sp to pixels with the display metrics, within a tolerance of 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, app.getResources().getDisplayMetrics()), t.getTextSize(), 0.01);
    }

    // Settings job: theme change retitles, recreates the screen, and new screens use that theme.
    @Test
    public void theme() {
        SettingsActivity old = settings().get();
        set("appTheme", "1");
        // Setting the theme recreates the settings activity, so the controller now holds another
        // instance.
        assertNotSame(old, c.get());
        assertEquals(app.getString(R.string.color_design) + " : " + app.getResources().getStringArray(R.array.themes)[1], p("appTheme").getTitle().toString());
        assertEquals(R.style.AppThemeDark, (int) shadowOf(c.get()).callGetThemeResId());
        // A screen opened later also resolves to the dark theme.
        assertEquals(R.style.AppThemeDark, (int) shadowOf(open(AboutActivity.class)).callGetThemeResId());
    }

    // Settings job: a widget colour switch removes and restores its category's colour rows.
    @Test
    public void widgetColourSwitch() {
        settings();
        PreferenceCategory cat = (PreferenceCategory) p("category03");
        assertEquals(3, cat.getPreferenceCount());
        set("use03", false);
        // With the switch off, the category drops from three rows to one, and widgetColor03 is
        // gone.
        assertEquals(1, cat.getPreferenceCount());
        assertNull(p("widgetColor03"));
        set("use03", true);
        assertNotNull(p("widgetColor03"));
        assertNotNull(p("widgetTxtColor03"));
        // Category 02's colour row is unaffected by the switch for 03.
        assertNotNull(p("widgetColor02"));
    }

    // Settings job: the notification switch posts and cancels the ongoing notification 666.
    @Test
    public void notificationSwitch() {
        settings();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        set("allowNotification", true);
        // Notification id 666 must carry the ongoing flag.
        assertTrue((shadowOf(nm).getNotification(666).flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);
        set("allowNotification", false);
        assertNull(shadowOf(nm).getNotification(666));
    }

    // Settings job: reset asks, then clears the choices and shows the default titles again.
    @Test
    public void reset() {
        settings();
        set("textSize", "28");
        set("use03", false);
        // performClick needs the preference screen as its parent. The idle lets the confirm dialog
        // appear before it is answered.
        p("resetToDefault").performClick(f().getPreferenceScreen());
        idle();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("20", sp().getString("textSize", null));
        // The default in this read is true, so this passes whether use03 was cleared or set back
        // to true.
        assertTrue(sp().getBoolean("use03", true));
        assertEquals(app.getString(R.string.text_size_pref) + " : 20", p("textSize").getTitle().toString());
        assertNotNull(p("widgetColor03"));
    }

    // Settings job: back restarts MainActivity on top.
    @Test
    public void backRestartsMain() {
        settings().get().onBackPressed();
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // CLEAR_TOP is set, so MainActivity comes back to the top instead of being stacked again.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // Rule: permission rows show the real state; a denied row asks, and the answer refreshes it.
    @Test
    public void permissionRows() {
        settings();
        // At start, the storage row reports granted and the camera row reports denied.
        assertEquals(app.getString(R.string.granted), p("permissionStore").getSummary());
        assertEquals(app.getString(R.string.denied), p("permissionCamera").getSummary());
        p("permissionCamera").performClick(f().getPreferenceScreen());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(c.get()).getLastRequestedPermission().requestedPermissions);
        // The camera permission is granted in the shadow before the result arrives under code 111,
        // so the refresh reads granted.
        grant(Manifest.permission.CAMERA);
        c.get().onRequestPermissionsResult(111, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(app.getString(R.string.granted), p("permissionCamera").getSummary());
    }

    // About job: three titled pages; each open-source row shows its own licence.
    @Test
    public void aboutPagesAndLicences() {
        AboutActivity a = open(AboutActivity.class);
        ViewPager vp = (ViewPager) a.findViewById(R.id.pager_about);
        assertEquals(3, vp.getAdapter().getCount());
        int[] titles = {R.string.open_source, R.string.develop_partners, R.string.developer};
        // Page titles are, in order, open source, partners and developer.
        for (int i = 0; i < 3; i++) assertEquals(a.getString(titles[i]), vp.getAdapter().getPageTitle(i));
        int[][] rows = {{R.id.txt_arthurhub_android_image_cropper, R.string.arthurhub_android_image_cropper_license},
                {R.id.txt_gcacace_android_signaturepad, R.string.gcacace_android_signaturepad_license},
                {R.id.txt_google_guava, R.string.google_guava_license},
                {R.id.txt_google_material_design_icons, R.string.google_material_design_icons_license},
                {R.id.txt_googlesamples_android_play_billing, R.string.googlesamples_android_play_billing_license},
                {R.id.txt_greenrobot_greendao, R.string.greenrobot_greendao_license},
                {R.id.txt_icons_made_by_freepik, R.string.icons_made_by_freepik_license},
                {R.id.txt_jaydeepw_audio_wife, R.string.jaydeepw_audio_wife_license},
                {R.id.txt_justasm_draglinearlayout, R.string.justasm_draglinearlayout_license},
                {R.id.txt_nostra13_android_universal_image_loader, R.string.nostra13_android_universal_image_loader_license},
                {R.id.txt_xdtianyu_colorpicker, R.string.xdtianyu_colorpicker_license},
                {R.id.txt_yukuku_ambilwarna, R.string.yukuku_ambilwarna_license}};
        // Each text view opens a dialog whose message must be its own licence string. Dismissing
        // it makes sure the next getLatestDialog finds the new dialog.
        for (int[] r : rows) {
            click(a, r[0]);
            TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(a.getString(r[1]), msg.getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    // About job: billing answers unpaid, so "donated" is false, the button asks, and buying fails.
    @Test
    public void donateNeverPaid() {
        // Opens the app's shared data file by its literal name to read the donate flag.
        SharedPreferences data = app.getSharedPreferences("com.talsavia.scvoicememo.SHARED_DATA", Context.MODE_PRIVATE);
        AboutActivity a = open(AboutActivity.class);
        ((ViewPager) a.findViewById(R.id.pager_about)).setCurrentItem(2);
        idle();
        TextView b = null;
        for (Fragment fr : a.getSupportFragmentManager().getFragments())
            if (fr instanceof AboutFragmentTalsaVia) b = (TextView) fr.getView().findViewById(R.id.btn_donate);
        // The read default is true, so false here means the flag was written as false.
        assertFalse(data.getBoolean("donated", true));
        assertEquals(a.getString(R.string.donate), b.getText().toString());
        b.performClick();
        idle();
        assertFalse(data.getBoolean("donated", true));
        // No purchase screen is started, and the button still reads donate afterwards.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.donate), b.getText().toString());
    }
}
