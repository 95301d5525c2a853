/*
 * Shows one image fetched from a URL passed in the starting intent. onCreate makes a bare
 * ImageView the whole content, a background thread fetches the bitmap, and the result is handed
 * back to the UI thread to be set on that view.
 */
package com.renbevo.android.marineweather.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.renbevo.android.marineweather.utils.ResourceLoaderUtil;

/**
 * Shows the image at the URL given under URL_EXTRA.
 */
public class ImageUrlActivity extends Activity {
    public static final String URL_EXTRA = "url";

    private ImageView imageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        setContentView(imageView);

        final String url = getIntent().getStringExtra(URL_EXTRA);
        // The fetch runs on its own thread so onCreate returns at once; the view is only touched
        // inside runOnUiThread, because Android views may only be changed on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    final Bitmap bitmap = ResourceLoaderUtil.getBitmapFromUrl(url);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // On any failure the view stays empty and the error is only printed.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
