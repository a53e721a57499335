/*
 * Static helpers shared by the screens, widgets and the receiver. They open the memo DAO, insert
 * memos, move them to the trash or delete them with their files and alarms, and broadcast widget
 * refreshes after changes. The drawing tools wire a SignaturePad, a colour picker and draggable
 * text labels into one frame. savePadData then writes the strokes and the whole frame as PNGs in a
 * folder under public Downloads and stores their FileProvider URIs. Shared preferences pass state
 * between calls: the path of the last saved bitmap, the saving flag and the speech hint choice.
 * Each alarm is an exact wake-up broadcast keyed by memo id.
 */
package com.talsavia.scvoicememo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.TimePicker;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Helpers shared by the screens, widgets and receivers.
 */
class MyCommonFuncs {

    static int getAppThemeId(Context context) {
        int[] themes = {R.style.AppTheme, R.style.AppThemeDark, R.style.AppThemeLight};
        // The preference holds the index as a string. For example, "1" parses to 1 and picks
        // AppThemeDark, and the default "0" picks AppTheme.
        return themes[Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("appTheme", "0"))];
    }

    static File getOwnDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), MyValues.folderName);
        // Created with any missing parents, so callers can create files in it right away.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    static MemoEntityDao databaseInit(Context context) {
        // UpgradeHelper puts the database file into the own folder, which must exist first.
        getOwnDir();
        // Each call builds a new DaoMaster and session over the writable database. Entities loaded
        // by separate calls are therefore separate objects, not shared through one identity scope.
        return new DaoMaster(new UpgradeHelper(context, "memo.db", null).getWritableDb()).newSession().getMemoEntityDao();
    }

    static void insertNewData(Context context, String text, String picUri, String drawUri, String textEdits,
                              String textColors, String textSizes, String textXs, String textYs,
                              String combinedPicUri, String soundUri, Date alarmTime) {
        // The null key lets the database assign the id, which insert returns. The creation time is
        // now, and the memo starts outside the trash.
        long id = databaseInit(context).insert(new MemoEntity(null, text, picUri, drawUri, textEdits, textColors,
                textSizes, textXs, textYs, combinedPicUri, soundUri, alarmTime, new Date(), false, 0));
        // The alarm is keyed by the new row id, so deleteData and cancelAlarm can find it later by
        // that id alone.
        if (alarmTime != null) setAlarm(context, id, alarmTime);
    }

    static void deleteData(Context context, long id) {
        MemoEntityDao dao = databaseInit(context);
        MemoEntity memo = dao.load(id);
        // Removes every file the memo points to: picture, strokes, combined picture and sound.
        // Null URIs are skipped. Label texts live in columns, so they have no files.
        for (String s : new String[]{memo.getPicUri(), memo.getDrawUri(), memo.getCombinedPicUri(), memo.getSoundUri()}) {
            if (s != null) uriFile(s).delete();
        }
        // Cancelled before the row goes, so no alarm broadcast is left for a deleted id.
        cancelAlarm(context, id);
        dao.deleteByKey(id);
        updateAppWidgets(context);
    }

    /**
     * The file behind a memo's URI: a FileProvider URI names a file of the own folder; a cropped
     * picture keeps the cropper's file:// URI until the memo is saved again.
     */
    static File uriFile(String uri) {
        Uri u = Uri.parse(uri);
        return "file".equals(u.getScheme()) ? new File(u.getPath()) : new File(getOwnDir(), u.getLastPathSegment());
    }

    /**
     * Outside the trash the memo moves to the trash; in the trash it is deleted for good. Then the
     * edit screen (activity) finishes, or the list's screen (context) is recreated.
     */
    static AlertDialog deleteDialog(final Context context, final Activity activity, List list, int position,
                                    MemoEntity memoEntity, final boolean inTrash) {
        // The edit screen passes its memo, while the list passes null and the position in its
        // list.
        final MemoEntity memo = memoEntity != null ? memoEntity : (MemoEntity) list.get(position);
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(inTrash ? R.string.delete_forever : R.string.move_to_trash))
                .setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (inTrash) {
                            deleteData(context, memo.getId());
                        } else {
                            memo.setInTrash(true);
                            // The whole entity is written back with the trash flag set. The row
                            // and its files stay.
                            databaseInit(context).update(memo);
                        }
                        updateAppWidgets(context);
                        // A non-null activity means an edit screen, which closes. Otherwise the
                        // context must itself be an Activity, and recreating it reloads the list.
                        if (activity != null) activity.finish();
                        else ((Activity) context).recreate();
                    }
                })
                .setNegativeButton(context.getString(R.string.keep_data), null)
                .create();
    }

    /**
     * 1 drawing (with or without a picture), 2 sound, 3 text only.
     */
    static int dataType(MemoEntity memoEntity) {
        // Checks in this order decide ties. A memo with strokes and a sound is 1, and a picture
        // with no strokes and no sound falls through to 3.
        if (memoEntity.getDrawUri() != null) return 1;
        if (memoEntity.getSoundUri() != null) return 2;
        return 3;
    }

    static void refreshActivity(Context context, Class cls) {
        // CLEAR_TOP finishes the running instance of cls (and what lies above it) and starts it anew.
        context.startActivity(new Intent(context, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    static void updateAppWidgets(Context context) {
        // Explicit broadcasts: manifest receivers get no implicit ones from Android 8.
        context.sendBroadcast(new Intent(MyValues.actionUpdate).setClass(context, AppWidgetList.class));
        context.sendBroadcast(new Intent(MyValues.actionUpdate).setClass(context, AppWidgetGrid.class));
        // Makes the list and grid collections of every placed widget fetch their items again, so
        // added, trashed or deleted memos show up.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(new ComponentName(context, AppWidgetList.class)), R.id.list_widget);
        manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(new ComponentName(context, AppWidgetGrid.class)), R.id.grid_widget);
    }

    static RemoteViews getMyGridView(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget_grid);
        // The column count is stored as a string, default "5", and is parsed before being passed
        // to the grid's setNumColumns.
        remoteViews.setInt(R.id.grid_widget, "setNumColumns",
                Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("widgetNumColumns", "5")));
        return remoteViews;
    }

    static int getScreenHeight(Context context) {
        // Values are in pixels for the current orientation, so height and width swap when the
        // device rotates.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static void imageLoaderInit(Context context, ImageView imageView, String uri) {
        // Configures the global loader before displaying. considerExifParams turns the image by
        // its EXIF orientation.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).build());
        ImageLoader.getInstance().displayImage(uri, imageView, new DisplayImageOptions.Builder().considerExifParams(true).build());
    }

    /**
     * RTC_WAKEUP takes wall-clock milliseconds and wakes the device. setExact asks for delivery at
     * that moment rather than in a batch.
     */
    static void setAlarm(Context context, long id, Date time) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP, time.getTime(), alarmIntent(context, id));
    }

    /**
     * Cancelling matches a PendingIntent with the same request code, action and target class.
     * Extras are not compared, so only the id used as request code tells memos apart.
     */
    static void cancelAlarm(Context context, long id) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context, id));
    }

    private static PendingIntent alarmIntent(Context context, long id) {
        Intent intent = new Intent(context, MyReceiver.class).setAction(MyValues.alarmIntentActionName)
                .putExtra(MyValues.alarmIntentExtraIdTag, id);
        // The request code is the id cast to int, so each memo has its own PendingIntent. Setting
        // it again replaces the earlier alarm, and FLAG_UPDATE_CURRENT refreshes the id extra.
        return PendingIntent.getBroadcast(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shows a date picker, then a time picker. The returned calendar gets the picked time, and
     * txtAlarm shows it, once both are set. Cancelling either clears txtAlarm: no alarm.
     */
    static Calendar pickDateAndTime(final Activity activity, final TextView txtAlarm) {
        // Starts at the current moment, so both pickers open on today and now. The calendar is
        // returned before the user picks anything. Callers read it only later, and only when
        // txtAlarm has text.
        final Calendar calendar = Calendar.getInstance();
        final DialogInterface.OnCancelListener noAlarm = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                txtAlarm.setText("");
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, final int year, final int month, final int day) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // DatePicker's month is zero-based like Calendar's. For example, 5 March
                        // at 14:30 becomes set(year, 2, 5, 14, 30, 0). Seconds and milliseconds
                        // are zeroed so the alarm fires at the start of the minute.
                        calendar.set(year, month, day, hour, minute, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        displayTime(txtAlarm, calendar);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        android.text.format.DateFormat.is24HourFormat(activity));
                // Cancelling the time picker after a date was set also clears the text, so a
                // half-finished pick gives no alarm.
                timePickerDialog.setOnCancelListener(noAlarm);
                timePickerDialog.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOnCancelListener(noAlarm);
        datePickerDialog.show();
        return calendar;
    }

    static void displayTime(TextView textView, Calendar calendar) {
        textView.setText(getProperDateFormat(calendar).format(calendar.getTime()));
    }

    /**
     * Time only for today, date and time otherwise.
     */
    static DateFormat getProperDateFormat(Calendar calendar) {
        // Both year and day of year must match. The same date in last year fails the year check
        // and shows date and time.
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            return DateFormat.getTimeInstance(DateFormat.SHORT);
        }
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    }

    /**
     * Wires the drawing tools. frameDraw holds the picture's frame, the pad, then the text labels.
     * The keyboard button adds an EditText (text mode: colour hidden, undo shown); undo turns it
     * into a placed label and leaves text mode.
     */
    static void drawingBtnSet(final Activity activity, final FragmentManager fragmentManager, final SignaturePad signaturePad,
                              final ImageButton btnColor, ImageButton btnClear, final ImageButton btnUndo,
                              ImageButton btnKeyboard, ImageButton btnRotate, final FrameLayout frameDraw) {
        // A one-element array lets the anonymous listeners share and change the pen colour. It
        // starts black and also colours each new EditText.
        final int[] penColor = {Color.BLACK};
        // Undo shows only in text mode, between the keyboard button and undo.
        btnUndo.setVisibility(View.GONE);
        btnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AmbilWarnaDialog(activity, penColor[0], new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        penColor[0] = color;
                        signaturePad.setPenColor(color);
                    }
                }).show();
            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signaturePad.clear();
            }
        });
        btnKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = new EditText(activity);
                editText.setTextColor(penColor[0]);
                // Added after all other children, so it lies on top of the pad and earlier labels
                // across the full width.
                frameDraw.addView(editText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                editText.requestFocus();
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                // The colour button hides while typing, because the text colour was fixed when the
                // EditText was made.
                btnColor.setVisibility(View.GONE);
                btnUndo.setVisibility(View.VISIBLE);
            }
        });
        btnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks backwards because removeView shifts the indices of later children. New
                // labels go to the end, above i, so the indices still to visit stay valid.
                for (int i = frameDraw.getChildCount() - 1; i >= 0; i--) {
                    if (!(frameDraw.getChildAt(i) instanceof EditText)) continue;
                    EditText editText = (EditText) frameDraw.getChildAt(i);
                    // An empty EditText is only removed and leaves no label.
                    if (editText.length() > 0) {
                        final TextView label = new TextView(activity);
                        label.setText(editText.getText().toString());
                        label.setTextColor(editText.getCurrentTextColor());
                        // getTextSize is in pixels. Setting it back in PX keeps the same size,
                        // where the default sp unit would scale it.
                        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
                        label.setX(editText.getX());
                        label.setY(editText.getY());
                        label.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                textOnClick(activity, fragmentManager, frameDraw, label);
                            }
                        });
                        label.setOnTouchListener(new View.OnTouchListener() {
                            private float dx, dy, startX, startY;

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Dragging moves the label; a touch that stays in place is a click.
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        // The offset from finger to the view's corner is kept so
                                        // the label does not jump. For example, a view at x 100
                                        // touched at raw x 150 gives dx -50, and moving to 200
                                        // puts the view at 150.
                                        startX = event.getRawX();
                                        startY = event.getRawY();
                                        dx = v.getX() - startX;
                                        dy = v.getY() - startY;
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        v.setX(event.getRawX() + dx);
                                        v.setY(event.getRawY() + dy);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        // Less than 10 px of travel on both axes counts as a tap.
                                        // Because every event is consumed by returning true, the
                                        // click runs only through performClick.
                                        if (Math.abs(event.getRawX() - startX) < 10 && Math.abs(event.getRawY() - startY) < 10) {
                                            v.performClick();
                                        }
                                        break;
                                }
                                return true;
                            }
                        });
                        frameDraw.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Laid out at once with its own size, so a save that draws the frame
                        // straight away shows it; its x/y stay as set.
                        label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        label.layout(0, 0, label.getMeasuredWidth(), label.getMeasuredHeight());
                    }
                    frameDraw.removeView(editText);
                }
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(frameDraw.getWindowToken(), 0);
                btnColor.setVisibility(View.VISIBLE);
                btnUndo.setVisibility(View.GONE);
            }
        });
        btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture's frame is the first child of frameDraw, the picture its first child.
                ImageView imageView = (ImageView) ((ViewGroup) frameDraw.getChildAt(0)).getChildAt(0);
                // Only bitmap drawables are turned. Other drawables are left as they are.
                if (imageView.getDrawable() instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    // Makes a new bitmap turned 90 degrees clockwise, with width and height
                    // swapped and filtering on. Each tap adds another quarter turn.
                    imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
                }
            }
        });
    }

    /**
     * Edits a label: OK keeps the typed text, the colour button opens a colour picker, delete
     * removes the label from the frame.
     */
    static void textOnClick(final Activity activity, FragmentManager fragmentManager, final FrameLayout frameLayout, final TextView textView) {
        final EditText editText = new EditText(activity);
        editText.setText(textView.getText());
        new AlertDialog.Builder(activity)
                .setView(editText)
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the text changes. Colour, size and position stay.
                        textView.setText(editText.getText().toString());
                    }
                })
                .setNeutralButton(activity.getString(R.string.text_color), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new AmbilWarnaDialog(activity, textView.getCurrentTextColor(), new AmbilWarnaDialog.OnAmbilWarnaListener() {
                            @Override
                            public void onCancel(AmbilWarnaDialog dialog) {
                            }

                            @Override
                            public void onOk(AmbilWarnaDialog dialog, int color) {
                                textView.setTextColor(color);
                            }
                        }).show();
                    }
                })
                .setNegativeButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        frameLayout.removeView(textView);
                    }
                })
                .show();
    }

    /**
     * The frame's labels as five dataSeparator-joined strings: text, colour, size (px), x, y.
     */
    static String[] saveTextViews(FrameLayout frameLayout) {
        // All five strings stay empty when there are no labels. The separator is empty before the
        // first label, so for two labels "hi" and "yo" the text string is "hi", the separator,
        // then "yo".
        String[] data = {"", "", "", "", ""};
        String separator = "";
        for (int i = 0; i < frameLayout.getChildCount(); i++) {
            View child = frameLayout.getChildAt(i);
            // EditText is a TextView, so it is excluded. Only placed labels are saved, and the
            // picture frame and pad are not TextViews.
            if (!(child instanceof TextView) || child instanceof EditText) continue;
            TextView t = (TextView) child;
            data[0] += separator + t.getText();
            data[1] += separator + t.getCurrentTextColor();
            // Size is in pixels and x and y are floats, all written as their string forms.
            data[2] += separator + t.getTextSize();
            data[3] += separator + t.getX();
            data[4] += separator + t.getY();
            separator = MyValues.dataSeparator;
        }
        return data;
    }

    /**
     * Writes the bitmap as a new PNG in the own folder; its path goes to bitmapFilePath.
     */
    static void saveBitmap(Context context, Bitmap bitmap) {
        try {
            // createTempFile puts a unique number between prefix and suffix, so earlier PNGs are
            // never overwritten.
            File file = File.createTempFile("SC_", ".png", getOwnDir());
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect and transparency is kept.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // commit writes synchronously, so a lastBitmapFile call straight after reads this new
            // path.
            context.getSharedPreferences(MyValues.sharedPrefName, Context.MODE_PRIVATE).edit()
                    .putString("bitmapFilePath", file.getAbsolutePath()).commit();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static Bitmap drawingPhoto(View view) {
        // Uses the view's current size, so the view must already be laid out. Bitmap.createBitmap
        // throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the children too (picture, strokes and labels), which is why labels are
        // laid out as soon as they are placed.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static File fileCombine(Context context, FrameLayout frameLayout) {
        saveBitmap(context, drawingPhoto(frameLayout));
        return lastBitmapFile(context);
    }

    private static File lastBitmapFile(Context context) {
        // The path of the latest saveBitmap call, or an empty path when none was stored.
        return new File(context.getSharedPreferences(MyValues.sharedPrefName, Context.MODE_PRIVATE).getString("bitmapFilePath", ""));
    }

    private static String contentUri(Context context, File file) {
        // The authority must match the app's declared provider. The resulting URI is what uriFile
        // maps back to a file by its last segment.
        return FileProvider.getUriForFile(context, "com.talsavia.scvoicememo.fileprovider", file).toString();
    }

    /**
     * Inserts a drawing memo: the pad's strokes, the picture (none when photoFile is null), the
     * labels, the combined picture of the frame and the alarm shown in txtAlarm.
     */
    static void savePadData(Activity activity, File photoFile, SignaturePad signaturePad, FrameLayout frameLayout,
                            TextView txtAlarm, Calendar calendar) {
        // The strokes are saved on their own first, without the picture or labels.
        saveBitmap(activity, signaturePad.getTransparentSignatureBitmap(false));
        // Must be read right after that save, before fileCombine stores a newer path.
        String drawUri = contentUri(activity, lastBitmapFile(activity));
        String picUri = photoFile == null ? null : contentUri(activity, photoFile);
        String[] texts = saveTextViews(frameLayout);
        // The combined picture shows the picture, the strokes and the labels as they appear in the
        // frame.
        String combinedPicUri = contentUri(activity, fileCombine(activity, frameLayout));
        // Empty alarm text, because nothing was picked or a picker was cancelled, means no alarm.
        // Otherwise the calendar holds the picked moment.
        Date alarmTime = txtAlarm.getText().length() == 0 ? null : calendar.getTime();
        // No text and no sound, with a stroke URI always set, so dataType gives this memo 1.
        insertNewData(activity, null, picUri, drawUri, texts[0], texts[1], texts[2], texts[3], texts[4], combinedPicUri, null, alarmTime);
    }

    static void savingNow(Context context, boolean saving) {
        // Written synchronously so other readers see the flag at once.
        context.getSharedPreferences(MyValues.sharedPrefName, Context.MODE_PRIVATE).edit().putBoolean("saving", saving).commit();
    }

    static void finishSaving(Activity activity) {
        savingNow(activity, false);
        updateAppWidgets(activity);
        // The main screen is restarted only when the stored inMain flag is true.
        if (activity.getSharedPreferences(MyValues.sharedPrefName, Context.MODE_PRIVATE).getBoolean("inMain", false)) {
            refreshActivity(activity, MainActivity.class);
        }
    }

    /**
     * Speech to text into editText. The explaining dialog (dialogView) shows until its check box
     * is ticked; errors show in txtError.
     */
    static void transfer(final Activity activity, final EditText editText, final TextView txtError, View dialogView) {
        final SharedPreferences data = activity.getSharedPreferences(MyValues.sharedPrefName, Context.MODE_PRIVATE);
        // Once the box has been ticked, later calls go straight to listening.
        if (data.getBoolean("transferHintHidden", false)) {
            listen(activity, editText, txtError);
            return;
        }
        final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkbox_dialog);
        new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Stores whether the box is ticked. If it is left unticked, the hint shows
                        // again next time.
                        data.edit().putBoolean("transferHintHidden", checkBox.isChecked()).apply();
                        listen(activity, editText, txtError);
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .show();
    }

    private static void listen(final Activity activity, final EditText editText, final TextView txtError) {
        // A new recognizer is made per call and destroyed on either error or results, so each call
        // listens once.
        final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                // The numeric error code is filled into the message string.
                txtError.setText(activity.getString(R.string.transfer_error, error));
                txtError.setVisibility(View.VISIBLE);
                recognizer.destroy();
            }

            @Override
            public void onResults(Bundle results) {
                ArrayList<String> words = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (words != null && !words.isEmpty()) {
                    // The first candidate is appended after a space when text is already there.
                    // For example, "buy milk" plus "bread" gives "buy milk bread".
                    editText.append((editText.length() > 0 ? " " : "") + words.get(0));
                }
                txtError.setVisibility(View.GONE);
                recognizer.destroy();
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        // Free-form model with no language extra, so the recognizer's default language applies.
        recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM));
    }

    static void setPermanentNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the preference off, any shown notification is removed. Calling this after a
        // settings change keeps the two in step.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allowNotification", false)) {
            manager.cancel(MyValues.permanentNotificationId);
            return;
        }
        // The channel id is the notification id as a string.
        String channelId = MyValues.permanentNotificationId + "";
        // Same channel as the alarms (MyReceiver), so it keeps their high importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH));
        }
        // Tapping the notification opens the main screen, and the notification id doubles as
        // request code.
        PendingIntent open = PendingIntent.getActivity(context, MyValues.permanentNotificationId,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Ongoing means it cannot be swiped away. Only-alert-once means posting it again with the
        // same id makes no new sound.
        manager.notify(MyValues.permanentNotificationId, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_stat_sc_alarm)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(open)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build());
    }

    static TaskStackBuilder stackBuilder(Context context, Class cls, Intent intent) {
        // Adds the parent activities declared for cls, then the intent on top, so Back goes to
        // those parents.
        return TaskStackBuilder.create(context).addParentStack(cls).addNextIntent(intent);
    }

    static void setAlarmName(Context context, SharedPreferences sharedPreferences, PreferenceScreen preferenceScreen) {
        // When nothing is stored, the system's default alarm sound is used.
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                Uri.parse(sharedPreferences.getString("alarmUri", "content://settings/system/alarm_alert")));
        // getRingtone gives null when the URI cannot be resolved, and the summary is then left as
        // it was.
        if (ringtone != null) preferenceScreen.findPreference("alarmUri").setSummary(ringtone.getTitle(context));
    }

    static Resources getResourcesLocal(Activity activity) {
        // Just the activity's own resources.
        return activity.getResources();
    }
}
