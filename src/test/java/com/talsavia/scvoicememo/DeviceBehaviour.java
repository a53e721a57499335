package com.talsavia.scvoicememo;

import android.compat.Compatibility;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RemoteViewsService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;
import org.robolectric.shadows.ShadowRemoteViewsAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * Gives the host (Robolectric) a device's behaviour where it lacks one. Registered for every run,
 * the tests and the start alike, by the shadows= line of robolectric.properties.
 */
public class DeviceBehaviour {
    /** A device's getBitmap reads the file; the host's is blank. */
    @Implements(MediaStore.Images.Media.class)
    public static class Media {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver r, Uri u) throws IOException {
            return BitmapFactory.decodeStream(r.openInputStream(u));
        }
    }

    /** Binds as a launcher does: a new factory gets onDataSetChanged before it is asked for rows. */
    @Implements(className = "android.widget.RemoteViewsAdapter", isInAndroidSdk = false)
    public static class WidgetAdapter extends ShadowRemoteViewsAdapter {
        private boolean loaded;

        @Implementation
        @Override
        protected boolean isDataReady() {
            boolean ready = super.isDataReady();
            if (!loaded) ((RemoteViewsService.RemoteViewsFactory) ReflectionHelpers.getField(
                    ReflectionHelpers.getField(this, "adapter"), "val$remoteViewsFactory")).onDataSetChanged();
            loaded = true;
            return ready;
        }
    }

    /** A device calls preference listeners with a null key on clear() only for targetSdk 30 and later. */
    @Implements(value = Compatibility.class, isInAndroidSdk = false)
    public static class Changes extends ShadowCompatibility {
        @Implementation
        protected static boolean isChangeEnabled(long changeId) {
            if (changeId == 119147584L)
                return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 30;
            return ShadowCompatibility.isChangeEnabled(changeId);
        }
    }
}
