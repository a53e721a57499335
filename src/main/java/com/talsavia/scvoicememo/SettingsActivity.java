/*
 * Runs the settings screen: the activity swaps a preference fragment into its content area, and
 * the fragment loads the preference XML and copies current values into titles. It also shows or
 * hides the colour pickers for each widget slot and reports whether storage, camera and recording
 * permissions are granted. After setup, the fragment listens for shared-preference changes and
 * reacts to each key by refreshing a title, updating the notification or alarm, rebuilding the
 * widget pickers, or recreating the activity when the theme changes. A permission result or a
 * reset rebuilds the fragment so everything is read again. Leaving the screen updates the app
 * widgets.
 */
package com.talsavia.scvoicememo;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before the fragment inflates its views, so a theme change applied
        // through recreate() shows up here.
        setTheme(MyCommonFuncs.getAppThemeId(this));
        // replace rather than add, so when this is called again after recreation or a permission
        // result the fragments do not stack.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
    }

    @Override
    protected void onDestroy() {
        // Widgets are refreshed as the screen closes so they pick up colour, column or other
        // changes made here.
        MyCommonFuncs.updateAppWidgets(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling closes this screen, MainActivity is refreshed through
        // the shared helper so it can show changed settings.
        MyCommonFuncs.refreshActivity(this, MainActivity.class);
    }

    /**
     * The request code and grant results are not inspected. Rebuilding the fragment is enough
     * because readPermissionsState checks the live permission state again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //refresh setting activity again
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
    }

    /**
     * The fragment is static so the framework can recreate it on its own. It registers itself as a
     * preference listener at the end of onCreate and unregisters in onDestroy, so callbacks only
     * arrive while it is alive.
     */
    public static class PrefsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // This is kept final so the reset dialog's click handler below can clear it.
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            MyCommonFuncs.setAlarmName(getActivity().getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()), getPreferenceScreen());
            // Titles are filled in by hand because these preferences do not show their stored
            // value, and each helper is called again from the change listener.
            displayShotDelay();
            displayTextSize();
            displayAppTheme();
            displayColumnNum();
            setWidgetColorPlate(sharedPreferences);
            readPermissionsState();
            // Reset asks for confirmation first, and only the positive button changes anything.
            getPreferenceScreen().findPreference("resetToDefault").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.reset_default) + "?")
                            .setPositiveButton(getString(R.string.reset_default), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // clear() removes every key, so each later read falls back to
                                    // its in-code default, for example textSize becomes "20" and
                                    // appTheme "0".
                                    editor.clear();
                                    editor.apply();
                                    // A fresh fragment rereads the cleared values into titles and
                                    // pickers, and recreate() reapplies the default theme through
                                    // onCreate.
                                    getActivity().getFragmentManager().beginTransaction()
                                            .replace(android.R.id.content, new PrefsFragment()).commit();
                                    getActivity().recreate();
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //do nothing
                        }
                    }).show();
                    return true;
                }
            });
            getPreferenceScreen().findPreference("backUp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent backIntent = new Intent(getActivity(), BackupActivity.class);
                    startActivity(backIntent);
                    return true;
                }
            });
            // This is registered only after the initial display, so writes made during setup, such
            // as setValueIndex in displayAppTheme, reach no handler in this fragment.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        /**
         * Slots 02 to 06 all get the same treatment; only their keys and default background colour
         * differ.
         */
        private void setWidgetColorPlate(SharedPreferences prefs) {
            // last argument is the default background colour of each widget
            setWidgetColorVisibility(prefs, "use02", "category02", "widgetColor02", "widgetTxtColor02", 0x55f4f0bb);
            setWidgetColorVisibility(prefs, "use03", "category03", "widgetColor03", "widgetTxtColor03", 0x5540c9a2);
            setWidgetColorVisibility(prefs, "use04", "category04", "widgetColor04", "widgetTxtColor04", 0x55fb9f89);
            setWidgetColorVisibility(prefs, "use05", "category05", "widgetColor05", "widgetTxtColor05", 0x55d2c2ea);
            setWidgetColorVisibility(prefs, "use06", "category06", "widgetColor06", "widgetTxtColor06", 0x55ee964b);
        }

        /**
         * This reuses the background and text colour pickers if they are already on the screen, or
         * builds new ones seeded from the stored colour. It then attaches both to the slot's
         * category when its use flag is on, or detaches them when it is off.
         */
        private void setWidgetColorVisibility(SharedPreferences prefs,
                                              String useKey, String categoryKey, String colorKey, String textColorKey,
                                              int defaultColor) {
            AmbilWarnaPreference colorPreference;
            // findPreference only finds a picker while it is attached. After the slot is switched
            // off and its pickers removed, switching it back on builds new instances here from the
            // stored values.
            if (getPreferenceScreen().findPreference(colorKey)!= null){
                colorPreference = (AmbilWarnaPreference) getPreferenceScreen().findPreference(colorKey);
            }else{
                colorPreference = new AmbilWarnaPreference(getActivity(), null);
                colorPreference.setKey(colorKey);
                colorPreference.setTitle(getString(R.string.widget_color));
                colorPreference.forceSetValue(prefs.getInt(colorKey, defaultColor));
                // Orders 1 and 2 keep the background picker ahead of the text colour picker inside
                // the category.
                colorPreference.setOrder(1);
            }
            AmbilWarnaPreference textColorPreference;
            if (getPreferenceScreen().findPreference(textColorKey)!= null){
                textColorPreference = (AmbilWarnaPreference) getPreferenceScreen().findPreference(textColorKey);
            }else{
                textColorPreference = new AmbilWarnaPreference(getActivity(), null);
                textColorPreference.setKey(textColorKey);
                textColorPreference.setTitle(getString(R.string.widget_txt_color));
                // Text colour defaults to 0xFF000000 when nothing is stored under this key.
                textColorPreference.forceSetValue(prefs.getInt(textColorKey, 0xFF000000));
                textColorPreference.setOrder(2);
            }
            PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference(categoryKey);
            // The use flag defaults to true, so a slot's pickers show until the user turns the
            // slot off.
            if (prefs.getBoolean(useKey,true)){
                category.addPreference(colorPreference);
                category.addPreference(textColorPreference);
            }else{
                // Removing a picker that is not in the category just returns false, so switching
                // off an already-hidden slot is harmless.
                category.removePreference(colorPreference);
                category.removePreference(textColorPreference);
            }
        }

        /**
         * The theme is stored as a string index into the themes array. For example, "2" selects
         * the third entry in the list and puts the third name into the title. A missing value
         * falls back to "0", the first theme.
         */
        private void displayAppTheme() {
            Resources res = MyCommonFuncs.getResourcesLocal(getActivity());
            String[] themes = res.getStringArray(R.array.themes);
            String currentTheme = getPreferenceScreen().getSharedPreferences().getString("appTheme", "0");
            ((ListPreference) getPreferenceScreen().findPreference("appTheme")).setValueIndex(Integer.parseInt(currentTheme));
            getPreferenceScreen().findPreference("appTheme").setTitle(getString(R.string.color_design) + " : " + themes[Integer.parseInt(currentTheme)]);
        }

        private void displayTextSize() {
            // With nothing stored, the title reads the text_size_pref string followed by " : 20".
            getPreferenceScreen().findPreference("textSize").setTitle(getString(R.string.text_size_pref) + " : " + getPreferenceScreen().getSharedPreferences().getString("textSize", "20"));
        }

        /**
         * Each of the three permissions gets the same check. If granted, only the summary is set.
         * If denied, the summary says so and a click starts a request. The result arrives in the
         * activity's onRequestPermissionsResult, which rebuilds this fragment. All three share one
         * request code, and the result handler does not tell them apart.
         */
        private void readPermissionsState() {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                getPreferenceScreen().findPreference("permissionStore").setSummary(getString(R.string.granted));
            } else {
                getPreferenceScreen().findPreference("permissionStore").setSummary(getString(R.string.denied));
                // The click listener is only attached while permission is denied, so a granted
                // entry does nothing when tapped.
                getPreferenceScreen().findPreference("permissionStore").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MyValues.permissionRequestCode);
                        return true;
                    }
                });
            }
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                getPreferenceScreen().findPreference("permissionCamera").setSummary(getString(R.string.granted));
            } else {
                getPreferenceScreen().findPreference("permissionCamera").setSummary(getString(R.string.denied));
                getPreferenceScreen().findPreference("permissionCamera").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, MyValues.permissionRequestCode);
                        return true;
                    }
                });
            }
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                getPreferenceScreen().findPreference("permissionsRecord").setSummary(getString(R.string.granted));
            } else {
                getPreferenceScreen().findPreference("permissionsRecord").setSummary(getString(R.string.denied));
                getPreferenceScreen().findPreference("permissionsRecord").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, MyValues.permissionRequestCode);
                        return true;
                    }
                });
            }
        }

        private void displayShotDelay() {
            // The default shown is "200", matching the fallback used when the key is unset.
            getPreferenceScreen().findPreference("shotDelay").setTitle(getString(R.string.screenshot_delay) + " : " + getPreferenceScreen().getSharedPreferences().getString("shotDelay", "200"));
        }

        private void displayColumnNum() {
            // The default shown is "5" columns when the key is unset.
            getPreferenceScreen().findPreference("widgetNumColumns").setTitle(getString(R.string.widget_column_num) + " : " + getPreferenceScreen().getSharedPreferences().getString("widgetNumColumns", "5"));
        }

        /**
         * Only the keys listed are handled; any other change is ignored here and takes effect
         * wherever it is read next.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            switch (key) {
                case "allowNotification":
                    MyCommonFuncs.setPermanentNotification(getActivity().getApplicationContext());
                    break;
                case "alarmUri":
                    // The alarm preference's display is filled in again with the newly stored
                    // alarm.
                    MyCommonFuncs.setAlarmName(getActivity().getApplicationContext(), prefs, getPreferenceScreen());
                    break;
                case "shotDelay":
                    displayShotDelay();
                    break;
                case "textSize":
                    displayTextSize();
                    break;
                case "appTheme":
                    // The title is refreshed first, then the activity is recreated so onCreate
                    // applies the new theme id.
                    displayAppTheme();
                    getActivity().recreate();
                    break;
                case "widgetNumColumns":
                    displayColumnNum();
                    break;
                // Any of the five slot flags rebuilds all five slots, which is harmless because
                // each slot's add or remove depends only on its own flag.
                case "use02":
                case "use03":
                case "use04":
                case "use05":
                case "use06":
                    setWidgetColorPlate(prefs);
                    break;
            }
        }

        @Override
        public void onDestroy() {
            // The listener is removed before the fragment is torn down, pairing with the
            // registration in onCreate so a destroyed fragment gets no more change callbacks.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }
    }
}
