// Stand-in for the media picker library's PreviewImageActivity (the library is not served).
package com.quexin.pickmedialib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import media.picker.core.PickerActivity;
import media.picker.core.model.PreviewItem;

/**
 * Shows one picture, fitted inside the screen on black. Back closes it.
 */
public class PreviewImageActivity extends Activity {
    public static final String EXTRA_PATH = "preview.path";
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Opens the preview on item's path. Static as well, so Kotlin's PreviewImageActivity.Companion
         * (which names this class there) can call it too.
         */
        public static void start(Context context, PreviewItem item) {
            Intent intent = new Intent(context, PreviewImageActivity.class).putExtra(EXTRA_PATH, item.getPath());
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // Decoded no larger than needed to fill the screen's longer side.
        int size = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        if (path != null) image.setImageBitmap(PickerActivity.decodeSampled(path, size));
        setContentView(image);
    }
}
