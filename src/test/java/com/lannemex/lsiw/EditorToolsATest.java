/*
 * Robolectric tests of ColorMoEditActivity opened the way the app opens it, through the Launcher's
 * startWithNullablePaths, on a generated JPEG. They drive the tools with clicks, seek-bar drags
 * and one- or two-finger touches, then judge the result from the bitmap the image view shows or
 * from its exportBitmap(), which includes the placed text, stickers and effects. The qualifiers
 * fix a 400x800 dp screen at mdpi, so one dp is one pixel, and NATIVE graphics mode makes the
 * drawn pixels real. Undo is checked by comparing bitmaps with sameAs, and changed() turns
 * differences into a bounding box used for size, place and turn checks.
 */
package com.lannemex.lsiw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannemex.lsiw.activty.ColorMoEditActivity;
import com.lannemex.lsiw.view.EditableImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The editor started by its Launcher: each mode's title and panel, then the filter, adjust, text,
 * sticker and effect tools, read from the picture the editor shows or exports.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class EditorToolsATest {
    /**
     * Supplies the cache directory where the test pictures are written.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A 320x240 JPEG of gradients and a checker pattern. */
    private File picture(String name) throws Exception {
        // Red runs from 40 to 199 across the width and green from 60 to 179 down the height, while
        // blue alternates between 90 and 170 in 16-pixel squares; for example, (0, 0) is (40, 60,
        // 90) and (16, 0) is (48, 60, 170).
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                bitmap.setPixel(x, y, Color.rgb(40 + x / 2, 60 + y / 2, (x / 16 + y / 16) % 2 == 0 ? 90 : 170));
            }
        }
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy even at quality 100, so the tests compare against the decoded picture
            // the editor shows, not against these exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private ColorMoEditActivity open(String mode, File picture) {
        // The app opens the editor from an activity (the 修图 tab's).
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ColorMoEditActivity.Companion.startWithNullablePaths(caller, mode, new ArrayList<>(Collections.singletonList(picture.getPath())));
        // The intent the Launcher built is taken from the caller's queue and used to build the
        // editor, so the editor reads exactly the extras the Launcher wrote.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ColorMoEditActivity activity = Robolectric.buildActivity(ColorMoEditActivity.class, intent).setup().get();
        // Runs anything the editor posted to the main looper before the test reads the picture.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static EditableImageView image(Activity activity) {
        return activity.findViewById(R.id.edit_image);
    }

    private static Bitmap shown(Activity activity) {
        // This relies on the image view holding a BitmapDrawable.
        return ((BitmapDrawable) image(activity).getDrawable()).getBitmap();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Drags the thumb of bar through the given fractions of its track and lets go. */
    private static void drag(SeekBar bar, float... fractions) {
        // Track length is the width without the side padding, and the thumb starts at padding +
        // track * progress / max; for example, a width of 220 with 10 px padding on each side
        // gives a track of 200, so progress 50 of 100 starts at x = 110 and a fraction of 0.4
        // moves to x = 90.
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + track * bar.getProgress() / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (float fraction : fractions) {
            x = bar.getPaddingLeft() + track * fraction;
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, 5, 0));
        }
        // The UP comes at the last x reached, so the release happens where the drag ended; with no
        // fractions, it happens where the thumb started.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** Sends a touch with one or two fingers; xy holds x, y of each finger. */
    private static void touch(View view, int action, float... xy) {
        // Each finger takes two floats, so four floats give pointers 0 and 1; integer division
        // drops a trailing odd value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The action is passed as given, so a caller must OR the pointer index into POINTER_DOWN
        // and POINTER_UP; meta state, buttons, device, edge flags, source and flags are all 0, and
        // both precisions are 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The box of the pixels where a differs from b. */
    private static Rect changed(Bitmap a, Bitmap b) {
        // The box starts inverted, so when no pixel differs it stays inverted, with negative width
        // and height; only a's size is walked, so b must be at least as large.
        Rect box = new Rect(a.getWidth(), a.getHeight(), -1, -1);
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    box.union(x, y);
                }
            }
        }
        return box;
    }

    /** The texts of the overlays the view holds, bottom first. */
    private static List<String> overlayTexts(EditableImageView view) throws Exception {
        // Reads the view's private overlays list by reflection and calls each overlay's own
        // getText, so it depends on that field and that method returning a String.
        Field field = EditableImageView.class.getDeclaredField("overlays");
        field.setAccessible(true);
        List<String> texts = new ArrayList<>();
        for (Object overlay : (List<?>) field.get(view)) {
            Method getText = overlay.getClass().getDeclaredMethod("getText");
            getText.setAccessible(true);
            texts.add((String) getText.invoke(overlay));
        }
        return texts;
    }

    @Test
    public void opensEachModeWithItsTitleAndPanel() throws Exception {
        File picture = picture("modes.jpg");
        // modes, titles and panels are parallel; panels[0] is 0 because plain edit mode has no
        // panel of its own, so in that mode every listed panel must be hidden.
        String[] modes = {"edit", "collage", "cutout", "filter", "adjust", "text", "sticker", "effect", "doodle", "mosaic", "border"};
        String[] titles = {"修图", "拼图", "抠图", "滤镜", "调色", "文字", "贴纸", "特效", "涂鸦", "马赛克", "边框"};
        int[] panels = {0, R.id.collage_panel, R.id.cutout_panel, R.id.filter_panel, R.id.adjust_panel, R.id.text_panel,
                R.id.sticker_panel, R.id.effect_panel, R.id.doodle_panel, R.id.mosaicPanel, R.id.border_panel};
        for (int i = 0; i < modes.length; i++) {
            ColorMoEditActivity activity = open(modes[i], picture);
            assertEquals("ColorMo" + titles[i], ((QMUITopBarLayout) activity.findViewById(R.id.topbar)).getTopBar().getTitle().toString());
            for (int panel : panels) {
                if (panel != 0) {
                    // Across all listed panels, only the one for the open mode may be visible.
                    assertEquals(modes[i], panel == panels[i], activity.findViewById(panel).getVisibility() == View.VISIBLE);
                }
            }
            // The btn_filter label changes with the mode: 布局 for collage, 形状 for cutout, and 滤镜
            // for every other mode.
            assertEquals(i == 1 ? "布局" : i == 2 ? "形状" : "滤镜", text(activity, R.id.btn_filter));
            // The shown bitmap keeps the picture's 320-pixel width, so it is not scaled on load.
            assertEquals(320, shown(activity).getWidth());
        }
        // A picture that cannot be read closes the editor with a tip.
        ColorMoEditActivity broken = open("filter", new File(app.getCacheDir(), "missing.jpg"));
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
    }

    @Test
    public void filterChipPreviewsStrengthChangesAndReleaseBakesItIn() throws Exception {
        ColorMoEditActivity activity = open("filter", picture("filter.jpg"));
        Bitmap original = shown(activity);
        LinearLayout chips = activity.findViewById(R.id.filter_list);
        // Eight chips are expected, and 暖阳 is the second.
        assertEquals(8, chips.getChildCount());
        TextView warm = (TextView) chips.getChildAt(1);
        assertEquals("暖阳", warm.getText().toString());
        warm.performClick();
        assertTrue(warm.isSelected());
        // 暖阳 lays orange over the picture: red goes up where it was low.
        int red = Color.red(original.getPixel(0, 0));
        int full = Color.red(shown(activity).getPixel(0, 0));
        assertTrue(full > red + 40);

        // Dragging to 40% of the track reads back as strength 40.
        drag((SeekBar) activity.findViewById(R.id.seek_strength), 0.4f);
        assertEquals("40", text(activity, R.id.tv_strength));
        int weak = Color.red(shown(activity).getPixel(0, 0));
        // The lower strength must land strictly between the original and the full-strength red, at
        // least 10 from each.
        assertTrue(weak > red + 10 && weak < full - 10);
        assertEquals("已应用暖阳滤镜", text(activity, R.id.tv_tip));
        assertTrue(warm.isSelected());

        click(activity, R.id.btn_undo);
        // A single undo returns to the original, so picking the chip and changing its strength
        // count as one step.
        assertTrue(shown(activity).sameAs(original));
        assertEquals("已回到上一步", text(activity, R.id.tv_tip));
    }

    @Test
    public void eachAdjustTypeChangesThePictureItsOwnWayAndZeroCommitsNothing() throws Exception {
        ColorMoEditActivity activity = open("adjust", picture("adjust.jpg"));
        Bitmap original = shown(activity);
        int[] ids = {R.id.btn_adjust_brightness, R.id.btn_adjust_contrast, R.id.btn_adjust_saturation, R.id.btn_adjust_sharpness,
                R.id.btn_adjust_vignette, R.id.btn_adjust_highlight, R.id.btn_adjust_shadow, R.id.btn_adjust_temperature,
                R.id.btn_adjust_tint, R.id.btn_adjust_fade, R.id.btn_adjust_enhance, R.id.btn_adjust_dehaze};
        SeekBar bar = activity.findViewById(R.id.seek_adjust);
        List<Bitmap> results = new ArrayList<>();
        for (int id : ids) {
            String type = text(activity, id);
            click(activity, id);
            assertTrue(type, activity.findViewById(id).isSelected());
            // The tip reads 60 at 0.8 of the track, and 450 gets no change at 0.5; these two
            // points fit a scale from -100 at the left end to 100 at the right.
            drag(bar, 0.8f);
            assertEquals("已调整" + type + " 60", text(activity, R.id.tv_tip));
            Bitmap result = shown(activity);
            assertFalse(type, result.sameAs(original));
            // Each result must also differ from the result of every type before it, so no two
            // types produce the same picture.
            for (Bitmap other : results) {
                assertFalse(type, result.sameAs(other));
            }
            results.add(result);
            // Undo restores the original before the next type, so each type starts from the same
            // picture.
            click(activity, R.id.btn_undo);
            assertTrue(type, shown(activity).sameAs(original));
        }
        click(activity, R.id.btn_adjust_brightness);
        // The drag passes 0.8 and returns to 0.5 before release; releasing at that midpoint value
        // must leave the picture as it was.
        drag(bar, 0.8f, 0.5f);
        assertEquals("未调整参数", text(activity, R.id.tv_tip));
        assertTrue(shown(activity).sameAs(original));
    }

    @Test
    public void textIsAddedInItsStyleAndMovesScalesAndRotates() throws Exception {
        ColorMoEditActivity activity = open("text", picture("text.jpg"));
        EditableImageView view = image(activity);
        Bitmap original = shown(activity);
        // Each of the 15 styles writes the (blank: ColorMo) text its own way.
        LinearLayout styles = (LinearLayout) activity.findViewById(R.id.item_text_neon).getParent();
        List<Bitmap> styled = new ArrayList<>();
        for (int i = 0; i < styles.getChildCount(); i++) {
            TextView style = (TextView) styles.getChildAt(i);
            style.performClick();
            assertTrue(style.isSelected());
            assertEquals("已选择" + style.getText() + "，点击添加生成文字", text(activity, R.id.tv_tip));
            click(activity, R.id.textStyleButton);
            assertEquals("文字已添加，可拖动缩放旋转", text(activity, R.id.tv_tip));
            // exportBitmap includes the added text, whereas original is the plain picture.
            Bitmap result = view.exportBitmap();
            assertFalse(result.sameAs(original));
            for (Bitmap other : styled) {
                assertFalse(style.getText().toString(), result.sameAs(other));
            }
            styled.add(result);
            // Deleting the layer keeps each later export to a single text.
            click(activity, R.id.btn_layer_delete);
        }
        click(activity, R.id.item_text_stamp);
        EditText input = activity.findViewById(R.id.textInput);
        // Typing ColorMo gives the blank input's picture (印章 is the ninth style); other text another.
        input.setText("ColorMo");
        click(activity, R.id.textStyleButton);
        assertTrue(view.exportBitmap().sameAs(styled.get(8)));
        click(activity, R.id.btn_layer_delete);
        input.setText("ABC");
        click(activity, R.id.textStyleButton);
        Bitmap typed = view.exportBitmap();
        assertFalse(typed.sameAs(styled.get(8)));

        // Pinched in, then dragged, then turned a quarter: the text shrinks, moves, stands upright.
        Rect placed = changed(typed, original);
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // Puts pointer index 1 into the action's pointer-index bits, so the POINTER_DOWN and
        // POINTER_UP below refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers start 60 px apart at the view centre, which assumes the new text sits there,
        // and they end 40 px apart: a ratio of about 0.67, which the 0.8 limit below allows for.
        touch(view, MotionEvent.ACTION_DOWN, cx - 30, cy);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, cx - 30, cy, cx + 30, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx - 20, cy, cx + 20, cy);
        touch(view, MotionEvent.ACTION_POINTER_UP | second, cx - 20, cy, cx + 20, cy);
        // The finger left down drags on from where it is, not from where the pinch began.
        touch(view, MotionEvent.ACTION_MOVE, cx - 20, cy);
        touch(view, MotionEvent.ACTION_UP, cx - 20, cy);
        Rect scaled = changed(view.exportBitmap(), original);
        assertTrue(scaled.width() < placed.width() * 0.8f && scaled.height() < placed.height() * 0.8f);
        // Both fingers moved evenly about cx, so the centre may shift by no more than 2 px.
        assertEquals(placed.centerX(), scaled.centerX(), 2);

        // One finger moves by (30, 20), so the box must shift right and down while keeping its
        // width within 2 px.
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx + 30, cy + 20);
        touch(view, MotionEvent.ACTION_UP, cx + 30, cy + 20);
        Rect moved = changed(view.exportBitmap(), original);
        assertTrue(moved.left > scaled.left + 10 && moved.top > scaled.top + 5);
        assertEquals(scaled.width(), moved.width(), 2);

        // Follows the text's new centre so the next gesture starts on it.
        cx += 30;
        cy += 20;
        // Two fingers 40 px apart side by side end 40 px apart one above the other around the same
        // centre, a quarter turn at the same scale.
        touch(view, MotionEvent.ACTION_DOWN, cx - 20, cy);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, cx - 20, cy, cx + 20, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx, cy - 20, cx, cy + 20);
        touch(view, MotionEvent.ACTION_POINTER_UP | second, cx, cy - 20, cx, cy + 20);
        touch(view, MotionEvent.ACTION_UP, cx, cy - 20);
        Rect rotated = changed(view.exportBitmap(), original);
        // The text box starts wider than it is tall, so after the turn it must be taller than it
        // is wide.
        assertTrue(moved.width() > moved.height() && rotated.height() > rotated.width());
    }

    @Test
    public void eachStickerAndEffectCategoryListsItsItemsAndEachItemIsPlaced() throws Exception {
        File picture = picture("sticker.jpg");
        int[] categories = {R.id.tab_brand, R.id.tab_mood, R.id.tab_info};
        // Each row lists the items of the category at the same index in categories.
        int[][] items = {{R.id.item_sticker_mo, R.id.item_sticker_vibe, R.id.item_sticker_badge},
                {R.id.item_sticker_spark, R.id.item_sticker_frame, R.id.item_sticker_hot, R.id.item_sticker_moment, R.id.item_sticker_focus,
                        R.id.item_sticker_aura, R.id.item_sticker_flash, R.id.item_sticker_quote, R.id.item_sticker_story},
                {R.id.item_sticker_date, R.id.item_sticker_city, R.id.item_sticker_place, R.id.item_sticker_weather}};
        placeEach(open("sticker", picture), categories, items, "贴纸已添加，可拖动缩放旋转");
        // 光感 has its own body, a card wider than MO's round disc.
        ColorMoEditActivity activity = open("sticker", picture);
        // Taken before any sticker is placed, so the boxes below show each sticker's own size.
        Bitmap before = image(activity).exportBitmap();
        click(activity, R.id.item_sticker_mo);
        Rect disc = changed(image(activity).exportBitmap(), before);
        click(activity, R.id.btn_layer_delete);
        click(activity, R.id.tab_mood);
        click(activity, R.id.item_sticker_spark);
        assertTrue(changed(image(activity).exportBitmap(), before).width() > disc.width() * 1.2f);
        categories = new int[]{R.id.btn_effect_category_light, R.id.btn_effect_category_texture, R.id.btn_effect_category_motion};
        items = new int[][]{{R.id.btn_effect_glow, R.id.btn_effect_star, R.id.btn_effect_ring, R.id.btn_effect_leak, R.id.btn_effect_bokeh,
                R.id.btn_effect_prism, R.id.btn_effect_lens, R.id.btn_effect_flash, R.id.btn_effect_rainbow},
                {R.id.btn_effect_grain, R.id.btn_effect_dust, R.id.btn_effect_vhs, R.id.btn_effect_pixel},
                {R.id.btn_effect_scan, R.id.btn_effect_speed, R.id.btn_effect_zoom}};
        placeEach(open("effect", picture), categories, items, "特效已添加，可拖动缩放旋转");
    }

    /** Each category shows only its items, its first one selected; each item adds to the picture. */
    private void placeEach(ColorMoEditActivity activity, int[] categories, int[][] items, String hint) {
        for (int c = 0; c < categories.length; c++) {
            click(activity, categories[c]);
            assertTrue(activity.findViewById(categories[c]).isSelected());
            for (int[] group : items) {
                for (int item : group) {
                    // group == items[c] compares array identity, so an item must be visible only
                    // when it belongs to the clicked category.
                    assertEquals(text(activity, item), group == items[c], activity.findViewById(item).getVisibility() == View.VISIBLE);
                }
            }
            // Switching category selects that category's first item.
            assertTrue(activity.findViewById(items[c][0]).isSelected());
            for (int item : items[c]) {
                Bitmap before = image(activity).exportBitmap();
                click(activity, item);
                assertTrue(text(activity, item), activity.findViewById(item).isSelected());
                assertEquals(hint, text(activity, R.id.tv_tip));
                assertFalse(text(activity, item), image(activity).exportBitmap().sameAs(before));
            }
        }
    }

    /** A geocoder that knows the one place the test picture was taken at. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // It ignores maxResults and returns this one fixed address or nothing at all.
            Address address = new Address(Locale.CHINA);
            address.setLocality("上海市");
            address.setSubLocality("黄浦区");
            address.setFeatureName("外滩");
            // Only points within 0.001 degrees of (31.2304, 121.4737) resolve; anywhere else gives
            // an empty list.
            boolean known = Math.abs(latitude - 31.2304) < 1e-3 && Math.abs(longitude - 121.4737) < 1e-3;
            return known ? Collections.singletonList(address) : Collections.emptyList();
        }
    }

    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void dateCityAndCoordinateStickersReadThePicturesExif() throws Exception {
        File tagged = picture("tagged.jpg");
        ExifInterface exif = new ExifInterface(tagged.getPath());
        // The date 2020:01:02 is expected to appear as 2020.01.02.
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2020:01:02 03:04:05");
        // As degrees, minutes and seconds this is 31 + 13/60 + 49.44/3600 = 31.2304 N, and the
        // longitude below is 121 + 28/60 + 25.32/3600 = 121.4737 E, both inside the shadow
        // geocoder's known point.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,13/1,4944/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,28/1,2532/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        // The texts come back in click order, date then city then place, because overlays are
        // listed bottom first.
        assertEquals(Arrays.asList("2020.01.02", "上海市 / 黄浦区 / 外滩", "N 31.2304  E 121.4737"), stamps(tagged));

        // Without EXIF: the file's date, and no place or coordinates.
        File plain = picture("plain.jpg");
        // GregorianCalendar months start at 0, so month 2 is March, and the expected stamp is
        // 2019.03.04 in the local time zone.
        plain.setLastModified(new GregorianCalendar(2019, 2, 4, 12, 0).getTimeInMillis());
        assertEquals(Arrays.asList("2019.03.04", "未知地点", "无坐标"), stamps(plain));
    }

    /** The texts of the date, city and coordinate stickers placed on picture. */
    private List<String> stamps(File picture) throws Exception {
        ColorMoEditActivity activity = open("sticker", picture);
        click(activity, R.id.tab_info);
        click(activity, R.id.item_sticker_date);
        click(activity, R.id.item_sticker_city);
        click(activity, R.id.item_sticker_place);
        // The stickers must show in the export but not in the shown base bitmap.
        assertFalse(image(activity).exportBitmap().sameAs(shown(activity)));
        return overlayTexts(image(activity));
    }
}
