/*
 * Drives ColorMoEditActivity through its real UI under Robolectric, with native graphics, on a
 * 360x640dp xhdpi screen. picture() writes a test PNG to the cache dir. open() starts the editor
 * with those paths and stores it in the editor and image fields, which every other helper reads,
 * so open() must run first in each test. Taps and synthetic drags are given in picture coordinates
 * and mapped to view points through the image matrix. Results are read three ways: from
 * exportBitmap(), from a drawn snapshot of the view, or from the file that saving writes, decoded
 * from the path the editor shows.
 */
package com.lannemex.lsiw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannemex.lsiw.activty.ColorMoEditActivity;
import com.lannemex.lsiw.view.EditableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import media.picker.core.PickerActivity;

/**
 * The editor's drawing, frame, collage, cutout, layer, history and save tools, run on
 * ColorMoEditActivity started by its Launcher; results are read from the picture shown or saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorToolsBTest {
    /**
     * Opaque background colour; tests compare exported pixels against it to tell untouched areas
     * from edited ones.
     */
    private static final int GRAY = 0xFF808890;
    /**
     * Set by open(); each helper below reads it.
     */
    private ColorMoEditActivity editor;
    private EditableImageView image;

    /** A PNG of one colour (0: random pixels) with a centred square of inner (0: none). */
    private static String picture(String name, int w, int h, int color, int inner) throws Exception {
        // ARGB_8888 keeps setPixel colours exact, and the PNG written below is lossless, so the
        // editor loads exactly these values.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the random-pixel pictures identical on every run.
        Random random = new Random(7);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The inner square is centred with half-sides w/5 and h/5, exclusive: for w = 300,
                // |x - 150| < 60 gives x from 91 to 209.
                boolean in = inner != 0 && Math.abs(x - w / 2) < w / 5 && Math.abs(y - h / 2) < h / 5;
                // OR-ing in 0xFF000000 makes random pixels fully opaque, so alpha checks only see
                // what the editor changes.
                bitmap.setPixel(x, y, in ? inner : color != 0 ? color : random.nextInt() | 0xFF000000);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private void open(String mode, String... paths) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start is called on a plain host activity; the intent it issues is then taken from the
        // host's shadow, so the editor is built with exactly the extras start put in.
        ColorMoEditActivity.Companion.start(host, mode, new ArrayList<>(Arrays.asList(paths)));
        editor = Robolectric.buildActivity(ColorMoEditActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Runs work posted to the main thread during setup before the image view is looked up and
        // used.
        ShadowLooper.idleMainLooper();
        image = editor.findViewById(R.id.edit_image);
    }

    private void tap(int id) {
        editor.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private View view(int id) {
        return editor.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // downTime 0 and the current uptime are enough for the view; the event is recycled after a
        // synchronous dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The view point of a picture point. */
    private float[] onScreen(float x, float y) {
        float[] point = {x, y};
        // The image matrix maps drawable pixels to view pixels, so this only holds where the
        // exported picture and the shown drawable share coordinates.
        image.getImageMatrix().mapPoints(point);
        return point;
    }

    /** View pixels per picture pixel. */
    private float scale() {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // Reads only the x scale, which assumes a uniform scale with no rotation or skew in the
        // image matrix.
        return values[Matrix.MSCALE_X];
    }

    /** A finger drag on the editor between two view points. */
    private void drag(float[] from, float[] to) {
        touch(image, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // Twenty evenly spaced moves make the path dense: from x 0 to 100 they land at 5, 10, ...,
        // 100.
        for (int i = 1; i <= 20; i++) {
            touch(image, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 20, from[1] + (to[1] - from[1]) * i / 20);
        }
        // A last move exactly at the end point before UP, so the stroke reaches it whatever
        // rounding the steps had.
        touch(image, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(image, MotionEvent.ACTION_UP, to[0], to[1]);
    }

    /** A horizontal stroke across the picture at picture row y. */
    private void stroke(int y) {
        // Picture columns 40 to 360; band() assumes these same ends.
        drag(onScreen(40, y), onScreen(360, y));
    }

    private Bitmap result() {
        return image.exportBitmap();
    }

    /** The export pixel under a view point. */
    private int pixelAt(float x, float y) {
        Matrix inverse = new Matrix();
        // The inverse matrix turns a view point back into a picture point; the cast below
        // truncates toward zero.
        image.getImageMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // result() exports a fresh bitmap on each call, so it always reflects the current edit
        // state.
        return result().getPixel((int) point[0], (int) point[1]);
    }

    /** The pixel the editor shows at a view point. */
    private int shownAt(float[] point) {
        // Renders the view itself offscreen, so this is what the screen shows, independent of
        // exportBitmap.
        Bitmap shot = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shot));
        return shot.getPixel((int) point[0], (int) point[1]);
    }

    /** Asserts that the pixels of after that differ from before all lie in one of the boxes. */
    private static void changedOnlyIn(Bitmap before, Bitmap after, Rect... boxes) {
        // Walks the before bitmap's size, so after must be at least that large.
        for (int y = 0; y < before.getHeight(); y++) {
            for (int x = 0; x < before.getWidth(); x++) {
                boolean inside = false;
                for (Rect box : boxes) {
                    // A pixel is exempt if any box contains it.
                    inside |= box.contains(x, y);
                }
                if (!inside) {
                    assertEquals("pixel " + x + "," + y, before.getPixel(x, y), after.getPixel(x, y));
                }
            }
        }
    }

    /** The picture rows a stroke of the given view width at row y can touch. */
    private Rect band(int y, float width) {
        // Stroke width in view pixels divided by the view scale gives picture pixels; half of it,
        // rounded up, plus 2 of slack. With width 40 and scale 2: 40 / 2 / 2 = 10, +2 = 12, giving
        // rows y-12 to y+12, the bottom bound being exclusive.
        int half = (int) Math.ceil(width / scale() / 2) + 2;
        return new Rect(40 - half, y - half, 360 + half, y + half + 1);
    }

    /** Taps 保存 and reads back the file it wrote. */
    private Bitmap saved() {
        tap(R.id.topbar_setting_btn);
        // The path is read from the text view the save shows, so this decodes whatever file was
        // actually written.
        return BitmapFactory.decodeFile(text(R.id.savedPathText));
    }

    /** Whether two colours are alike within JPEG's loss. */
    private static boolean near(int a, int b) {
        // Sums the RGB channel differences and ignores alpha: (128,136,144) against (130,140,150)
        // gives 2 + 4 + 6 = 12, which counts as near.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 30;
    }

    /** Taps the filter chip with the given name. */
    private void chip(String name) {
        ViewGroup chips = editor.findViewById(R.id.filter_list);
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Matches chips by label; every child with that label is clicked, and the looper is
            // idled once after.
            if (((TextView) chips.getChildAt(i)).getText().toString().equals(name)) chips.getChildAt(i).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private void userSeek(int id, int progress) {
        SeekBar seek = editor.findViewById(id);
        seek.setProgress(progress);
        // setProgress alone does not report the change as coming from the user, so the listener is
        // called again with fromUser true, as on a real drag.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, progress, true);
    }

    @Test
    public void doodleColoursPickerWidthAndEraserPaintUnderTheStrokeOnly() throws Exception {
        open("doodle", picture("doodle.png", 400, 400, GRAY, 0));
        // A copy, so the baseline cannot change with later strokes whatever exportBitmap returns.
        Bitmap original = result().copy(Bitmap.Config.ARGB_8888, false);
        tap(R.id.btn_doodle_red);
        assertTrue(view(R.id.btn_doodle_red).isSelected());
        stroke(80);
        // The red preset colour lands on the stroke's row.
        assertEquals(0xFFFF4D6D, result().getPixel(200, 80));

        tap(R.id.btn_doodle_picker);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridLayout swatches = (GridLayout) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // The fourteenth swatch; clicking one closes the dialog, and its colour is used by the
        // next stroke.
        swatches.getChildAt(13).performClick();
        assertFalse(dialog.isShowing());
        stroke(200);
        assertEquals(0xFF377BFF, result().getPixel(200, 200));

        userSeek(R.id.seek_doodle_width, 40);
        assertEquals("40", text(R.id.tv_doodle_width));
        stroke(320);
        // 13 view pixels in picture pixels: inside the half-width 20 of the width-40 stroke,
        // outside the half-width 6 of the width-12 stroke at row 200.
        int off = (int) (13 / scale());
        assertNotEquals(GRAY, result().getPixel(200, 320 + off));
        assertEquals(GRAY, result().getPixel(200, 200 + off));

        tap(R.id.btn_eraser);
        assertEquals("橡皮开", text(R.id.btn_eraser));
        // With the eraser on, the stroke over the red line at row 80 brings back the original
        // gray.
        stroke(80);
        assertEquals(GRAY, result().getPixel(200, 80));
        // The red row is fully erased, so only the bands of the two strokes still drawn may
        // differ.
        changedOnlyIn(original, result(), band(200, 12), band(320, 40));
    }

    @Test
    public void mosaicSizesEraserAndPaintPixelateUnderTheStrokeOnly() throws Exception {
        // Random pixels, so pixelating almost any area changes its pixels.
        open("mosaic", picture("mosaic.png", 400, 400, 0, 0));
        Bitmap original = result().copy(Bitmap.Config.ARGB_8888, false);
        tap(R.id.btn_size_small);
        assertTrue(view(R.id.btn_size_small).isSelected());
        tap(R.id.mosaicButton);
        stroke(100);
        tap(R.id.btn_size_large);
        stroke(200);
        Bitmap painted = result();
        int changed = 0;
        // Counts changed pixels on row 100 over x 60 to 339; more than 250 of these 280 must
        // differ.
        for (int x = 60; x < 340; x++) {
            changed += painted.getPixel(x, 100) != original.getPixel(x, 100) ? 1 : 0;
        }
        assertTrue("pixelated " + changed, changed > 250);
        // 22 view pixels is inside the large stroke's band (width 68, half 34) but outside the
        // small one's (width 22, half 11).
        int off = (int) (22 / scale());
        assertNotEquals(original.getPixel(200, 200 + off), painted.getPixel(200, 200 + off));
        assertEquals(original.getPixel(200, 100 + off), painted.getPixel(200, 100 + off));
        changedOnlyIn(original, painted, band(100, 22), band(200, 68));

        tap(R.id.mosaicEraserButton);
        assertEquals("橡皮开", text(R.id.mosaicEraserButton));
        // The mosaic eraser restores original pixels over the large stroke's band.
        stroke(200);
        assertEquals(original.getPixel(200, 200), result().getPixel(200, 200));
        assertEquals(original.getPixel(200, 200 + off), result().getPixel(200, 200 + off));

        // A mosaic stroke over a doodle covers it, as the screen shows it.
        tap(R.id.btn_doodle);
        // A doodle line in the default orange running down column 300, from row 300 to 380.
        drag(onScreen(300, 300), onScreen(300, 380));
        tap(R.id.btn_mosaic);
        // The mosaic eraser was left on above; this tap turns it off, so the next stroke
        // pixelates.
        tap(R.id.mosaicEraserButton);
        tap(R.id.mosaicButton);
        stroke(340);
        // Checked both on screen and in the export, so the mosaic covers the doodle in both.
        assertNotEquals(0xFFEC914F, shownAt(onScreen(300, 340)));
        assertNotEquals(0xFFEC914F, result().getPixel(300, 340));
        // Row 300 lies outside the mosaic band at row 340, so the doodle's start keeps its colour.
        assertEquals(0xFFEC914F, result().getPixel(300, 300));
    }

    @Test
    public void borderStylesFrameThePictureAndNoBorderRemovesIt() throws Exception {
        open("border", picture("border.png", 300, 200, 0xFF3366CC, 0));
        Bitmap original = result().copy(Bitmap.Config.ARGB_8888, false);
        tap(R.id.btn_border_none);
        // With no border yet, "no border" only reports that there is none.
        assertEquals("当前没有边框", ShadowToast.getTextOfLatestToast());
        int[] styles = {R.id.btn_border_white, R.id.btn_border_neon, R.id.btn_border_film, R.id.btn_border_dark,
                R.id.btn_border_polaroid, R.id.btn_border_glass, R.id.btn_border_shadow, R.id.btn_border_stamp,
                R.id.btn_border_gradient, R.id.btn_border_tape};
        ArrayList<Bitmap> frames = new ArrayList<>();
        for (int style : styles) {
            tap(style);
            Bitmap framed = result();
            // 4.5% of the short side, at least 18 px, on every side; a new style replaces the last.
            assertEquals(336, framed.getWidth());
            assertEquals(236, framed.getHeight());
            // The picture centre (150,100) moves to (168,118) and keeps its colour; corner (2,2)
            // is border, opaque and not blue.
            assertEquals(0xFF3366CC, framed.getPixel(168, 118));
            assertNotEquals(0xFF3366CC, framed.getPixel(2, 2));
            assertEquals(255, Color.alpha(framed.getPixel(2, 2)));
            assertTrue(view(style).isSelected());
            for (Bitmap other : frames) {
                // Each style must render differently from every earlier one.
                assertFalse(other.sameAs(framed));
            }
            frames.add(framed.copy(Bitmap.Config.ARGB_8888, false));
        }
        tap(R.id.btn_border_none);
        assertEquals("已移除边框", text(R.id.tv_tip));
        // Removing the border brings back the original pixel for pixel.
        assertTrue(original.sameAs(result()));
    }

    @Test
    public void collageLayoutPlacesThePicturesAndACellIsReplacedFromThePicker() throws Exception {
        int[] colors = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00};
        String[] paths = new String[4];
        for (int i = 0; i < 4; i++) {
            // Widths 200, 240, 280 and 320 at height 200, each a single colour.
            paths[i] = picture("cell" + i + ".png", 200 + 40 * i, 200, colors[i], 0);
        }
        open("collage", paths);
        // 自动: two columns of 882 px cells with 12 px gaps on the 1800 px square.
        int[][] auto = {{453, 453}, {1347, 453}, {453, 1347}, {1347, 1347}};
        for (int i = 0; i < 4; i++) {
            assertEquals(colors[i], result().getPixel(auto[i][0], auto[i][1]));
        }
        tap(R.id.btn_collage_horizontal);
        assertTrue(view(R.id.btn_collage_horizontal).isSelected());
        for (int i = 0; i < 4; i++) {
            // Four columns: 1800 - 5 * 12 = 1740, 435 px each; centres at 12 + 217 = 229, stepping
            // 435 + 12 = 447.
            assertEquals(colors[i], result().getPixel(229 + 447 * i, 900));
        }

        // The centre of the second cell; a tap there selects it, which shows the replace button.
        float[] cell = onScreen(676, 900);
        touch(image, MotionEvent.ACTION_DOWN, cell[0], cell[1]);
        touch(image, MotionEvent.ACTION_UP, cell[0], cell[1]);
        assertEquals(View.VISIBLE, view(R.id.btn_layer_replace).getVisibility());
        tap(R.id.btn_layer_replace);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(picture("new.png", 120, 160, 0xFFFF00FF, 0)));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PickerActivity.EXTRA_PATHS, picked).putExtra(PickerActivity.EXTRA_REQUEST_CODE, 61));
        ShadowLooper.idleMainLooper();
        assertEquals("已替换当前拼图格", text(R.id.tv_tip));
        // Only the tapped cell changes; its neighbours on either side keep their pictures.
        assertEquals(0xFFFF00FF, result().getPixel(676, 900));
        assertEquals(colors[0], result().getPixel(229, 900));
        assertEquals(colors[2], result().getPixel(1123, 900));
    }

    @Test
    public void cutoutShapesLeaveTheOutsideTransparentAndSaveAsPng() throws Exception {
        // Gray with a red centre square covering x and y 91 to 209.
        open("cutout", picture("cutout.png", 300, 300, GRAY, 0xFFE02020));
        int[] shapes = {R.id.btn_cutout_circle, R.id.btn_cutout_round_rect, R.id.btn_cutout_triangle,
                R.id.btn_cutout_diamond, R.id.btn_cutout_subject};
        String[] names = {"圆形", "圆角矩形", "三角", "菱形", "主体"};
        Set<Integer> kept = new HashSet<>();
        for (int i = 0; i < shapes.length; i++) {
            tap(shapes[i]);
            // Waits up to 20 seconds of real time for the tip to report completion, idling the
            // looper so work posted back to the main thread can run.
            for (long end = System.currentTimeMillis() + 20000; !text(R.id.tv_tip).equals("已完成" + names[i] + "抠图")
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(5);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("已完成" + names[i] + "抠图", text(R.id.tv_tip));
            Bitmap cut = result();
            // Corners end transparent and the red centre survives for every shape.
            assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
            assertEquals(0, Color.alpha(cut.getPixel(297, 297)));
            assertEquals(0xFFE02020, cut.getPixel(150, 150));
            int opaque = 0;
            // Samples opaque pixels on a 3-pixel grid, 100 by 100 points; the set below needs a
            // distinct count per shape, so each shape cuts differently.
            for (int y = 0; y < 300; y += 3) {
                for (int x = 0; x < 300; x += 3) {
                    opaque += Color.alpha(cut.getPixel(x, y)) == 255 ? 1 : 0;
                }
            }
            kept.add(opaque);
            assertTrue(view(shapes[i]).isSelected());
        }
        assertEquals(shapes.length, kept.size());

        // With transparency in the picture, the save writes a PNG, whose alpha the decode below
        // keeps.
        tap(R.id.topbar_setting_btn);
        File saved = new File(text(R.id.savedPathText));
        assertTrue(saved.getName(), saved.getName().matches("ColorMo_\\d+\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(0, Color.alpha(png.getPixel(2, 2)));
        assertEquals(0xFFE02020, png.getPixel(150, 150));
    }

    @Test
    public void layerActionsActOnTheSelectedOverlayAndTheButtonsFollowIt() throws Exception {
        open("sticker", picture("layers.png", 400, 400, GRAY, 0));
        tap(R.id.item_sticker_mo);
        // The second sticker is added on top and selected, so up is hidden, down shown, and
        // replace hidden for a sticker.
        tap(R.id.item_sticker_vibe);
        int orange = 0xFFEC914F;
        int green = 0xFF38F27B;
        // Both stickers sit at 72% / 25% of the view; 40 px below the centre only their bodies show.
        float[] spot = {image.getWidth() * 0.72f, image.getHeight() * 0.25f + 40};
        assertEquals(View.VISIBLE, view(R.id.layer_actions).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_layer_up).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_layer_down).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_layer_replace).getVisibility());
        assertEquals(green, pixelAt(spot[0], spot[1]));
        // Sending the selected green sticker down lets the orange one show at the spot.
        tap(R.id.btn_layer_down);
        assertEquals(orange, pixelAt(spot[0], spot[1]));
        assertEquals(View.VISIBLE, view(R.id.btn_layer_up).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_layer_down).getVisibility());
        tap(R.id.btn_layer_up);
        assertEquals(green, pixelAt(spot[0], spot[1]));

        tap(R.id.btn_layer_copy);
        // The copy appears offset by 36 view pixels on each axis from the sticker it copies.
        assertEquals(green, pixelAt(spot[0] + 36, spot[1] + 36));
        tap(R.id.btn_layer_reset);
        // Reset puts the copy back over the original, so the offset spot shows the background
        // again.
        assertEquals(GRAY, pixelAt(spot[0] + 36, spot[1] + 36));
        // The reset copy now equals the sticker under it, but is still the selected top layer.
        assertEquals(View.GONE, view(R.id.btn_layer_up).getVisibility());
        tap(R.id.btn_layer_up);
        // The drag moves the selected copy 200 view pixels down, leaving the original green
        // sticker at the spot.
        drag(spot, new float[]{spot[0], spot[1] + 200});
        assertEquals(green, pixelAt(spot[0], spot[1]));
        assertEquals(green, pixelAt(spot[0], spot[1] + 200));

        // Each delete removes the selected overlay and leaves the next one selected: the copy,
        // then green, then orange, after which the layer actions hide.
        tap(R.id.btn_layer_delete);
        assertEquals(GRAY, pixelAt(spot[0], spot[1] + 200));
        assertEquals(green, pixelAt(spot[0], spot[1]));
        tap(R.id.btn_layer_delete);
        assertEquals(orange, pixelAt(spot[0], spot[1]));
        tap(R.id.btn_layer_delete);
        assertEquals(GRAY, pixelAt(spot[0], spot[1]));
        assertEquals(View.GONE, view(R.id.layer_actions).getVisibility());
    }

    @Test
    public void undoRedoStepThroughTheHistoryAndHoldingCompareShowsTheOriginal() throws Exception {
        open("border", picture("history.png", 400, 400, GRAY, 0));
        // Nothing has been done yet, so there is no step to undo.
        assertFalse(view(R.id.btn_undo).isEnabled());
        tap(R.id.btn_border_white);
        Bitmap framed = result().copy(Bitmap.Config.ARGB_8888, false);
        tap(R.id.btn_doodle);
        drag(onScreen(100, 200), onScreen(300, 200));
        assertTrue(view(R.id.btn_undo).isEnabled());
        Bitmap doodled = result().copy(Bitmap.Config.ARGB_8888, false);
        assertFalse(framed.sameAs(doodled));
        // Holding compare swaps in the original: its corner is gray, not border.
        touch(view(R.id.pressButton), MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(GRAY, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(2, 2));
        assertEquals("松开返回当前效果", text(R.id.tv_tip));
        touch(view(R.id.pressButton), MotionEvent.ACTION_UP, 5, 5);
        // Releasing restores the framed picture: 400 + 2 * 18 = 436 wide.
        assertEquals(436, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(doodled.sameAs(result()));

        // Undo walks back one step at a time, reopening the panel of the step it returns to.
        tap(R.id.btn_undo);
        assertEquals("已回到上一步", text(R.id.tv_tip));
        assertTrue(framed.sameAs(result()));
        assertEquals(View.VISIBLE, view(R.id.doodle_panel).getVisibility());
        tap(R.id.btn_undo);
        assertEquals(400, result().getWidth());
        assertEquals(View.VISIBLE, view(R.id.border_panel).getVisibility());
        assertEquals(View.GONE, view(R.id.doodle_panel).getVisibility());
        assertTrue(view(R.id.btn_border_none).isSelected());
        assertFalse(view(R.id.btn_undo).isEnabled());
        // An undo past the first step only shows a toast.
        tap(R.id.btn_undo);
        assertEquals("没有上一步", ShadowToast.getTextOfLatestToast());

        // Redo replays the steps in their original order until none is left.
        tap(R.id.btn_redo);
        assertEquals("已恢复下一步", text(R.id.tv_tip));
        assertTrue(framed.sameAs(result()));
        tap(R.id.btn_redo);
        assertTrue(doodled.sameAs(result()));
        assertFalse(view(R.id.btn_redo).isEnabled());
        tap(R.id.btn_redo);
        assertEquals("没有下一步", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesAJpegToTheAlbumScansItAndShowsThePath() throws Exception {
        open("edit", picture("save.png", 300, 200, GRAY, 0));
        tap(R.id.btn_doodle);
        drag(onScreen(40, 100), onScreen(260, 100));
        // Taken before saving; the digits in the file name must fall between this and now.
        long before = System.currentTimeMillis();
        Bitmap written = saved();
        File saved = new File(text(R.id.savedPathText));
        assertEquals(new File(App.getInstance().getAlbumPath()), saved.getParentFile());
        assertEquals("ColorMo", saved.getParentFile().getName());
        assertTrue(saved.getName(), saved.getName().matches("ColorMo_\\d+\\.jpg"));
        // Strips every non-digit, so ColorMo_123.jpg yields 123.
        long millis = Long.parseLong(saved.getName().replaceAll("\\D", ""));
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        // The saved JPEG keeps the picture's width of 300.
        assertEquals(300, bounds.outWidth);
        // The doodle drawn before saving is in the file, and only there.
        assertTrue(near(0xFFEC914F, written.getPixel(150, 100)));
        assertTrue(near(GRAY, written.getPixel(150, 150)));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textAddedAfterAFilterOutlivesTheNextPanelIntoTheSavedFile() throws Exception {
        open("edit", picture("filtered_text.png", 400, 400, GRAY, 0));
        tap(R.id.btn_filter);
        // Applies the 冷调 filter before the text is added.
        chip("冷调");
        tap(R.id.btn_text);
        ((TextView) view(R.id.textInput)).setText("Hi");
        tap(R.id.textStyleButton);
        tap(R.id.btn_border);
        tap(R.id.btn_border_white);
        Bitmap written = saved();
        // A point inside the border, taken as the filtered background colour.
        int background = written.getPixel(60, 60);
        int lettered = 0;
        // Scans inside a 40-pixel margin; more than 100 pixels unlike the background show the text
        // reached the saved file.
        for (int y = 40; y < written.getHeight() - 40; y++) {
            for (int x = 40; x < written.getWidth() - 40; x++) {
                lettered += near(background, written.getPixel(x, y)) ? 0 : 1;
            }
        }
        assertTrue("text pixels " + lettered, lettered > 100);
    }

    @Test
    public void aDoodleBeforeAFilterChipIsFilteredNotDropped() throws Exception {
        open("edit", picture("doodled_filter.png", 400, 400, GRAY, 0));
        tap(R.id.btn_doodle);
        // The stroke at row 200 is drawn before the filter is applied.
        stroke(200);
        tap(R.id.btn_filter);
        chip("冷调");
        Bitmap written = saved();
        // Row 100 is plain background; if the stroke were dropped, row 200 would match it after
        // filtering.
        assertFalse(near(written.getPixel(200, 100), written.getPixel(200, 200)));
    }

    @Test
    public void aDoodleStaysWhereItWasDrawnWhenATallerPanelOpens() throws Exception {
        open("edit", picture("doodle_moves.png", 400, 400, GRAY, 0));
        tap(R.id.btn_doodle);
        stroke(200);
        // Opening the sticker panel changes the layout around the image.
        tap(R.id.btn_sticker);
        Bitmap written = saved();
        // The stroke is still at row 200 and only there: rows 185 and 215 stay gray.
        assertTrue(near(0xFFEC914F, written.getPixel(200, 200)));
        assertTrue(near(GRAY, written.getPixel(200, 215)));
        assertTrue(near(GRAY, written.getPixel(200, 185)));
    }
}
