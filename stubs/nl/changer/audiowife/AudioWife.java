// Stand-in for the AudioWife library (nl.changer.audiowife), written from its callers; not the real library.
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

/** One shared MediaPlayer with a seek bar and a time label built in code. */
public class AudioWife {
    private static AudioWife instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private SeekBar seekBar;
    private TextView timeLabel;

    // Moves the seek bar and label along while playing.
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            showPosition(player.getCurrentPosition());
            if (player.isPlaying()) {
                handler.postDelayed(this, 200);
            }
        }
    };

    public static AudioWife getInstance() {
        if (instance == null) {
            instance = new AudioWife();
        }
        return instance;
    }

    public AudioWife init(Context context, Uri uri) {
        player = new MediaPlayer();
        try {
            player.setDataSource(context, uri);
            player.prepare();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showPosition(mp.getDuration());
            }
        });
        return this;
    }

    /** Replaces the container's views with a seek bar and a time label for the current sound. */
    public AudioWife useDefaultUi(ViewGroup container, LayoutInflater inflater) {
        // The inflater is ignored here, whereas the library inflates its own player layout with
        // it.
        Context context = container.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        seekBar = new SeekBar(context);
        seekBar.setMax(player.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    showPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        timeLabel = new TextView(context);
        row.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(timeLabel);
        container.removeAllViews();
        container.addView(row);
        showPosition(0);
        return this;
    }

    public void play() {
        player.start();
        handler.removeCallbacks(updater);
        handler.post(updater);
    }

    public void pause() {
        player.pause();
    }

    public void release() {
        handler.removeCallbacks(updater);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void showPosition(int position) {
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(position);
        timeLabel.setText(time(position) + " / " + time(player.getDuration()));
    }

    private static String time(int ms) {
        int s = ms / 1000;
        return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
    }
}
