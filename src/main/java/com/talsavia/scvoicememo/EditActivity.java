/*
 * Edits one stored memo, loaded by the id in the starting intent and laid out by the data type in
 * that intent. Type 1 is a drawing pad over an optional picture with movable text labels, type 2
 * is a sound player plus text, and type 3 is text alone. onCreate calls displayData to bind views,
 * load the entity and cancel any pending alarm. onPause then writes everything back through save
 * and closes the screen whenever shouldSave is set; onResume raises that flag, while the crop,
 * delete and cancel paths lower it. The menu can also lay a magnifier view over the whole screen.
 */
package com.talsavia.scvoicememo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import nl.changer.audiowife.AudioWife;

public class EditActivity extends AppCompatActivity {

    /**
     * Id of the memo being edited, taken from the alarm id extra; it is -1 when the extra is
     * absent.
     */
    private long memoId;
    /**
     * Picks both the layout in displayData and the branch in save: 1 drawing, 2 sound with text, 3
     * text. With -1 or any other value no view is hidden and save stores only the alarm.
     */
    private int dataType;
    private MemoEntityDao memoEntityDao;
    private MemoEntity memoEntity;
    /**
     * playCount counts Play presses, and Pause does nothing while it is zero. pauseCount counts
     * Pause presses since the last Play, and its parity chooses pause or resume. position is only
     * passed on to MainActivity when sharing.
     */
    private int playCount, pauseCount, position;
    private EditText editText;
    private ImageButton btnColor, btnUndo;
    private FrameLayout frameDraw;
    private SignaturePad signaturePad;
    private ImageView imageView;
    private TextView txtAlarm;
    /**
     * Alarm time from the picker or from the stored memo; save reads it only when the alarm label
     * is not empty.
     */
    private Calendar calendarPicked;
    /**
     * shouldSave decides whether onPause writes the memo and finishes. zooming records whether a
     * ShaderView sits as the last child of the screen frame.
     */
    private boolean shouldSave, zooming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(MyCommonFuncs.getAppThemeId(this));
        setContentView(R.layout.activity_edit);

        Intent intent = getIntent();
        // Missing extras fall back to -1, so memoId must be present for load to find a row.
        memoId = intent.getLongExtra(MyValues.alarmIntentExtraIdTag, -1L);
        dataType = intent.getIntExtra(MyValues.editIntentDataTypeTag, -1);
        position = intent.getIntExtra(MyValues.positionTag, -1);

        zooming = false;

        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_edit_activity);
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_alarm_edit);
        // Hide the alarm button while the soft keyboard takes up the screen
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                frameLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = frameLayout.getRootView().getHeight();

                // Worked example: with a 2000 px root view, a visible frame ending above 1700
                // leaves more than 300 px (15%) covered, and that is read as the keyboard being
                // open.
                if (screenHeight - r.bottom > screenHeight * 0.15) {
                    fab.setVisibility(View.GONE);
                } else {
                    fab.setVisibility(View.VISIBLE);
                }
            }
        });

        // Only the drawing bitmap load can throw here. The exception is printed and the screen
        // closes before it can save over the memo, its alarm set again as Cancel does.
        try {
            displayData();
        } catch (IOException e) {
            e.printStackTrace();
            if (memoEntity.getAlarmTime() != null) MyCommonFuncs.setAlarm(this, memoId, memoEntity.getAlarmTime());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sound's player goes with the screen.
        if (dataType == 2) AudioWife.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a flag cleared before opening the crop screen is
        // set again on coming back. A screen that is already closing saves nothing.
        shouldSave = !isFinishing();
    }

    @Override
    protected void onPause() {
        // Saving also finishes the screen, so leaving by Home or switching apps ends editing as
        // well. Without saving, only the widgets are refreshed and the screen stays alive.
        if (shouldSave) {
            super.onPause();
            save();
            MyCommonFuncs.updateAppWidgets(this);
            finish();
        } else {
            super.onPause();
            MyCommonFuncs.updateAppWidgets(this);
        }
    }

    /**
     * Copies the on-screen state into memoEntity by dataType, then sets or clears the alarm from
     * the label, and stores the entity through the DAO. For drawings each output file is deleted
     * and written again, and its new URI replaces the old one.
     */
    private void save() {
        // Read only for the drawing's path, which is looked up under the bitmapFilePath key right
        // after saveBitmap runs.
        SharedPreferences sharedPref = getSharedPreferences(MyValues.sharedPrefName, Context.MODE_PRIVATE);

        switch (dataType) {
            case 1:
                if (btnColor.getVisibility() == View.GONE) btnUndo.performClick();

                // The stored URI names the old file. A failed delete only shows a warning, and the
                // new file is still written.
                File oldDrawFile = MyCommonFuncs.uriFile(memoEntity.getDrawUri());
                if (oldDrawFile.exists() && !oldDrawFile.delete()) {
                    Toast.makeText(this, getString(R.string.need_manual_delete), Toast.LENGTH_LONG).show();
                }
                MyCommonFuncs.saveBitmap(this, signaturePad.getTransparentSignatureBitmap(false));
                File newDrawFile = new File(sharedPref.getString("bitmapFilePath", ""));
                // The FileProvider authority given here must match the provider's declared
                // authority, otherwise getUriForFile throws IllegalArgumentException.
                memoEntity.setDrawUri(FileProvider.getUriForFile(this, "com.talsavia.scvoicememo.fileprovider", newDrawFile).toString());

                // The five strings are parallel (texts, colours, sizes, X, Y) and displayData
                // splits them again on dataSeparator. Entry i of each belongs to the same label.
                String[] textViewsData = MyCommonFuncs.saveTextViews(frameDraw);
                memoEntity.setTextEdits(textViewsData[0]);
                memoEntity.setTextColors(textViewsData[1]);
                memoEntity.setTextSizes(textViewsData[2]);
                memoEntity.setTextXs(textViewsData[3]);
                memoEntity.setTextYs(textViewsData[4]);

                // The combined image is rendered from the whole frameDraw, labels included, after
                // its old file is removed.
                File oldCombinedFile = MyCommonFuncs.uriFile(memoEntity.getCombinedPicUri());
                if (oldCombinedFile.exists() && !oldCombinedFile.delete()) {
                    Toast.makeText(this, getString(R.string.need_manual_delete), Toast.LENGTH_LONG).show();
                }
                String combinedPicUri = FileProvider.getUriForFile(this, "com.talsavia.scvoicememo.fileprovider", MyCommonFuncs.fileCombine(this, frameDraw)).toString();
                memoEntity.setCombinedPicUri(combinedPicUri);

                // Only memos that already have a picture get it rendered again, from frameDraw's
                // first child, replacing the old picture file.
                if (memoEntity.getPicUri() != null) {
                    File oldPicFile = MyCommonFuncs.uriFile(memoEntity.getPicUri());
                    if (oldPicFile.exists() && !oldPicFile.delete()) {
                        Toast.makeText(this, getString(R.string.need_manual_delete), Toast.LENGTH_LONG).show();
                    }
                    String picUri = FileProvider.getUriForFile(this, "com.talsavia.scvoicememo.fileprovider", MyCommonFuncs.fileCombine(this, (FrameLayout) frameDraw.getChildAt(0))).toString();
                    memoEntity.setPicUri(picUri);
                }
                break;
            case 2:
                memoEntity.setText(editText.getText().toString());
                break;
            case 3:
                memoEntity.setText(editText.getText().toString());
                break;
            default:
                break;
        }

        // An empty label means no alarm, so the alarm cancelled in displayData stays off.
        // Otherwise the memo keeps the picked time and the alarm is scheduled again.
        if (txtAlarm.getText().equals("")) {
            memoEntity.setAlarmTime(null);
        } else {
            memoEntity.setAlarmTime(calendarPicked.getTime());
            MyCommonFuncs.setAlarm(this, memoId, calendarPicked.getTime());
        }
        memoEntityDao.update(memoEntity);

        MyCommonFuncs.updateAppWidgets(this);
    }

    /**
     * Binds views, loads the memo, cancels its pending alarm and sets up one of three layouts by
     * dataType. The listeners added before the load use memoEntity only when clicked, and that
     * happens after this method returns.
     */
    private void displayData() throws IOException {
        final FrameLayout playerContainer = (FrameLayout) findViewById(R.id.player_container_edit);
        LinearLayout playBtnBar = (LinearLayout) findViewById(R.id.play_btn_bar);
        ImageButton btnPlay = (ImageButton) findViewById(R.id.btn_play_edit);
        ImageButton btnPause = (ImageButton) findViewById(R.id.btn_pause_edit);
        Button btnTransfer = (Button) findViewById(R.id.btn_transfer_edit);
        ImageButton btnDeleteSound = (ImageButton) findViewById(R.id.btn_delete_sound_edit);
        final TextView txtError = (TextView) findViewById(R.id.txt_record_error_edit);
        editText = (EditText) findViewById(R.id.edt_edit);
        LinearLayout btnBar = (LinearLayout) findViewById(R.id.btn_bar_edit);
        btnColor = (ImageButton) findViewById(R.id.btn_pick_color_edit);
        ImageButton btnClear = (ImageButton) findViewById(R.id.btn_clear_edit);
        btnUndo = (ImageButton) findViewById(R.id.btn_undo_edit);
        ImageButton btnKeyboard = (ImageButton) findViewById(R.id.btn_keyboard_edit);
        final ImageButton btnCrop = (ImageButton) findViewById(R.id.btn_crop_edit);
        ImageButton btnRotate = (ImageButton) findViewById(R.id.btn_rotate_edit);
        frameDraw = (FrameLayout) findViewById(R.id.frame_draw_edit);
        signaturePad = (SignaturePad) findViewById(R.id.write_pad_edit);
        imageView = (ImageView) findViewById(R.id.img_edit);
        txtAlarm = (TextView) findViewById(R.id.txt_alarm_edit);
        FloatingActionButton fabAlarm = (FloatingActionButton) findViewById(R.id.fab_alarm_edit);

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The size preference is stored as a string with a default of "20", and parseInt throws
        // NumberFormatException on a non-numeric value.
        editText.setTextSize(Integer.parseInt(defaultSharedPreferences.getString("textSize", "20")));

        fabAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The returned calendar is kept for save, and the label filled in txtAlarm is what
                // save checks.
                calendarPicked = MyCommonFuncs.pickDateAndTime(EditActivity.this, txtAlarm);
            }
        });

        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving for the crop screen must not trigger the save-and-finish in onPause.
                shouldSave = false;
                // getPicUri must be non-null here; memos without a picture have this button hidden
                // below.
                CropImage.activity(Uri.parse(memoEntity.getPicUri())).start(EditActivity.this);
            }
        });

        memoEntityDao = MyCommonFuncs.databaseInit(this);
        // memoId must name a stored memo, because the entity is used below without a null check.
        memoEntity = memoEntityDao.load(memoId);

        if (memoEntity.getAlarmTime() != null) {
            calendarPicked = Calendar.getInstance();
            calendarPicked.setTime(memoEntity.getAlarmTime());
            MyCommonFuncs.displayTime(txtAlarm, calendarPicked);

            // A pending alarm is cancelled while the memo is edited. save sets it again from the
            // label, Cancel as it is stored.
            MyCommonFuncs.cancelAlarm(EditActivity.this, memoId);
        }

        switch (dataType) {
            case 1:
                playBtnBar.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                MyCommonFuncs.drawingBtnSet(this, this.getFragmentManager(), signaturePad, btnColor, btnClear, btnUndo, btnKeyboard, btnRotate, frameDraw);
                MyCommonFuncs.imageLoaderInit(this, imageView, memoEntity.getPicUri());
                // The drawing is read through the content resolver from the drawUri that save
                // stored.
                signaturePad.setSignatureBitmap(MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(memoEntity.getDrawUri())));
                // The five strings are split in parallel, so a label at index i needs a colour,
                // size, X and Y at that same index. For example, two texts need two entries in
                // each of the other strings.
                String[] strsText = memoEntity.getTextEdits().split(MyValues.dataSeparator);
                String[] strsColor = memoEntity.getTextColors().split(MyValues.dataSeparator);
                String[] strsSize = memoEntity.getTextSizes().split(MyValues.dataSeparator);
                String[] strsX = memoEntity.getTextXs().split(MyValues.dataSeparator);
                String[] strsY = memoEntity.getTextYs().split(MyValues.dataSeparator);
                if (strsText.length > 0) {
                    for (int i = 0; i < strsText.length; i++) {
                        // Splitting an empty stored string yields a single empty entry, which this
                        // check skips so that no blank label is added.
                        if (!strsText[i].equals("")) {
                            final TextView textView = new TextView(this);
                            textView.setText(strsText[i]);
                            textView.setTextColor(Integer.parseInt(strsColor[i]));
                            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // Sizes are restored as raw pixels, not scaled units.
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(strsSize[i]));
                            textView.setX(Float.parseFloat(strsX[i]));
                            textView.setY(Float.parseFloat(strsY[i]));
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MyCommonFuncs.textOnClick(EditActivity.this, EditActivity.this.getFragmentManager(), frameDraw, textView);
                                }
                            });
                            frameDraw.addView(textView);
                        }
                    }
                }
                if (memoEntity.getPicUri() == null) {
                    btnCrop.setVisibility(View.GONE);
                    btnRotate.setVisibility(View.GONE);
                }
                break;
            case 2:
                // Counters start at zero, so Pause is ignored until the first Play.
                playCount = 0;
                final AudioWife audioWife = AudioWife.getInstance();
                // The player is prepared once so its UI appears in playerContainer; nothing plays
                // until Play is pressed.
                audioWife.init(this, Uri.parse(memoEntity.getSoundUri())).useDefaultUi(playerContainer, getLayoutInflater());
                btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each Play releases and re-creates the player before playing, and it
                        // resets the pause parity so the next Pause pauses.
                        audioWife.release();
                        audioWife.init(EditActivity.this, Uri.parse(memoEntity.getSoundUri())).useDefaultUi(playerContainer, getLayoutInflater());
                        audioWife.play();
                        pauseCount = 0;
                        playCount++;
                    }
                });
                pauseCount = 0;
                // Pause button toggles between pause and resume once playback has started
                btnPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (playCount > 0) {
                            pauseCount++;
                            // Example: the first Pause makes the count 1 and pauses, the second
                            // makes it 2 and resumes, and the third pauses again.
                            if (pauseCount % 2 == 0) {
                                audioWife.play();
                            } else {
                                audioWife.pause();
                            }
                        }
                    }
                });

                btnTransfer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A fresh dialog_checkbox view is inflated for each press and handed to
                        // transfer together with the text field and error label.
                        View v = getLayoutInflater().inflate(R.layout.dialog_checkbox, null);
                        MyCommonFuncs.transfer(EditActivity.this, editText, txtError, v);
                    }
                });

                btnDeleteSound.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(EditActivity.this)
                                .setTitle(getString(R.string.delete_sound))
                                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Confirming deletes the sound file and stores the memo
                                        // without a sound. The screen then reopens as type 3,
                                        // showing text only.
                                        File file = MyCommonFuncs.uriFile(memoEntity.getSoundUri());
                                        if (file.exists() && !file.delete()) {
                                            Toast.makeText(EditActivity.this, getString(R.string.need_manual_delete), Toast.LENGTH_LONG).show();
                                        }
                                        memoEntity.setSoundUri(null);
                                        memoEntityDao.update(memoEntity);
                                        Intent intent = new Intent(EditActivity.this, EditActivity.class);
                                        intent.putExtra(MyValues.alarmIntentExtraIdTag, memoEntity.getId());
                                        intent.putExtra(MyValues.editIntentDataTypeTag, 3);
                                        // This instance still pauses with shouldSave set, so its
                                        // text and alarm are saved before the new screen loads the
                                        // memo. When it is destroyed, onDestroy also releases the
                                        // player because its dataType is 2.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(getString(R.string.keep_data), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .show();
                    }
                });

                editText.setText(memoEntity.getText());
                // Sound memos keep the text field but hide the drawing buttons and the drawing
                // frame.
                btnBar.setVisibility(View.GONE);
                frameDraw.setVisibility(View.GONE);
                break;
            case 3:
                playBtnBar.setVisibility(View.GONE);
                editText.setText(memoEntity.getText());
                btnBar.setVisibility(View.GONE);
                frameDraw.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only a successful crop is applied. The old picture file is deleted, the cropped URI is
     * stored at once and the image is reloaded. A cancelled crop leaves the memo unchanged.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                File fileOld = MyCommonFuncs.uriFile(memoEntity.getPicUri());
                if (fileOld.exists() && !fileOld.delete()) {
                    Toast.makeText(this, getString(R.string.need_manual_delete), Toast.LENGTH_LONG).show();
                }

                // The cropping library's result URI is stored as it is, without going through
                // FileProvider.
                Uri resultUri = CropImage.getActivityResult(intent).getUri();
                memoEntity.setPicUri(resultUri.toString());
                memoEntityDao.update(memoEntity);
                MyCommonFuncs.imageLoaderInit(EditActivity.this, imageView, memoEntity.getPicUri());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete_edit:
                shouldSave = false;
                AlertDialog deleteDialog = MyCommonFuncs.deleteDialog(this, this, null, 0, memoEntity, false);
                // Keep turns saving on again; Delete has finished the screen by then.
                deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (!isFinishing()) shouldSave = true;
                    }
                });
                deleteDialog.show();
                return true;
            case R.id.menu_save_edit:
                // finish leads to onPause, which saves because the flag is set.
                shouldSave = true;
                finish();
                return true;
            case R.id.menu_cancel:
                // Cancel skips saving and schedules the alarm cancelled in displayData again,
                // using the stored time.
                shouldSave = false;
                if (memoEntity.getAlarmTime() != null) {
                    MyCommonFuncs.setAlarm(this, memoId, memoEntity.getAlarmTime());
                }
                finish();
                return true;
            case R.id.menu_share_edit:
                // The memo is saved on pause. MainActivity receives the list position, the memo id
                // and a share flag.
                shouldSave = true;
                Intent intent = new Intent(EditActivity.this, MainActivity.class);
                intent.putExtra(MyValues.positionTag, position);
                intent.putExtra(MyValues.alarmIntentExtraIdTag, memoId);
                intent.putExtra(MyValues.shareTag, true);
                startActivity(intent);
                finish();
                return true;
            case R.id.menu_zoom:
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_edit_activity);
                if (zooming) {
                    // The magnifier was added as the frame's last child, so removing the last
                    // child takes it away.
                    frameLayout.removeViewAt(frameLayout.getChildCount() - 1);
                    item.setIcon(R.drawable.ic_action_zoom_in);
                    zooming = false;
                } else {
                    // Building the view starts its snapshot task at once, which shows a progress
                    // dialog.
                    ShaderView shaderView = new ShaderView(this, frameLayout);
                    shaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    frameLayout.addView(shaderView);
                    Toast.makeText(this, getString(R.string.please_tap_zoom), Toast.LENGTH_LONG).show();
                    item.setIcon(R.drawable.ic_action_zoom_in_yellow);
                    zooming = true;
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Magnifier overlay that takes a snapshot of the screen frame in the background and scales it
     * by factor. It draws a square window of the scaled image that follows the finger, and it
     * stays blank until the snapshot is ready.
     */
    public class ShaderView extends View {

        private ShapeDrawable shapeDrawable;
        private final Matrix matrix = new Matrix();

        /**
         * factor 3 gives three-times magnification; radius 500 is half the window's side, in
         * pixels.
         */
        private final static int factor = 3;
        private final static int radius = 500;

        public ShaderView(Context context, FrameLayout frameLayout) {
            super(context);
            new BitmapTask().execute(frameLayout);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Until the snapshot is ready there is nothing to move.
                    if (shapeDrawable == null) return true;
                    int x = (int) event.getX(), y = (int) event.getY();
                    // Worked example: a touch at (100, 200) shifts the scaled image by (500 - 300,
                    // 500 - 600) = (200, -100). The window then spans (-400, -300) to (600, 700).
                    matrix.setTranslate(radius - x * factor, radius - y * factor);
                    final Shader shader = shapeDrawable.getPaint().getShader();
                    shader.setLocalMatrix(matrix);
                    shapeDrawable.setBounds(x - radius, y - radius, x + radius, y + radius);
                    invalidate();
                    return true;
            }
            // Other actions, such as ACTION_UP, are not consumed and leave the window where it
            // was.
            return false;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (shapeDrawable != null) {
                shapeDrawable.draw(canvas);
            }
        }

        /**
         * Builds the magnifier shader off the UI thread behind a progress dialog. onPostExecute
         * sets shapeDrawable, which touch handling and drawing wait for.
         */
        class BitmapTask extends AsyncTask<FrameLayout, Void, BitmapShader> {

            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(EditActivity.this);
                progressDialog.setMessage(EditActivity.this.getString(R.string.magnifier_preparing));
                progressDialog.show();
            }

            @Override
            protected BitmapShader doInBackground(FrameLayout... frameLayouts) {
                Bitmap bitmap = MyCommonFuncs.drawingPhoto(frameLayouts[0]);
                // Example: a 1080 x 1920 snapshot becomes 3240 x 5760. CLAMP repeats the edge
                // pixels beyond that size.
                return new BitmapShader(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * factor, bitmap.getHeight() * factor, true), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }

            @Override
            protected void onPostExecute(BitmapShader bitmapShader) {
                super.onPostExecute(bitmapShader);
                shapeDrawable = new ShapeDrawable(new RectShape());
                shapeDrawable.getPaint().setShader(bitmapShader);
                // Before the first touch, the drawable covers everything up to (1000, 1000) with
                // the scaled image unshifted.
                shapeDrawable.setBounds(-100000, -100000, radius * 2, radius * 2);
                // A screen that closed meanwhile has taken the dialog's window with it.
                if (!EditActivity.this.isDestroyed()) progressDialog.dismiss();
            }
        }
    }
}
