package com.lannemex.lsiw.activty;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lannemex.lsiw.ViewIds;
import com.lannemex.lsiw.ad.BaseActivity;
import com.lannemex.lsiw.entity.ColorMoFilterPreset;
import com.lannemex.lsiw.entity.ColorMoFilters;
import com.lannemex.lsiw.view.EditableImageView;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ColorMoEditActivity extends BaseActivity {
	private Bitmap originalBitmap;
	private Bitmap currentBitmap;
	private Bitmap backupBitmap;
	private Bitmap borderBitmap;
	private boolean dirty;
	private boolean hasPendingChange;
	private boolean adjustReady;
	private boolean cutoutDone;
	private String mode = "edit";
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private String filterName = "原图";
	private String lastFilterName = "原图";
	private String adjustLabel = "亮度";
	private String borderLabel = "无边框";
	private String appliedBorder = "无边框";
	private String defaultCollageLayout = "自动";
	private String autoKey = "自动";
	private String currentShape = "圆形";
	private String cutoutShapeApplied = "圆形";
	private String activePanel = "none";
	private String brandLabel = "品牌";
	private String doodleColorHex = "#EC914F";
	private TextView selectedChip;
	private final Map<String, TextView> chipViews = new LinkedHashMap<String, TextView>();

	/**
	 * 撤销/重做栈中的一条记录：当时的位图与编辑状态。
	 */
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
			if (!Objects.equals(bitmap, entry.bitmap)) {
				return false;
			}
			if (!Objects.equals(state, entry.state)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			// Both fields must be non-null here. equals tolerates nulls, but this method does not.
			return bitmap.hashCode() * 31 + state.hashCode();
		}

		@Override
		public String toString() {
			return "HistoryEntry(bitmap=" + bitmap + ", state=" + state + ")";
		}
	}

	public static final class Companion {
		private Companion() {}

		public final void start(Context context, String mode, ArrayList<String> paths) {
			Intent intent = new Intent(context, ColorMoEditActivity.class);
			// The activity reads the "mode" and "paths" extras. A null paths list is passed
			// through unchanged.
			intent.putExtra("mode", mode);
			intent.putStringArrayListExtra("paths", paths);
			context.startActivity(intent);
		}
	}

	private static final void onLayerResetClick(ColorMoEditActivity activity, View view) {
		activity.performLayerAction("layer_reset");
	}

	private static final void onLeakEffectClick(ColorMoEditActivity activity, View view) {
		activity.applyEffect("effect_leak");
	}

	/**
	 * 涂鸦面板里的颜色按钮：点一下换颜色并高亮。
	 */
	private final void bindColorChip(final TextView view, final String color) {
		// parseColor throws on a string it can't read. The parsed int is captured so that later
		// clicks don't parse again.
		final int value = Color.parseColor(color);
		view.setBackgroundColor(value);
		ColorMoEditActivity activity = this;
		view.setOnClickListener(click -> onColorChipClick(activity, value, color, view, click));
	}

	/**
	 * 用 alpha 数组（截断到 0..255）替换每个像素的透明度，保留 RGB。
	 */
	private final void applyAlphaChannel(int[] pixels, int[] alpha) {
		for (int index = 0; index < pixels.length; index++) {
			int clamped = Math.max(0, Math.min(alpha[index], 255));
			// Alpha values are clamped into the top byte and RGB is kept. For example, alpha 300
			// becomes 255 and -5 becomes 0. Pixel 0x80FF0000 with alpha 64 becomes 0x40FF0000.
			// alpha must be at least as long as pixels, or indexing throws.
			pixels[index] = (pixels[index] & 0xffffff) | (clamped << 24);
		}
	}

	private static final void onLayerCopyClick(ColorMoEditActivity activity, View view) {
		activity.performLayerAction("layer_copy");
	}

	private static final void onGrainEffectClick(ColorMoEditActivity activity, View view) {
		activity.applyEffect("effect_grain");
	}

	/**
	 * 加载传进来的一张或多张照片：
	 * 拼图模式下多张组成拼图，否则取第一张，随后进入对应模式。
	 */
	private final void loadEditorImages() {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (String path : imagePaths) {
			Bitmap bitmap = decodeSampledBitmap(path);
			if (bitmap != null) {
				bitmaps.add(bitmap);
			}
		}
		// Paths that fail to decode are skipped. Only when none decode does the screen close.
		if (bitmaps.isEmpty()) {
			showToast("图片加载失败");
			finish();
			return;
		}
		// A composed background is built only in collage mode with more than one decoded image.
		// Otherwise the first image is used. Either way it is copied to a mutable ARGB_8888
		// bitmap.
		Bitmap seed = (Objects.equals(mode, "collage") && bitmaps.size() > 1
				? makeCollageBackground(bitmaps, autoKey) : bitmaps.get(0))
				.copy(Bitmap.Config.ARGB_8888, true);
		currentBitmap = seed;
		// originalBitmap is a separate copy, so later edits to currentBitmap never change it.
		originalBitmap = seed != null ? seed.copy(Bitmap.Config.ARGB_8888, true) : null;
		resetToBase("可拖动贴纸、文字、特效，完成后保存");
		if (Objects.equals(mode, "collage") && bitmaps.size() > 1) {
			ColorMoEditActivity activity = this;
			((EditableImageView) findViewCached(ViewIds.edit_image)).post(() -> onCollagePlaced(activity, bitmaps));
		}
		// mode matches at most one branch. The default "edit" matches none and opens no panel.
		if (Objects.equals(mode, "filter")) {
			showFilterPanel();
		}
		if (Objects.equals(mode, "collage")) {
			showCollagePanel();
		}
		if (Objects.equals(mode, "cutout")) {
			enterCutoutMode();
		}
		if (Objects.equals(mode, "adjust")) {
			showAdjustPanel();
		}
		if (Objects.equals(mode, "text")) {
			showTextPanel();
		}
		if (Objects.equals(mode, "sticker")) {
			showStickerPanel();
		}
		if (Objects.equals(mode, "effect")) {
			enterEffectMode();
		}
		if (Objects.equals(mode, "doodle")) {
			enterDoodleMode();
		}
		if (Objects.equals(mode, "mosaic")) {
			showMosaicPanel();
		}
		if (Objects.equals(mode, "border")) {
			showBorderPanel();
		}
	}

	private static final void onColorChipClick(ColorMoEditActivity activity, int color, String colorHex, TextView chip, View view) {
		int editorId = ViewIds.edit_image;
		((EditableImageView) activity.findViewCached(editorId)).setDoodleColor(color);
		((EditableImageView) activity.findViewCached(editorId)).setEraserMode(false);
		activity.doodleColorHex = colorHex;
		activity.selectedChip = chip;
		activity.refreshDoodleColorChips();
		((TextView) activity.findViewCached(ViewIds.btn_eraser)).setText("橡皮关");
	}

	/**
	 * 边框总是加在无边框的底图上，避免边框叠加。
	 */
	private final void applyBorder() {
		Bitmap current = currentBitmap;
		if (current == null) {
			return;
		}
		resetFilter();
		pushUndo();
		// The borderless base is captured only when no border is applied or none was saved yet. A
		// later style is drawn on that same base, so it replaces the old border instead of adding
		// another.
		if (Objects.equals(appliedBorder, "无边框") || borderBitmap == null) {
			borderBitmap = current.copy(Bitmap.Config.ARGB_8888, true);
		}
		Bitmap base = borderBitmap;
		currentBitmap = addBorder(base != null ? base : current, borderLabel);
		refreshImage();
		// This is set after addBorder, so the message and the highlighted button name the border
		// that was just drawn.
		appliedBorder = borderLabel;
		resetToBase("已添加" + appliedBorder + "边框");
		refreshBorderButtons();
	}

	private static final void onLayerUpClick(ColorMoEditActivity activity, View view) {
		activity.performLayerAction("layer_up");
	}

	private static final void onBokehEffectClick(ColorMoEditActivity activity, View view) {
		activity.applyEffect("effect_bokeh");
	}

	private static final void onCollagePlaced(ColorMoEditActivity activity, List<Bitmap> bitmaps) {
		activity.placeBitmaps(bitmaps, activity.autoKey);
		((TextView) activity.findViewCached(ViewIds.tv_tip)).setText("可拖动每格图片调整构图");
	}

	private final void buildFilterChips() {
		// The map and the views are cleared before rebuilding, so opening the panel again doesn't
		// duplicate chips.
		chipViews.clear();
		((LinearLayout) findViewCached(ViewIds.filter_list)).removeAllViews();
		for (ColorMoFilterPreset preset : ColorMoFilters.INSTANCE.getPresets()) {
			TextView view = new TextView(this);
			view.setText(preset.getName());
			// 17 is Gravity.CENTER and style 1 is bold.
			view.setGravity(17);
			view.setBackgroundResource(com.lannemex.lsiw.R.drawable.colormo_chip_normal_bg);
			view.setTextColor(Color.parseColor("#CDB9E8"));
			// Unit 0 is pixels, which matches getDimension returning pixels.
			view.setTextSize(0, view.getResources().getDimension(com.lannemex.lsiw.R.dimen.sp_12));
			view.setTypeface(view.getTypeface(), 1);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getResources()
					.getDimensionPixelSize(com.lannemex.lsiw.R.dimen.dp_72),
					view.getResources().getDimensionPixelSize(com.lannemex.lsiw.R.dimen.dp_32));
			params.setMarginEnd(view.getResources().getDimensionPixelSize(com.lannemex.lsiw.R.dimen.dp_6));
			view.setLayoutParams(params);
			ColorMoEditActivity activity = this;
			view.setOnClickListener(click -> onFilterChipClick(activity, preset, click));
			// The key is the preset name, so two presets with the same name keep only the later
			// view in the map.
			chipViews.put(preset.getName(), view);
			((LinearLayout) findViewCached(ViewIds.filter_list)).addView(view);
		}
	}

	private final void applyCollageLayout() {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		// Images are decoded again from their paths on every call. If none decode, nothing is
		// changed and no undo entry is pushed.
		for (String path : imagePaths) {
			Bitmap bitmap = decodeSampledBitmap(path);
			if (bitmap != null) {
				bitmaps.add(bitmap);
			}
		}
		if (bitmaps.isEmpty()) {
			return;
		}
		resetFilter();
		pushUndo();
		// autoKey is set to the default layout before the collage is built. The layout used and
		// the highlighted button are therefore always the default one.
		currentBitmap = makeCollageBackground(bitmaps, autoKey = defaultCollageLayout);
		refreshImage();
		Bitmap current = currentBitmap;
		// The new collage becomes the original, so later comparison is against the collage, not
		// the first photo.
		originalBitmap = current != null ? current.copy(Bitmap.Config.ARGB_8888, true) : null;
		resetToBase("已切换" + autoKey + "布局");
		ColorMoEditActivity activity = this;
		((EditableImageView) findViewCached(ViewIds.edit_image)).post(() -> onCollageLayoutPlaced(activity, bitmaps));
		refreshCollageButtons();
	}

	private static final void onLayerDownClick(ColorMoEditActivity activity, View view) {
		activity.performLayerAction("layer_down");
	}

	private static final void onPrismEffectClick(ColorMoEditActivity activity, View view) {
		activity.applyEffect("effect_prism");
	}

	private final void refreshAdjustButtons() {
		// The keys must match the labels stored in adjustLabel exactly, or no button is
		// highlighted.
		Map<String, TextView> buttons = new LinkedHashMap<String, TextView>();
		buttons.put("亮度", (TextView) findViewCached(ViewIds.btn_adjust_brightness));
		buttons.put("对比", (TextView) findViewCached(ViewIds.btn_adjust_contrast));
		buttons.put("饱和", (TextView) findViewCached(ViewIds.btn_adjust_saturation));
		buttons.put("锐度", (TextView) findViewCached(ViewIds.btn_adjust_sharpness));
		buttons.put("暗角", (TextView) findViewCached(ViewIds.btn_adjust_vignette));
		buttons.put("高光", (TextView) findViewCached(ViewIds.btn_adjust_highlight));
		buttons.put("阴影", (TextView) findViewCached(ViewIds.btn_adjust_shadow));
		buttons.put("色温", (TextView) findViewCached(ViewIds.btn_adjust_temperature));
		buttons.put("色调", (TextView) findViewCached(ViewIds.btn_adjust_tint));
		buttons.put("褪色", (TextView) findViewCached(ViewIds.btn_adjust_fade));
		buttons.put("增强", (TextView) findViewCached(ViewIds.btn_adjust_enhance));
		buttons.put("去雾", (TextView) findViewCached(ViewIds.btn_adjust_dehaze));
		highlightOption(adjustLabel, buttons);
	}

	private static final void onFilterChipClick(ColorMoEditActivity activity, ColorMoFilterPreset filter, View view) {
		activity.selectFilter(filter.getName());
	}

	private static final void onCollageLayoutPlaced(ColorMoEditActivity activity, List<Bitmap> bitmaps) {
		activity.placeBitmaps(bitmaps, activity.autoKey);
		activity.refreshLayers();
		((TextView) activity.findViewCached(ViewIds.tv_tip))
				.setText("已切换" + activity.autoKey + "布局，可拖动每格图片");
	}

	private static final void onLayerReplaceClick(ColorMoEditActivity activity, View view) {
		activity.performLayerAction("layer_replace");
	}

	private static final void onRainbowEffectClick(ColorMoEditActivity activity, View view) {
		activity.applyEffect("effect_rainbow");
	}

	private final void refreshBorderButtons() {
		Map<String, TextView> buttons = new LinkedHashMap<String, TextView>();
		buttons.put("无边框", (TextView) findViewCached(ViewIds.btn_border_none));
		buttons.put("白框", (TextView) findViewCached(ViewIds.btn_border_white));
		buttons.put("霓虹", (TextView) findViewCached(ViewIds.btn_border_neon));
		buttons.put("胶片", (TextView) findViewCached(ViewIds.btn_border_film));
		buttons.put("暗场", (TextView) findViewCached(ViewIds.btn_border_dark));
		buttons.put("拍立得", (TextView) findViewCached(ViewIds.btn_border_polaroid));
		buttons.put("玻璃", (TextView) findViewCached(ViewIds.btn_border_glass));
		buttons.put("投影", (TextView) findViewCached(ViewIds.btn_border_shadow));
		buttons.put("邮票", (TextView) findViewCached(ViewIds.btn_border_stamp));
		buttons.put("渐变", (TextView) findViewCached(ViewIds.btn_border_gradient));
		buttons.put("胶带", (TextView) findViewCached(ViewIds.btn_border_tape));
		highlightOption(appliedBorder, buttons);
	}

	/**
	 * 先按强度的 35% 套色彩矩阵，再按强度提高饱和度。
	 */
	private final Bitmap applyColorBoost(Bitmap bitmap, int amount) {
		float strength = amount;
		// For amount 100, the temperature matrix gets 35 and saturation becomes 100/220 + 1 ≈
		// 1.45. A negative amount lowers saturation, and -220 gives 0, which is grey. postConcat
		// applies the saturation after the temperature step.
		ColorMatrix matrix = buildTemperatureMatrix((int) (0.35F * strength));
		ColorMatrix saturation = new ColorMatrix();
		saturation.setSaturation(strength / 220.0F + 1.0F);
		matrix.postConcat(saturation);
		return applyColorMatrix(bitmap, matrix);
	}

	/**
	 * 选中抠图形状后的实际处理：拷贝当前图，按形状剪裁/分离主体。
	 * 处理耗时放后台线程，避免阻塞界面，回到主线程后提交结果。
	 */
	private final void startCutout() {
		Bitmap current = currentBitmap;
		if (current == null) {
			return;
		}
		// dirty stays true while the background cutout runs. A second tap is refused here until
		// onCutoutFinished clears it, so two threads never work on the same shape at once.
		if (dirty) {
			showToast("抠图处理中");
			return;
		}
		resetFilter();
		pushUndo();
		// The first cutout starts from a copy of the current image. Later cutouts reuse
		// backupBitmap, so each new shape is cut from the uncut picture instead of from the
		// previous result.
		Bitmap working = backupBitmap;
		if (working == null) {
			working = current.copy(Bitmap.Config.ARGB_8888, true);
		}
		backupBitmap = working.copy(Bitmap.Config.ARGB_8888, true);
		String shape = currentShape;
		// The thread gets its own immutable copy. Nothing the UI thread later does to working or
		// backupBitmap can change the pixels being processed.
		Bitmap source = working.copy(Bitmap.Config.ARGB_8888, false);
		dirty = true;
		((TextView) findViewCached(ViewIds.tv_tip)).setText("抠图处理中...");
		ColorMoEditActivity activity = this;
		// The result comes back through runOnUiThread. Every field write in onCutoutFinished
		// therefore happens on the UI thread.
		new Thread(() -> runCutout(shape, activity, source)).start();
	}

	private static final void onLayerDeleteClick(ColorMoEditActivity activity, View view) {
		activity.performLayerAction("layer_delete");
	}

	private static final void onDustEffectClick(ColorMoEditActivity activity, View view) {
		activity.applyEffect("effect_dust");
	}

	private final void refreshCollageButtons() {
		Map<String, TextView> buttons = new LinkedHashMap<String, TextView>();
		buttons.put("自动", (TextView) findViewCached(ViewIds.btn_collage_auto));
		buttons.put("水平", (TextView) findViewCached(ViewIds.btn_collage_horizontal));
		buttons.put("竖直", (TextView) findViewCached(ViewIds.btn_collage_vertical));
		buttons.put("四宫格", (TextView) findViewCached(ViewIds.btn_collage_grid4));
		buttons.put("九宫格", (TextView) findViewCached(ViewIds.btn_collage_grid9));
		buttons.put("十六宫格", (TextView) findViewCached(ViewIds.btn_collage_grid16));
		highlightOption(autoKey, buttons);
	}

	private final void showAdjustPanel() {
		((EditableImageView) findViewCached(ViewIds.edit_image)).setInteractionMode(0);
		// The adjust base is prepared only once, until adjustReady is cleared.
		if (!adjustReady) {
			prepareAdjustBase();
		}
		LinearLayout panel = (LinearLayout) findViewCached(ViewIds.adjust_panel);
		revealPanel(panel);
		activePanel = "adjust";
		highlightTab((TextView) findViewCached(ViewIds.btn_adjust));
		((SeekBar) findViewCached(ViewIds.seek_adjust)).setProgress(100);
		((TextView) findViewCached(ViewIds.tv_adjust_value)).setText("0");
		refreshAdjustButtons();
		((TextView) findViewCached(ViewIds.tv_tip)).setText("滑动调节参数");
	}

	private static final void runCutout(String shape, ColorMoEditActivity activity, Bitmap working) {
		// Only "主体抠图" uses subject separation. Every other label is passed to clipToShape.
		boolean subject = Objects.equals(shape, "主体抠图");
		Bitmap result = subject ? activity.applyEffectScaled(working) : activity.clipToShape(working, shape);
		activity.runOnUiThread(() -> onCutoutFinished(activity, result, shape));
	}

	private static final void onUndoClick(ColorMoEditActivity activity, View view) {
		activity.performLayerAction("undo");
	}

	private static final void onVhsEffectClick(ColorMoEditActivity activity, View view) {
		activity.applyEffect("effect_vhs");
	}

	private final void refreshCutoutButtons() {
		Map<String, TextView> buttons = new LinkedHashMap<String, TextView>();
		buttons.put("圆形", (TextView) findViewCached(ViewIds.btn_cutout_circle));
		buttons.put("圆角矩形", (TextView) findViewCached(ViewIds.btn_cutout_round_rect));
		buttons.put("三角", (TextView) findViewCached(ViewIds.btn_cutout_triangle));
		buttons.put("菱形", (TextView) findViewCached(ViewIds.btn_cutout_diamond));
		buttons.put("主体抠图", (TextView) findViewCached(ViewIds.btn_cutout_subject));
		highlightOption(cutoutShapeApplied, buttons);
	}

	private final void showBorderPanel() {
		((EditableImageView) findViewCached(ViewIds.edit_image)).setInteractionMode(0);
		LinearLayout panel = (LinearLayout) findViewCached(ViewIds.border_panel);
		revealPanel(panel);
		activePanel = "border";
		highlightTab((TextView) findViewCached(ViewIds.btn_border));
		refreshBorderButtons();
		((TextView) findViewCached(ViewIds.tv_tip)).setText("选择边框样式");
	}

	private static final void onCutoutFinished(ColorMoEditActivity activity, Bitmap result, String shape) {
		// The flag is cleared before the isFinishing check, so it is reset even when the result is
		// thrown away.
		activity.dirty = false;
		if (activity.isFinishing()) {
			return;
		}
		activity.currentBitmap = result;
		// The shape fields change only once a cutout has finished. A cutout that never finishes
		// leaves the previous shape highlighted.
		activity.cutoutDone = true;
		activity.currentShape = shape;
		activity.cutoutShapeApplied = shape;
		activity.resetToBase(Objects.equals(shape, "主体抠图") ? "已完成主体抠图"
				: "已完成" + activity.cutoutShapeApplied + "抠图");
		activity.refreshCutoutButtons();
	}

	private static final void onRedoClick(ColorMoEditActivity activity, View view) {
		activity.performLayerAction("redo");
	}

	private static final void onPixelEffectClick(ColorMoEditActivity activity, View view) {
		activity.applyEffect("effect_pixel");
	}

	/**
	 * 只有选中的颜色按钮高亮；橡皮模式下全部取消高亮。
	 */
	private final void refreshDoodleColorChips() {
		TextView[] chips = {(TextView) findViewCached(ViewIds.btn_doodle_color_1), (TextView) findViewCached(ViewIds.btn_doodle_color_2),
				(TextView) findViewCached(ViewIds.btn_doodle_color_3), (TextView) findViewCached(ViewIds.btn_doodle_color_4),
				(TextView) findViewCached(ViewIds.btn_doodle_color_5), (TextView) findViewCached(ViewIds.btn_doodle_color_6),
				(TextView) findViewCached(ViewIds.btn_doodle_color_7), (TextView) findViewCached(ViewIds.btn_doodle_color_8),
				(TextView) findViewCached(ViewIds.btn_doodle_color_9), (TextView) findViewCached(ViewIds.btn_doodle_color_10),
				(TextView) findViewCached(ViewIds.btn_doodle_color_11), (TextView) findViewCached(ViewIds.btn_doodle_color_12),
				(TextView) findViewCached(ViewIds.btn_doodle_color_13)};
		// The bound 13 must stay equal to the size of the chips array.
		for (int index = 0; index < 13; index++) {
			TextView chip = chips[index];
			// A chip counts as selected only if it is the stored chip and the eraser is off.
			// Unselected chips are dimmed to 0.62 alpha.
			chip.setSelected(Objects.equals(chip, selectedChip) && !((EditableImageView) findViewCached(ViewIds.edit_image)).isEraserMode());
			chip.setAlpha(chip.isSelected() ? 1.0F : 0.62F);
		}
		((TextView) findViewCached(ViewIds.btn_eraser)).setSelected(((EditableImageView) findViewCached(ViewIds.edit_image)).isEraserMode());
	}

	private final void showCollagePanel() {
		((EditableImageView) findViewCached(ViewIds.edit_image)).setInteractionMode(4);
		LinearLayout panel = (LinearLayout) findViewCached(ViewIds.collage_panel);
		revealPanel(panel);
		activePanel = "collage";
		highlightTab((TextView) findViewCached(ViewIds.btn_filter));
		refreshCollageButtons();
		((TextView) findViewCached(ViewIds.tv_tip))
				.setText("选择拼图布局，每格可独立拖动");
	}

	private final void applySelectedFilter() {
		// lastFilterName takes the selected name before the index is looked up. The success
		// message then names the filter just applied.
		applyFilterAt(findFilterIndex(lastFilterName = filterName));
		refreshFilterChips();
		resetToBase("已应用" + lastFilterName + "滤镜");
	}

	/**
	 * 按住时显示对比，松开或取消时恢复。
	 */
	private static final boolean onCompareTouch(ColorMoEditActivity activity, View view, MotionEvent event) {
		int actionMasked = event.getActionMasked();
		// Down starts the comparison and up or cancel ends it. Moves change nothing. Returning
		// true keeps the later events of the gesture coming to this listener.
		if (actionMasked != MotionEvent.ACTION_DOWN) {
			if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
				activity.setComparing(false);
			}
		} else {
			activity.setComparing(true);
		}
		return true;
	}

	private static final void onSpeedEffectClick(ColorMoEditActivity activity, View view) {
		activity.applyEffect("effect_speed");
	}
}
