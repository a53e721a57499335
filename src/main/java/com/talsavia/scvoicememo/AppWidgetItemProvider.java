/*
 * Supplies the rows of the home-screen list widget. onDataSetChanged reloads every memo that is
 * not in the trash, and getViewAt builds one RemoteViews row per memo. Each row shows the alarm
 * time, the memo text at a size set in preferences, an image loaded synchronously, and a recording
 * icon, with background and text colours cycling through slots chosen in preferences. onCreate
 * must run before getViewAt, because it sets up imageLoader and options. Each row carries a
 * fill-in intent holding its position, id and data type, which is merged with the PendingIntent
 * template that AppWidgetList sets on the list.
 */
package com.talsavia.scvoicememo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class AppWidgetItemProvider implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Null until onDataSetChanged has run; getCount, getViewAt and getItemId all read it, so they
     * rely on that call having come first.
     */
    private List<MemoEntity> memoEntities;
    private final Context context;

    AppWidgetItemProvider(Context context) {
        this.context = context;
    }

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    public void onCreate() {
        // ImageLoaderの初期化
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        // ImageLoader is a process-wide singleton, so it is initialised here before its instance
        // is stored for use in getViewAt.
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        // ARGB_4444 uses two bytes per pixel, half of ARGB_8888, which keeps the bitmaps passed
        // through RemoteViews smaller; considerExifParams applies the EXIF orientation when
        // decoding.
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    @Override
    public void onDataSetChanged() {
        // Position ascending is the main sort key; MemoTime descending only orders memos that
        // share a position, newest first.
        memoEntities = MyCommonFuncs.databaseInit(context).queryBuilder()
                .where(MemoEntityDao.Properties.InTrash.eq(false))
                .orderAsc(MemoEntityDao.Properties.Position)
                .orderDesc(MemoEntityDao.Properties.MemoTime)
                .list();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return memoEntities.size();
    }

    // getViewAt()で切り替えを行う
    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_appwidget);
        // 以下、レイアウトとしてXmlを使えるように。サブビューの操作も可能
        MemoEntity memoEntity = memoEntities.get(position);
        // INVISIBLE, unlike GONE, keeps the alarm line's space, so rows with and without an alarm
        // keep the same layout.
        if (memoEntity.getAlarmTime() != null) { // もしもアラームが登録できたらば
            Calendar cal = Calendar.getInstance();
            cal.setTime(memoEntity.getAlarmTime());
            DateFormat format = MyCommonFuncs.getProperDateFormat(cal);
            // The formatter is given the alarm's own calendar, so the text follows that calendar
            // and not the formatter's default one.
            format.setCalendar(cal);
            remoteViews.setViewVisibility(R.id.list_widget_txt_alarm, View.VISIBLE);
            remoteViews.setTextViewText(R.id.list_widget_txt_alarm, format.format(cal.getTime()));
        } else {
            remoteViews.setViewVisibility(R.id.list_widget_txt_alarm, View.INVISIBLE);
        }

        if (memoEntity.getText() != null) { // テキストがある場合
            if (!memoEntity.getText().equals("")) { // 空ではない場合
                remoteViews.setViewVisibility(R.id.list_widget_txt_memo, View.VISIBLE);
                remoteViews.setTextViewText(R.id.list_widget_txt_memo, memoEntity.getText());
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // The size preference is stored as a string, parsed to an int and passed to
                // setTextSize(float), which takes sp units; it defaults to 20 when the key is
                // unset.
                remoteViews.setFloat(R.id.list_widget_txt_memo, "setTextSize", Integer.parseInt(sp.getString("textSize", "20")));
            } else {
                remoteViews.setViewVisibility(R.id.list_widget_txt_memo, View.GONE);
            }
        } else {
            remoteViews.setViewVisibility(R.id.list_widget_txt_memo, View.GONE);
        }

        if (memoEntity.getCombinedPicUri() != null) { // 画像の準備
            remoteViews.setViewVisibility(R.id.list_widget_image, View.VISIBLE);
            // loadImageSync blocks until the image is decoded; RemoteViewsFactory calls getViewAt
            // off the main thread, so blocking work is allowed here.
            Bitmap bitmap = imageLoader.loadImageSync(memoEntity.getCombinedPicUri(), options);
            remoteViews.setImageViewBitmap(R.id.list_widget_image, bitmap);
        } else {
            remoteViews.setViewVisibility(R.id.list_widget_image, View.GONE);
        }

        if (memoEntity.getSoundUri() != null) {
            remoteViews.setViewVisibility(R.id.list_widget_image_record, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.list_widget_image_record, View.INVISIBLE);
        }

        // With neither text nor a picture, such as a sound-only memo, the text view set to GONE
        // above becomes INVISIBLE, so the row keeps the height of the text area and does not
        // collapse.
        if ((memoEntity.getText() == null || memoEntity.getText().equals("")) && memoEntity.getCombinedPicUri() == null) {
            remoteViews.setViewVisibility(R.id.list_widget_txt_memo, View.INVISIBLE);
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Color slot 01 is always in the cycle; slots 02-06 join only when their "use" flag is
        // true, and each flag defaults to true. slotCount counts the slots in use, so
        // backgroundColors and textColors always hold exactly slotCount entries and
        // position % slotCount stays in range. Example: with use02 and use04 off, slotCount is 4
        // and the slots are 01, 03, 05, 06. Row 5 gives 5 % 4 = 1, so it takes
        // widgetColor03.
        String[] useKeys = new String[]{"use02", "use03", "use04", "use05", "use06"};
        // Entries are appended in slot order, so index i in each list is the i-th slot in use.
        ArrayList<Integer> backgroundColors = new ArrayList<>();
        ArrayList<Integer> textColors = new ArrayList<>();
        backgroundColors.add(sp.getInt("widgetColor01", 0x55bcebff));
        textColors.add(sp.getInt("widgetTxtColor01", 0xff000000));
        int slotCount = 1;
        for (int i = 0; i < useKeys.length; i++) {
            if (sp.getBoolean(useKeys[i], true)) {
                slotCount++;
                switch (i) {
                    case 0:
                        backgroundColors.add(sp.getInt("widgetColor02", 0x55f4f0bb));
                        textColors.add(sp.getInt("widgetTxtColor02", 0xff000000));
                        break;
                    case 1:
                        backgroundColors.add(sp.getInt("widgetColor03", 0x5540c9a2));
                        textColors.add(sp.getInt("widgetTxtColor03", 0xff000000));
                        break;
                    case 2:
                        backgroundColors.add(sp.getInt("widgetColor04", 0x55fb9f89));
                        textColors.add(sp.getInt("widgetTxtColor04", 0xff000000));
                        break;
                    case 3:
                        backgroundColors.add(sp.getInt("widgetColor05", 0x55d2c2ea));
                        textColors.add(sp.getInt("widgetTxtColor05", 0xff000000));
                        break;
                    case 4:
                        backgroundColors.add(sp.getInt("widgetColor06", 0x55ee964b));
                        textColors.add(sp.getInt("widgetTxtColor06", 0xff000000));
                        break;
                }
            }
        }
        // The background goes on the whole row layout, and the alarm and memo texts share the same
        // slot's text colour.
        remoteViews.setInt(R.id.layout_list_widget, "setBackgroundColor", backgroundColors.get(position % slotCount));
        remoteViews.setTextColor(R.id.list_widget_txt_alarm, textColors.get(position % slotCount));
        remoteViews.setTextColor(R.id.list_widget_txt_memo, textColors.get(position % slotCount));

        // Only the extras matter here: when tapped, they are merged into the template intent from
        // AppWidgetList before MainActivity starts.
        Intent fillInIntent = new Intent(context, MainActivity.class);
        // 関連する情報をintentに追加し、コールするIntentに紐付け
        fillInIntent.putExtra(MyValues.positionTag, position);
        // The database id is the same value getItemId reports for this position.
        fillInIntent.putExtra(MyValues.alarmIntentExtraIdTag, memoEntity.getId());
        fillInIntent.putExtra(MyValues.editIntentDataTypeTag, MyCommonFuncs.dataType(memoEntity));
        // pendingIntentに設定された値とフィルインIntentの情報を組み合わせて、発行が行われる。
        // すなわち、位置情報付のIntentが発行される。
        remoteViews.setOnClickFillInIntent(R.id.layout_list_widget, fillInIntent);

        return remoteViews;
    }

    // これは一定値にしておく
    @Override
    public int getViewTypeCount() {
        // Every row inflates the same item_appwidget layout, so there is only one view type.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are database keys, which stay with a memo across reloads; that is why hasStableIds
        // can return true.
        return memoEntities.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view while rows are built.
        return null;
    }
}
