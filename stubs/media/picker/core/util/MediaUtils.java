// Stand-in for the media picker library's MediaUtils (the library is not served).
package media.picker.core.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import media.picker.core.model.MediaItem;

public class MediaUtils {
    /**
     * Name endings of the files taken as pictures.
     */
    public static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp", ".heic"};

    /**
     * Lists the pictures directly inside folder, newest first, and hands them to callback before
     * returning. A missing folder gives an empty list.
     */
    public static void loadFolderImages(Context context, String folder, Function1<List<MediaItem>, Unit> callback) {
        List<MediaItem> items = new ArrayList<>();
        for (File file : listFiles(new File(folder), false, IMAGE_EXTENSIONS)) {
            items.add(new MediaItem(file.getPath()));
        }
        callback.invoke(items);
    }

    /**
     * Asks the media scanner to pick up a written or deleted file, so the gallery matches the disk.
     */
    public static void refreshGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * The files in dir (and in its sub-folders when deep) whose names end in one of extensions,
     * newest first.
     */
    public static List<File> listFiles(File dir, boolean deep, String... extensions) {
        List<File> found = new ArrayList<>();
        collect(dir, deep, extensions, found);
        Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return found;
    }

    private static void collect(File dir, boolean deep, String[] extensions, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                // Hidden folders (thumbnail caches and the like) are skipped.
                if (deep && !file.getName().startsWith(".")) collect(file, true, extensions, found);
                continue;
            }
            String name = file.getName().toLowerCase(Locale.ROOT);
            for (String extension : extensions) {
                if (name.endsWith(extension)) {
                    found.add(file);
                    break;
                }
            }
        }
    }
}
