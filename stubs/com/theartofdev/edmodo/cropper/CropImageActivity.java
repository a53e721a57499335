// Stand-in for Android Image Cropper's CropImageActivity (com.theartofdev.edmodo.cropper), written from its callers; not the real library.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the picture cut to the cropper's opening window (a tenth off each side) with an OK button.
 * OK writes it as a PNG to a new file in the cache dir and returns its file:// Uri; Back cancels.
 */
public class CropImageActivity extends Activity {
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            int w = source.getWidth();
            int h = source.getHeight();
            cropped = Bitmap.createBitmap(source, w / 10, h / 10, w - 2 * (w / 10), h - 2 * (h / 10));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(cropped);
        image.setAdjustViewBounds(true);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
                try {
                    OutputStream out = new FileOutputStream(file);
                    cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                finish();
            }
        });
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(ok);
        setContentView(layout);
    }
}
