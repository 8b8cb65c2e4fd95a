// Stand-in for the media picker library's picker screen (the library is not served).
package media.picker.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import media.picker.core.util.MediaUtils;

/**
 * Lists the pictures (or videos, or audio) on the device, newest first, and lets the user tick up
 * to the maximum count. 完成 returns the ticked paths with RESULT_OK once at least the minimum is
 * ticked; back or 取消 returns RESULT_CANCELED. Both answers carry the request code.
 */
public class PickerActivity extends Activity {
    public static final int TYPE_IMAGE_AND_VIDEO = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;
    public static final String EXTRA_TYPE = "picker.type";
    public static final String EXTRA_MAX_COUNT = "picker.maxCount";
    public static final String EXTRA_MIN_COUNT = "picker.minCount";
    public static final String EXTRA_REQUEST_CODE = "picker.requestCode";
    public static final String EXTRA_PATHS = "picker.paths";
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".wav", ".ogg", ".flac", ".amr"};

    private final ArrayList<String> items = new ArrayList<>();
    private final ArrayList<String> chosen = new ArrayList<>();
    private final LruCache<String, Bitmap> thumbnails = new LruCache<>(60);
    private int type;
    private int maxCount;
    private int minCount;
    private int requestCode;
    private boolean list;
    private TextView title;
    private BaseAdapter adapter;

    /**
     * The intent that opens this screen. minCount is the least number of items 完成 accepts.
     */
    public static Intent createIntent(Context context, int type, int maxCount, int minCount, int requestCode) {
        return new Intent(context, PickerActivity.class)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_MAX_COUNT, maxCount)
                .putExtra(EXTRA_MIN_COUNT, minCount)
                .putExtra(EXTRA_REQUEST_CODE, requestCode);
    }

    /**
     * The chosen paths of an answer from this screen; empty when it was cancelled.
     */
    public static ArrayList<String> pathsOf(int resultCode, Intent intent) {
        ArrayList<String> paths = resultCode == RESULT_OK && intent != null ? intent.getStringArrayListExtra(EXTRA_PATHS) : null;
        return paths != null ? paths : new ArrayList<>();
    }

    /**
     * The request code an answer carries, or fallback when it carries none.
     */
    public static int requestCodeOf(Intent intent, int fallback) {
        return intent != null ? intent.getIntExtra(EXTRA_REQUEST_CODE, fallback) : fallback;
    }

    /**
     * Decodes the picture at path shrunk by a power of two while both sides stay at least size
     * pixels; null when it cannot be decoded.
     */
    public static Bitmap decodeSampled(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        type = intent.getIntExtra(EXTRA_TYPE, TYPE_IMAGE);
        maxCount = Math.max(1, intent.getIntExtra(EXTRA_MAX_COUNT, 1));
        minCount = Math.max(1, Math.min(maxCount, intent.getIntExtra(EXTRA_MIN_COUNT, 1)));
        requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
        // Audio has no thumbnails: it is listed by name, one a row.
        list = type == TYPE_AUDIO;
        // Back, 取消 and any other way out answer "cancelled" with the request code.
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_REQUEST_CODE, requestCode));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> finish());
        title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> finishPicked());
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(done);

        GridView grid = new GridView(this);
        grid.setNumColumns(list ? 1 : 3);
        adapter = new ItemAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(items.get(position)));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        load();
        // Whatever is readable is listed at once; the list is read again once access is granted.
        List<String> missing = new ArrayList<>();
        for (String permission : readPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (!missing.isEmpty()) ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        load();
    }

    private String[] readPermissions() {
        return new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
    }

    private void load() {
        items.clear();
        if (type == TYPE_IMAGE || type == TYPE_IMAGE_AND_VIDEO) {
            items.addAll(query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaUtils.IMAGE_EXTENSIONS, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM));
        }
        if (type == TYPE_VIDEO || type == TYPE_IMAGE_AND_VIDEO) {
            items.addAll(query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_EXTENSIONS, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DCIM));
        }
        if (type == TYPE_AUDIO) {
            items.addAll(query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_EXTENSIONS, Environment.DIRECTORY_MUSIC));
        }
        chosen.retainAll(items);
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    /**
     * The media store's files under uri, newest first; when it has none (or cannot be read), the
     * matching files in the public folders.
     */
    private List<String> query(Uri uri, String[] extensions, String... folders) {
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0) != null) paths.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            paths.clear();
        }
        if (paths.isEmpty()) {
            for (String folder : folders) {
                for (File file : MediaUtils.listFiles(Environment.getExternalStoragePublicDirectory(folder), true, extensions)) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }

    private void toggle(String path) {
        // A second tap unticks; with a maximum of one, a new tap replaces the ticked item.
        if (!chosen.remove(path)) {
            if (chosen.size() < maxCount) {
                chosen.add(path);
            } else if (maxCount == 1) {
                chosen.set(0, path);
            } else {
                Toast.makeText(this, "最多选择" + maxCount + "项", Toast.LENGTH_SHORT).show();
            }
        }
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    private void updateTitle() {
        title.setText(items.isEmpty() ? "没有可选的文件" : "已选 " + chosen.size() + "/" + maxCount);
    }

    private void finishPicked() {
        if (chosen.size() < minCount) {
            Toast.makeText(this, "请至少选择" + minCount + "项", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_PATHS, new ArrayList<>(chosen))
                .putExtra(EXTRA_REQUEST_CODE, requestCode));
        finish();
    }

    private Bitmap thumbnail(String path, int size) {
        Bitmap bitmap = thumbnails.get(path);
        if (bitmap == null) {
            boolean video = false;
            for (String extension : VIDEO_EXTENSIONS) video |= path.toLowerCase(Locale.ROOT).endsWith(extension);
            bitmap = video ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND) : decodeSampled(path, size);
            if (bitmap != null) thumbnails.put(path, bitmap);
        }
        return bitmap;
    }

    /**
     * A square cell with the thumbnail and the file name for the grid, a row with the name for the
     * list; a ticked item is framed and numbered in the order it was ticked.
     */
    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            if (cell == null) {
                cell = new FrameLayout(PickerActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, list ? size / 2 : size));
                cell.setPadding(6, 6, 6, 6);
                ImageView image = new ImageView(PickerActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(list ? size / 2 : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView label = new TextView(PickerActivity.this);
                label.setTextColor(Color.WHITE);
                label.setShadowLayer(2f, 0f, 0f, Color.BLACK);
                cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        list ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM));
                if (list) label.setPadding(size / 2 + 12, 0, 0, 0);
            }
            String path = items.get(position);
            int order = chosen.indexOf(path);
            cell.setBackgroundColor(order >= 0 ? Color.parseColor("#FF2EA6") : Color.DKGRAY);
            ((ImageView) cell.getChildAt(0)).setImageBitmap(type == TYPE_AUDIO ? null : thumbnail(path, size));
            ((TextView) cell.getChildAt(1)).setText((order >= 0 ? "[" + (order + 1) + "] " : "") + new File(path).getName());
            return cell;
        }
    }
}
