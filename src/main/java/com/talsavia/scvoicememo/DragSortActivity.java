/*
 * Shows every memo not in the trash as one row in a drag-sortable list and saves the order the
 * user leaves behind. onCreate sets up the image loader, the layout and the DAO. onResume needs
 * write-storage permission; it then queries memos by Position and builds one view per memo, tagged
 * with its id. onPause walks the rows in their current order and stores each index as that memo's
 * Position, so the next query returns the dragged order.
 */
package com.talsavia.scvoicememo;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class DragSortActivity extends AppCompatActivity {
    /**
     * The order of this layout's children is the sort order, and each child's tag holds a memo id
     * that onPause reads back.
     */
    private DragLinearLayout dragLinearLayout;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private int screenHeight;
    private MemoEntityDao memoEntityDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated views pick it up.
        setTheme(MyCommonFuncs.getAppThemeId(this));
        setContentView(R.layout.activity_drag_sort);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();

        screenHeight = MyCommonFuncs.getScreenHeight(this);

        ScrollView sv = (ScrollView) findViewById(R.id.scroll_drag);
        dragLinearLayout = (DragLinearLayout) findViewById(R.id.layout_drag);
        dragLinearLayout.setContainerScrollView(sv);
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, typedValue.data ends up holding the resolved color of the theme
        // attribute.
        getTheme().resolveAttribute(R.attr.colorButtonNormal, typedValue, true);
        int color = typedValue.data;
        dragLinearLayout.setBackgroundColor(color);

        // For example, a 1080 px wide screen gives a minimum width of 720.
        dragLinearLayout.setMinimumWidth(MyCommonFuncs.getScreenWidth(this)*2/3);

        memoEntityDao = MyCommonFuncs.databaseInit(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // No rows are built until permission is granted; after the dialog closes the activity
            // resumes again, and this check then passes.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MyValues.permissionRequestCode);
        } else {
            List<MemoEntity> memos = memoEntityDao.queryBuilder()
                    .where(MemoEntityDao.Properties.InTrash.eq(false))
                    .orderAsc(MemoEntityDao.Properties.Position)
                    .orderDesc(MemoEntityDao.Properties.MemoTime)
                    .list();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Rows from an earlier resume go first, so each memo keeps exactly one row.
            dragLinearLayout.removeAllViews();
            for (int i = 0; i < memos.size(); i++) {
                MemoEntity memo = memos.get(i);
                // The first matching case picks the row type: non-empty text, then combined
                // picture, then sound, otherwise a blank row. A memo with both text and a picture
                // shows only its text.
                if (memo.getText() != null && !memo.getText().equals("")) {
                    TextView t = new TextView(this);
                    t.setPadding(0, 2, 0, 2);
                    // The setting is stored as a string with a default of "20"; parseInt throws
                    // NumberFormatException if it is not an integer.
                    t.setTextSize(Integer.parseInt(sharedPreferences.getString("textSize", "20")));
                    t.setLines(3);
                    t.setText(memo.getText());
                    t.setTag(memo.getId());
                    // The view is passed as its own drag handle, so the whole row can be dragged.
                    dragLinearLayout.addDragView(t, t);
                } else if (memo.getCombinedPicUri() != null) {
                    ImageView im = new ImageView(this);
                    im.setPadding(0, 2, 0, 2);
                    im.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    im.setAdjustViewBounds(true);
                    // For example, a 1920 px screen caps pictures at 480 px; adjustViewBounds
                    // keeps the aspect ratio within that cap.
                    im.setMaxHeight(screenHeight / 4);
                    imageLoader.displayImage(memo.getCombinedPicUri(), im, options);
                    im.setTag(memo.getId());
                    dragLinearLayout.addDragView(im, im);
                } else if (memo.getSoundUri() != null) {
                    ImageView im = new ImageView(this);
                    im.setPadding(0, 2, 2, 2);
                    im.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    im.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    im.setAdjustViewBounds(true);
                    im.setImageResource(R.drawable.ic_action_audio);
                    im.setBackgroundResource(R.drawable.black_circle);
                    im.setTag(memo.getId());
                    dragLinearLayout.addDragView(im, im);
                }
                else {
                    TextView t = new TextView(this);
                    t.setPadding(0, 2, 0, 2);
                    // An empty memo still gets a row at least one eighth of the screen tall, so it
                    // can be grabbed and keeps its place in the order.
                    t.setMinHeight(screenHeight / 8);
                    t.setTag(memo.getId());
                    dragLinearLayout.addDragView(t, t);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MyValues.permissionRequestCode:
                // An empty result array (a cancelled request) counts as a denial and closes the
                // activity.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    finish();
                }
                break;
            default:
                // Any other request code also closes the activity.
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (int i = 0; i < dragLinearLayout.getChildCount(); i++) {
            // The cast relies on every child carrying the Long id tag set in onResume; index i
            // becomes the Position, so the top row gets 0.
            long id = (long) dragLinearLayout.getChildAt(i).getTag();
            MemoEntity memo = memoEntityDao.load(id);
            memo.setPosition(i);
            memoEntityDao.update(memo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Widgets are refreshed so they reflect the saved order.
        MyCommonFuncs.updateAppWidgets(this);
    }

}
