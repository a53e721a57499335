/*
 * Binds a list of memo entities to rows of the list_item_custom layout, showing each memo's
 * picture, alarm and creation times, text, and play, pause, share, edit, restore and delete
 * buttons. getView inflates a row only when none is recycled, caches its views in a ViewHolder
 * stored as the row's tag, then rebinds every part each time. The constructor sets up the image
 * loader that fills the picture views. Button handlers capture the row's entity and position, play
 * and pause drive one shared AudioWife player through counters kept on the adapter, and the
 * inTrash flag, fixed at construction, chooses between a restore button and edit and share
 * buttons.
 */
package com.talsavia.scvoicememo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import nl.changer.audiowife.AudioWife;

class MyListViewAdapter extends BaseAdapter {

    /**
     * Raw list whose items getView casts to MemoEntity; the same reference is handed to the delete
     * dialog together with the row position.
     */
    private final List memoEntities;
    private final Context context;
    /**
     * Chooses which row buttons are shown and is passed on to the delete dialog.
     */
    private final boolean inTrash;
    private final LayoutInflater inflater;

    /**
     * Points at the holder of the row being bound in the current getView call only, so click
     * handlers copy what they need into locals instead of reading this field later.
     */
    private ViewHolder holder;

    /**
     * These counters are shared by every row, not kept per row, as the player is. Binding a row
     * again leaves them, so Pause still acts on the sound that plays.
     */
    private int playCount;
    private int pauseCount;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;

    MyListViewAdapter(Context context, List memoEntities, boolean inTrash) {
        inflater = LayoutInflater.from(context);
        this.memoEntities = memoEntities;
        this.context = context;
        this.inTrash = inTrash;

        // Create global configuration and initialize ImageLoader with this config
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)

                .build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        // EXIF orientation is honoured, images are scaled to the view's exact size, and ARGB_4444
        // uses 2 bytes per pixel instead of the 4 of ARGB_8888.
        options = new DisplayImageOptions.Builder()

                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    @Override
    public int getCount() {
        return memoEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return memoEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf finds the first equal element, so the id equals position unless an earlier entry
        // is equal to this one, in which case that earlier index is returned.
        return memoEntities.indexOf(memoEntities.get(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        // Recycled rows already carry their ViewHolder as a tag, so the view lookups run once per
        // inflated row.
        if (convertView == null) {

            // attachToRoot is false because the ListView adds the returned row itself.
            view = inflater.inflate(R.layout.list_item_custom, parent, false);

            holder = new ViewHolder(
                    (ImageView) view.findViewById(R.id.list_image),
                    (TextView) view.findViewById(R.id.list_txt_alarm_time),
                    (TextView) view.findViewById(R.id.list_txt_create_time),
                    (TextView) view.findViewById(R.id.list_txt_memo),
                    (ImageButton) view.findViewById(R.id.list_btn_delete),
                    (FrameLayout) view.findViewById(R.id.list_player_container),
                    (ImageButton) view.findViewById(R.id.list_btn_play),
                    (ImageButton) view.findViewById(R.id.list_btn_pause),
                    (ImageButton) view.findViewById(R.id.list_btn_share),
                    (ImageButton) view.findViewById(R.id.list_btn_edit),
                    (ImageButton) view.findViewById(R.id.list_btn_restore));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        final MemoEntity memoEntity = (MemoEntity) getItem(position);


        // One formatter with short date and time styles serves both the alarm time and the
        // creation time.
        Calendar calendarCreation = Calendar.getInstance();
        calendarCreation.setTime(memoEntity.getMemoTime());
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        dateFormat.setCalendar(calendarCreation);
        int screenHeight = MyCommonFuncs.getScreenHeight(context);
        // Each part is set both visible and gone in its branches, since a recycled row keeps
        // whatever state its previous memo left.
        if (memoEntity.getCombinedPicUri() != null) {

            imageLoader.displayImage(memoEntity.getCombinedPicUri(), holder.imageView, options);
            // Caps the picture at a quarter of the screen height, for example 480 px on a 1920 px
            // screen.
            holder.imageView.setMaxHeight(screenHeight / 4);
            holder.imageView.setVisibility(View.VISIBLE);
        } else {

            holder.imageView.setVisibility(View.GONE);
        }
        if (memoEntity.getAlarmTime() != null) {
            holder.txtAlarm.setText(dateFormat.format(memoEntity.getAlarmTime()));
            holder.txtAlarm.setVisibility(View.VISIBLE);
        } else {

            holder.txtAlarm.setVisibility(View.GONE);
        }

        holder.txtCreate.setText(dateFormat.format(memoEntity.getMemoTime()));

        //加载文字
        if (memoEntity.getText() != null) {
            // A null text and an empty text both hide the memo text view.
            if (!memoEntity.getText().equals("")) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                // The preference is stored as a string and parsed, defaulting to 20; a non-numeric
                // value makes parseInt throw NumberFormatException. setTextSize takes the value in
                // sp.
                int textSize = Integer.parseInt(sharedPref.getString("textSize", "20"));
                holder.txtMemo.setTextSize(textSize);
                holder.txtMemo.setText(memoEntity.getText());
                holder.txtMemo.setVisibility(View.VISIBLE);
            } else {
                holder.txtMemo.setVisibility(View.GONE);
            }
        } else {
            holder.txtMemo.setVisibility(View.GONE);
        }

        if (memoEntity.getSoundUri() != null) {
            holder.btnPlay.setVisibility(View.VISIBLE);
            holder.btnPause.setVisibility(View.VISIBLE);

            // One player instance serves every row, so starting a sound in one row replaces any
            // sound from another.
            final AudioWife audioWife = AudioWife.getInstance();
            // The player UI belongs to this row, not to whichever row was bound last
            final FrameLayout playerContainer = holder.playerContainer;

            holder.btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Releasing first frees the previous sound and its UI before the player is
                    // attached to this row's container.
                    audioWife.release();
                    audioWife.init(context, Uri.parse(memoEntity.getSoundUri()))
                            .useDefaultUi(playerContainer, inflater);
                    audioWife.play();
                    // Resets the pause count so the next Pause press (count 1, odd) pauses and the
                    // one after (count 2, even) resumes.
                    pauseCount = 0;
                    playCount++;
                }
            });
            holder.btnPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pause does nothing until Play has been pressed at least once on this
                    // adapter.
                    if (playCount > 0) {
                        pauseCount++;
                        if (pauseCount % 2 == 0) {
                            audioWife.play();
                        } else {
                            audioWife.pause();
                        }
                    }
                }
            });
        } else {
            holder.btnPlay.setVisibility(View.GONE);
            holder.btnPause.setVisibility(View.GONE);
        }

        // Listeners are reassigned on every bind because a recycled row still holds the previous
        // memo's listeners.
        if (inTrash) {
            holder.btnRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the memo out of the trash, saves it, schedules its alarm again if it
                    // still has an alarm time, then refreshes widgets and reloads TrashActivity so
                    // the row leaves the trash list.
                    MemoEntityDao memoEntityDao = MyCommonFuncs.databaseInit(context);
                    memoEntity.setInTrash(false);
                    memoEntityDao.update(memoEntity);
                    if (memoEntity.getAlarmTime() != null) {
                        MyCommonFuncs.setAlarm(context, memoEntity.getId(), memoEntity.getAlarmTime());
                    }

                    MyCommonFuncs.updateAppWidgets(context);
                    MyCommonFuncs.refreshActivity(context, TrashActivity.class);
                }
            });
            holder.btnRestore.setVisibility(View.VISIBLE);
            holder.btnEdit.setVisibility(View.GONE);
            holder.btnShare.setVisibility(View.GONE);
        } else {
            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The editor receives the memo id, its data type and this row's position.
                    Intent intent = new Intent(context, EditActivity.class);
                    intent.putExtra(MyValues.alarmIntentExtraIdTag, memoEntity.getId());
                    intent.putExtra(MyValues.editIntentDataTypeTag, MyCommonFuncs.dataType(memoEntity));
                    intent.putExtra(MyValues.positionTag, position);
                    context.startActivity(intent);
                }
            });

            //分享功能：图片、录音或文字
            holder.btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A picture is shared first, then a sound, and plain text only when the memo
                    // has neither.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    if (memoEntity.getCombinedPicUri() != null) {

                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(memoEntity.getCombinedPicUri()));
                        shareIntent.setType("image/png");
                        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
                    } else if (memoEntity.getSoundUri() != null) {

                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(memoEntity.getSoundUri()));
                        shareIntent.setType("audio/*");
                        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, memoEntity.getText());
                        shareIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
                    }
                }
            });

            holder.btnEdit.setVisibility(View.VISIBLE);
            holder.btnShare.setVisibility(View.VISIBLE);
            holder.btnRestore.setVisibility(View.GONE);
        }

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the backing list, the row position and the trash flag.
                MyCommonFuncs.deleteDialog(context, null, memoEntities, position, null, inTrash).show();
            }
        });

        return view;
    }

    /**
     * Holds the views looked up once when a row is inflated, so rebinding does not search the
     * layout again.
     */
    private class ViewHolder {
        final ImageView imageView;
        final TextView txtAlarm, txtCreate, txtMemo;
        final ImageButton btnDelete, btnPlay, btnPause, btnShare, btnEdit, btnRestore;
        final FrameLayout playerContainer;

        ViewHolder(
                ImageView imageView,
                TextView txtAlarm,
                TextView txtCreate,
                TextView txtMemo,
                ImageButton btnDelete,
                FrameLayout playerContainer,
                ImageButton btnPlay,
                ImageButton btnPause,
                ImageButton btnShare,
                ImageButton btnEdit,
                ImageButton btnRestore) {
            this.imageView = imageView;
            this.txtAlarm = txtAlarm;
            this.txtCreate = txtCreate;
            this.txtMemo = txtMemo;
            this.btnDelete = btnDelete;
            this.playerContainer = playerContainer;
            this.btnPlay = btnPlay;
            this.btnPause = btnPause;
            this.btnShare = btnShare;
            this.btnEdit = btnEdit;
            this.btnRestore = btnRestore;
        }
    }
}
