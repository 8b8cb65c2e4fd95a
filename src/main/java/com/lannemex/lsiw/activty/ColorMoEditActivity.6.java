package com.lannemex.lsiw.activty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lannemex.lsiw.ViewIds;
import com.lannemex.lsiw.ad.BaseActivity;
import com.lannemex.lsiw.view.EditableImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.text.StringsKt;

public final class ColorMoEditActivity extends BaseActivity {
    public static final Launcher LAUNCHER = new Launcher();

    /**
     * LinkedHashMap keeps the chips in insertion order.
     */
    private final Map<String, TextView> chipViews = new LinkedHashMap<>();

    private Bitmap currentBitmap;

    private boolean hasPendingChange;

    /**
     * Starts at full strength, 100.
     */
    private int intensity = 100;

    /**
     * Default mosaic brush width, updated by setMosaicStrokeWidth.
     */
    private int brushSize = 44;

    private boolean mosaicEraserMode;

    private boolean cutoutDone;

    private String cutoutShapeApplied = "圆形";

    private String textStyle = "霓虹字";

    private String brandLabel = "品牌";

    private String stickerKey = "sticker_mo";

    private String effectKey = "effect_glow";

    public Map<Integer, View> viewCache;

    private static final class HistoryEntry {
        private final Bitmap bitmap;
        private final ColorMoEditActivity.EditState state;

        public HistoryEntry(Bitmap bitmap, ColorMoEditActivity.EditState state) {
            this.bitmap = bitmap;
            this.state = state;
        }

        public final Bitmap getBitmap() {
            return bitmap;
        }

        public final ColorMoEditActivity.EditState getState() {
            return state;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof HistoryEntry)) {
                return false;
            }
            HistoryEntry entry = (HistoryEntry) other;
            // Equality compares both fields through Objects.equals. hashCode below dereferences
            // them, so both must be non-null for it to work.
            return Objects.equals(bitmap, entry.bitmap) && Objects.equals(state, entry.state);
        }

        @Override
        public int hashCode() {
            return bitmap.hashCode() * 31 + state.hashCode();
        }

        @Override
        public String toString() {
            return "HistoryEntry(bitmap=" + bitmap + ", state=" + state + ")";
        }
    }

    public static final class Launcher {
        /**
         * Only reachable through LAUNCHER.
         */
        private Launcher() {}

        public final void start(Context context, String mode, ArrayList<String> paths) {
            Intent intent = new Intent(context, ColorMoEditActivity.class);
            // These extra keys must match the ones read when the activity starts.
            intent.putExtra("mode", mode);
            intent.putStringArrayListExtra("paths", paths);
            // Called from a non-Activity context, this needs FLAG_ACTIVITY_NEW_TASK, which is not
            // set here.
            context.startActivity(intent);
        }
    }

    // Draws the source image on a padded canvas and decorates the padding according to the frame style.
    private final Bitmap drawStyledFrame(Bitmap source, String style) {
        // Border is 4.5% of the shorter side but never under 18 px. For example, 1000x800 gives 36
        // (output 1072x872), while 200x300 gives 9, which is raised to 18.
        int border = Math.max((int) (Math.min(source.getWidth(), source.getHeight()) * 0.045F), 18);
        Bitmap output = Bitmap.createBitmap(source.getWidth() + border * 2, source.getHeight() + border * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // style must be non-null, because equals is called on it here and the switch below also
        // needs it. "暗场" has no case of its own, so it gets only this dark fill and falls to
        // default.
        canvas.drawColor(style.equals("暗场") ? Color.parseColor("#05070D") : Color.WHITE);
        float inset = border;
        // Every style starts from the image at (inset, inset). Styles that repaint the background
        // with drawColor fill the whole canvas, so they must draw the source again afterwards.
        canvas.drawBitmap(source, inset, inset, null);

        switch (style) {
            case "投影": {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(inset * 0.18F);
                paint.setColor(Color.parseColor("#33000000"));
                // Two faint strokes nudged toward the bottom-right (1.12/0.68 and 1.38/0.42 of
                // inset) give the look of a drop shadow.
                canvas.drawRect(inset * 1.12F, inset * 1.12F, output.getWidth() - inset * 0.68F,
                        output.getHeight() - inset * 0.68F, paint);
                paint.setStrokeWidth(inset * 0.08F);
                paint.setColor(Color.parseColor("#22000000"));
                canvas.drawRect(inset * 1.38F, inset * 1.38F, output.getWidth() - inset * 0.42F,
                        output.getHeight() - inset * 0.42F, paint);
                break;
            }
            case "渐变": {
                paint.setStyle(Paint.Style.STROKE);
                List<Integer> colors = Arrays.asList(Color.parseColor("#00E5FF"), Color.parseColor("#38F27B"),
                        Color.parseColor("#EC914F"), Color.parseColor("#FF4D6D"));
                int index = 0;
                for (Integer color : colors) {
                    paint.setStrokeWidth(inset * 0.13F);
                    paint.setColor(color);
                    // The four nested rings sit at 0.35, 0.61, 0.87 and 1.13 times inset. The last
                    // one overlaps the image edge by 0.13 inset.
                    float lineInset = inset * (index * 0.26F + 0.35F);
                    canvas.drawRect(lineInset, lineInset, output.getWidth() - lineInset,
                            output.getHeight() - lineInset, paint);
                    index++;
                }
                break;
            }
            case "玻璃": {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(inset * 0.22F);
                paint.setColor(Color.parseColor("#AAE8FFFF"));
                float outer = inset * 0.4F;
                canvas.drawRoundRect(new RectF(outer, outer, output.getWidth() - outer, output.getHeight() - outer),
                        inset, inset, paint);
                paint.setStrokeWidth(inset * 0.08F);
                paint.setColor(Color.parseColor("#6600E5FF"));
                canvas.drawRoundRect(new RectF(inset, inset, output.getWidth() - inset, output.getHeight() - inset),
                        inset * 0.7F, inset * 0.7F, paint);
                break;
            }
            case "胶带": {
                // This fill covers the image drawn above, so the source is redrawn on the next
                // line.
                canvas.drawColor(Color.parseColor("#F7F7EF"));
                canvas.drawBitmap(source, inset, inset, null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#AAFFD05C"));
                float tapeW = inset * 1.7F;
                float tapeH = inset * 0.48F;
                float pivotX = inset * 1.35F;
                float pivotY = inset * 0.92F;
                canvas.save();
                // Each tape strip is rotated about its own corner pivot: -12 degrees at top-left
                // and 11 degrees at the mirrored bottom-right point. save/restore keeps the
                // rotation from leaking into later drawing.
                canvas.rotate(-12.0F, pivotX, pivotY);
                float tapeTop = inset * 0.68F;
                canvas.drawRoundRect(new RectF(tapeH, tapeTop, tapeH + tapeW, tapeTop + tapeH), 6.0F, 6.0F, paint);
                canvas.restore();
                canvas.save();
                canvas.rotate(11.0F, output.getWidth() - pivotX, output.getHeight() - pivotY);
                float bottomOffset = inset * 1.16F;
                canvas.drawRoundRect(new RectF(output.getWidth() - tapeH - tapeW, output.getHeight() - bottomOffset,
                        output.getWidth() - tapeH, output.getHeight() - bottomOffset + tapeH), 6.0F, 6.0F, paint);
                canvas.restore();
                break;
            }
            case "胶片": {
                canvas.drawColor(Color.parseColor("#111318"));
                canvas.drawBitmap(source, inset, inset, null);
                paint.setColor(Color.parseColor("#DFFBFF"));
                float hole = inset / 3.0F;
                // Paint is still FILL here. Holes are inset/3 wide and step 2.2 holes apart, on a
                // strip running from y=4 to 0.45 inset at the top and mirrored at the bottom.
                for (float x = hole; x < output.getWidth(); x += hole * 2.2F) {
                    float barHeight = inset * 0.45F;
                    canvas.drawRoundRect(new RectF(x, 4.0F, x + hole, barHeight), 4.0F, 4.0F, paint);
                    canvas.drawRoundRect(new RectF(x, output.getHeight() - barHeight, x + hole,
                            output.getHeight() - 4.0F), 4.0F, 4.0F, paint);
                }
                break;
            }
            case "邮票": {
                canvas.drawColor(Color.parseColor("#F8F4EA"));
                canvas.drawBitmap(source, inset, inset, null);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(inset * 0.12F);
                paint.setColor(Color.parseColor("#EC914F"));
                float dot = inset * 0.32F;
                float edge = inset * 0.5F;
                float limit = inset * 0.35F;
                // Circles are 0.32 inset apart with a radius of 0.42 of that spacing, so
                // neighbouring outlines leave a small gap, like stamp perforation.
                for (float cx = edge; cx < output.getWidth() - limit; cx += dot) {
                    canvas.drawCircle(cx, edge, dot * 0.42F, paint);
                    canvas.drawCircle(cx, output.getHeight() - edge, dot * 0.42F, paint);
                }
                for (float cy = edge; cy < output.getHeight() - limit; cy += dot) {
                    canvas.drawCircle(edge, cy, dot * 0.42F, paint);
                    canvas.drawCircle(output.getWidth() - edge, cy, dot * 0.42F, paint);
                }
                break;
            }
            case "霓虹": {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(inset * 0.38F);
                paint.setColor(Color.parseColor("#00E5FF"));
                float half = inset / 2.0F;
                canvas.drawRect(half, half, output.getWidth() - half, output.getHeight() - half, paint);
                paint.setStrokeWidth(inset * 0.16F);
                paint.setColor(Color.parseColor("#EC914F"));
                canvas.drawRect(inset, inset, output.getWidth() - inset, output.getHeight() - inset, paint);
                break;
            }
            case "拍立得": {
                // The bottom margin is 2.8 inset for the caption strip. The source is scaled to
                // fill this rect, so its aspect ratio follows the rect, not the source.
                RectF image = new RectF(inset, inset, output.getWidth() - inset, output.getHeight() - inset * 2.8F);
                canvas.drawColor(Color.parseColor("#F7F7EF"));
                canvas.drawBitmap(source, null, image, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                paint.setColor(Color.parseColor("#33444A55"));
                paint.setTextSize(inset * 0.72F);
                paint.setFakeBoldText(true);
                canvas.drawText("ColorMo", inset * 1.4F, output.getHeight() - inset * 0.8F, paint);
                break;
            }
            // Unknown styles return the plain padded image.
            default:
                break;
        }
        return output;
    }

    // Click handlers bound to the editor's buttons.
    private static void onPresetClick(ColorMoEditActivity activity, View itemView) {
        activity.showBorderPanel();
    }

    private final void setEffectStyle(String style) {
        effectKey = style;
        updateEffectChips();
        setActiveTool(style);
    }

    private static void onEffectRingClick(ColorMoEditActivity activity, View itemView) {
        activity.setEffectStyle("effect_ring");
    }

    private static void onTriangleClick(ColorMoEditActivity activity, View itemView) {
        activity.setCutoutMode("三角");
    }

    private final void placeBitmaps(List<Bitmap> bitmaps, String template) {
        Bitmap source = currentBitmap;
        // Does nothing until a base image is loaded, because the grid is sized from its width.
        if (source == null) {
            return;
        }
        int count = parseGridSize(bitmaps.size(), template);
        List<RectF> rects = buildGridRects(count, template, source.getWidth());
        int index = 0;
        // Places at most count bitmaps. Extra inputs are ignored, and rects must hold at least as
        // many entries as are placed.
        for (Bitmap bitmap : bitmaps.subList(0, Math.min(count, bitmaps.size()))) {
            ((EditableImageView) findViewCached(ViewIds.editableImage)).addBitmapOverlay(bitmap, rects.get(index));
            index++;
        }
    }

    private static void onLensEffectClick(ColorMoEditActivity activity, View itemView) {
        activity.setEffectStyle("effect_lens");
    }

    private final void setStickerStyle(String style) {
        stickerKey = style;
        updateStickerSelection();
        setActiveTool(style);
    }

    private final void applyEffect(int style) {
        updateEffectChips();
        // Progress is floored at 40, so 0..39 all give scale 0.4 and 150 gives 1.5.
        float scale = Math.max(((SeekBar) findViewCached(ViewIds.effectSizeSeekBar)).getProgress(), 40) / 100.0F;
        ((EditableImageView) findViewCached(ViewIds.editableImage)).addEffectOverlay(style, scale);
        updateLayerButtons();
        ((TextView) findViewCached(ViewIds.hintText)).setText("特效已添加，可拖动缩放旋转");
    }

    private static void onDiamondClick(ColorMoEditActivity activity, View itemView) {
        activity.setCutoutMode("菱形");
    }

    private static void onFlashEffectClick(ColorMoEditActivity activity, View itemView) {
        activity.setEffectStyle("effect_flash");
    }

    private final void setTextStyle(String style) {
        textStyle = style;
        updateTextStyleSelection();
        ((TextView) findViewCached(ViewIds.hintText)).setText("已选择" + style + "，点击添加生成文字");
    }

    private final void addSticker(String stickerId, int startX, int startY) {
        updateStickerSelection();
        // Same 40 floor as effects: progress 10 yields scale 0.4.
        float scale = Math.max(((SeekBar) findViewCached(ViewIds.stickerSizeSeekBar)).getProgress(), 40) / 100.0F;
        ((EditableImageView) findViewCached(ViewIds.editableImage)).addStickerOverlay(stickerId, startX, startY, scale);
        updateLayerButtons();
        ((TextView) findViewCached(ViewIds.hintText)).setText("贴纸已添加，可拖动缩放旋转");
    }

    private static void onBodyBrushClick(ColorMoEditActivity activity, View itemView) {
        activity.setCutoutMode("主体抠图");
    }

    private static void onScanEffectClick(ColorMoEditActivity activity, View itemView) {
        activity.setEffectStyle("effect_scan");
    }

    private final void setMosaicEraserMode(boolean enabled) {
        mosaicEraserMode = enabled;
        ((EditableImageView) findViewCached(ViewIds.editableImage)).setMosaicEraserMode(enabled);
        updateSizeButtons();
        // The hint is only rewritten while the mosaic tool is active, so another tool's hint is
        // not replaced.
        if (((TextView) findViewCached(ViewIds.mosaicToolButton)).isSelected()) {
            ((TextView) findViewCached(ViewIds.hintText))
                    .setText(enabled ? "拖动屏幕擦除马赛克" : "拖动屏幕涂抹马赛克");
        }
    }

    private final void addTextOverlay() {
        Editable text = ((EditText) findViewCached(ViewIds.textInput)).getText();
        // Whitespace-only input counts as empty and falls back to "ColorMo".
        String content = text != null ? StringsKt.trim((CharSequence) text.toString()).toString() : "";
        if (content.isEmpty()) {
            content = "ColorMo";
        }
        // Text size never goes below 24, whatever the bar shows.
        float size = Math.max(((SeekBar) findViewCached(ViewIds.textSizeSeekBar)).getProgress(), 24);
        int color;
        // Color and style code are mapped separately, and their case lists differ. "斜体" and "胶片"
        // get the default color, and the initial "霓虹字" gets the default in both (color #DFFBFF,
        // code 0).
        switch (textStyle) {
            case "像素":
                color = Color.parseColor("#00E5FF");
                break;
            case "印章":
                color = Color.parseColor("#FF4D6D");
                break;
            case "块面":
                color = Color.parseColor("#111318");
                break;
            case "手写":
                color = Color.parseColor("#FFD05C");
                break;
            case "描边":
            case "白色粗体":
                color = Color.WHITE;
                break;
            case "柔光":
                color = Color.parseColor("#FFE7C2");
                break;
            case "等宽":
                color = Color.parseColor("#38F27B");
                break;
            case "细体":
                color = Color.parseColor("#E8FFFF");
                break;
            case "暗影标题":
                color = Color.parseColor("#F5F6FF");
                break;
            case "暖橙签名":
                color = Color.parseColor("#EC914F");
                break;
            case "衬线标题":
                color = Color.parseColor("#F7F7EF");
                break;
            default:
                color = Color.parseColor("#DFFBFF");
                break;
        }
        // These integer codes are passed straight to addTextOverlay, so renumbering them changes
        // how existing style names render.
        int style;
        switch (textStyle) {
            case "像素":
                style = 12;
                break;
            case "印章":
                style = 6;
                break;
            case "块面":
                style = 10;
                break;
            case "手写":
                style = 9;
                break;
            case "斜体":
                style = 4;
                break;
            case "描边":
                style = 5;
                break;
            case "柔光":
                style = 7;
                break;
            case "等宽":
                style = 3;
                break;
            case "细体":
                style = 11;
                break;
            case "胶片":
                style = 8;
                break;
            case "暗影标题":
                style = 1;
                break;
            case "暖橙签名":
                style = 14;
                break;
            case "白色粗体":
                style = 13;
                break;
            case "衬线标题":
                style = 2;
                break;
            default:
                style = 0;
                break;
        }
        ((EditableImageView) findViewCached(ViewIds.editableImage)).addTextOverlay(content, color, style, size);
        updateLayerButtons();
        ((TextView) findViewCached(ViewIds.hintText)).setText("文字已添加，可拖动缩放旋转");
    }

    private static void onEraserToggleClick(ColorMoEditActivity activity, View itemView) {
        ((EditableImageView) activity.findViewCached(ViewIds.editableImage))
                .setEraserMode(!((EditableImageView) activity.findViewCached(ViewIds.editableImage)).isEraserMode());
        // The label below reads the mode after the toggle, so it shows the new state.
        activity.refreshPanelSelection();
        ((TextView) activity.findViewCached(ViewIds.eraserToggleText))
                .setText(((EditableImageView) activity.findViewCached(ViewIds.editableImage)).isEraserMode()
                        ? "橡皮开" : "橡皮关");
    }

    private static void onResetClick(ColorMoEditActivity activity, View itemView) {
        activity.showStickerPanel();
    }

    private final void setMosaicStrokeWidth(int size) {
        // Kept in step with the bar, the size label and the image view's stroke width.
        brushSize = size;
        // The bar is written only when its value differs, so a call made from the bar's own change
        // does not set it again.
        if (((SeekBar) findViewCached(ViewIds.mosaicSizeSeekBar)).getProgress() != size) {
            ((SeekBar) findViewCached(ViewIds.mosaicSizeSeekBar)).setProgress(size);
        }
        ((TextView) findViewCached(ViewIds.mosaicSizeText)).setText(String.valueOf(size));
        ((EditableImageView) findViewCached(ViewIds.editableImage)).setMosaicStrokeWidth(size);
        updateSizeButtons();
    }

    private final Bitmap applyColorAdjustment(Bitmap source, String funcName, int value) {
        ColorMatrix matrix;
        // Cases that build a matrix fall through to applyColorMatrix. The others return their own
        // result directly.
        switch (funcName) {
            case "亮度":
                matrix = brightnessMatrix(value);
                break;
            case "去雾":
                return applyDesaturate(source, value);
            case "增强":
                return applySaturation(source, value);
            case "对比":
                matrix = buildContrastMatrix(value);
                break;
            case "暗角":
                return applyRadialVignette(source, value);
            case "色温":
                return applyWarmTone(source, value);
            case "色调":
                return applyTintFilter(source, value);
            case "褪色":
                return applyFade(source, value);
            case "锐度":
                return applySharpness(source, value);
            case "阴影":
                // Shadow is a reduced, inverted contrast: value 100 becomes -45.
                matrix = buildContrastMatrix(-(int) (value * 0.45F));
                break;
            case "饱和":
                matrix = new ColorMatrix();
                // Maps value to a saturation factor: 0 leaves colors unchanged, 100 doubles
                // saturation, and -100 gives grayscale.
                matrix.setSaturation(value / 100.0F + 1.0F);
                break;
            case "高光":
                // Highlight is 45% brightness: value 100 becomes 45.
                matrix = brightnessMatrix((int) (value * 0.45F));
                break;
            default:
                // Unknown names return a mutable ARGB_8888 copy rather than source itself, so
                // callers always get a separate bitmap.
                return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        return applyColorMatrix(source, matrix);
    }

}
