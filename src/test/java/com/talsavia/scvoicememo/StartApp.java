/*
 * Resolves the app's launcher activity from a MAIN/LAUNCHER intent for its own package instead of
 * naming a class, and runs it through setup under Robolectric's native graphics so views really
 * render. It then saves the decor view as a PNG and prints either the add hint's text or the memo
 * count.
 */
package com.talsavia.scvoicememo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host does: the storage permission is granted as a user answers the
 * first-run question, the launcher's activity starts, and its window is drawn to target/start.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Granted before the activity is built, so permission checks made while it is created
        // already pass.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match; an empty list, from a manifest without a launcher
        // activity, makes it throw.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        View window = activity.getWindow().getDecorView();
        // setup() has created, resumed and shown the activity, so the decor view has a size; a
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TextView hint = activity.findViewById(R.id.txt_add_hint);
        ListView list = activity.findViewById(R.id.list_main);
        System.out.println("Started " + info.activityInfo.name + " (" + activity.getTitle() + ")");
        // Only a visible hint is printed as text; otherwise the list's adapter is read, so it must
        // already be set.
        System.out.println(hint.getVisibility() == View.VISIBLE ? "Screen shows: " + hint.getText()
                : "Screen lists " + list.getAdapter().getCount() + " memos");
        System.out.println("Picture of the screen: target/start.png");
    }
}
