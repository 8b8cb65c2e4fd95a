/*
 * Runs a CameraX camera screen that previews the back or front lens and saves processed photos to
 * the album. The user can pick an aspect ratio or a square, circle or triangle shape, plus a color
 * filter, zoom, flash, timer, grid, level line, mirroring and quality. Most controls store a
 * staged value and an action name through setPendingAction, and handlePendingAction then commits
 * it, persists every setting with savePrefs and redraws with refreshUi. Ratio, shape, facing and
 * quality changes rebind the camera through startCamera, while zoom, flash and mirroring are
 * pushed to the bound camera by applyCameraSettings. A capture runs takePicture, then
 * saveCapturedBytes on one background thread, then returns to the main thread through handler to
 * update the UI.
 */
package com.lannemex.lsiw.activty

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.graphics.Typeface
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.lannemex.lsiw.App
import com.lannemex.lsiw.R
import com.lannemex.lsiw.ad.BaseActivity
import com.lannemex.lsiw.entity.ColorMoFilters
import com.lannemex.lsiw.util.SpHelper
import com.lannemex.lsiw.view.CameraMaskView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.activity.PreviewImageActivity

import androidx.camera.core.ImageProxy
import androidx.camera.core.Camera
import androidx.camera.core.Preview
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException

import media.picker.core.model.PreviewItem
import media.picker.core.util.MediaUtils

import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max

/**
 * The activity is its own accelerometer listener; it is registered only while the level line is on
 * and the screen is resumed.
 */
class ColorMoCameraActivity : BaseActivity(), SensorEventListener {
    override fun getLayoutId(): Int = R.layout.activity_colormo_camera

    /**
     * Runs the step named by pendingAction, which setPendingAction stores. An empty or unknown
     * name matches no branch and does nothing.
     */
    override fun handlePendingAction() {
        when (pendingAction) {
            "filter" -> commitFilter()
            "ratio" -> applyRatio()
            "shape" -> applyShapeSetting()
            "timer" -> applyTimer()
            "grid" -> toggleGrid()
            "zoom" -> applyZoom()
            "flash" -> toggleFlash()
            "flip" -> toggleFacing()
            "level" -> toggleLevel()
            "mirror" -> toggleMirror()
            "quality" -> toggleQuality()
            "edit_saved" -> editSavedPhoto()
            "view_saved" -> viewSavedPhoto()
            "shutter" -> shutterOrCountdown()
        }
        // Clearing the name makes each stored action run once, so a later call without a new
        // setPendingAction is a no-op.
        pendingAction = ""
    }

    /**
     * Holds only views that were found; a missing id is looked up again on every call.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private var pendingAction = ""

    /**
     * Width-to-height text such as "3:4". loadPrefs passes it through sanitizeRatio, so it is one
     * of "1:1", "3:4" or "9:16", and cropToRatio relies on the two-part form.
     */
    private var ratio = "3:4"
    /**
     * Only "原图" keeps the chosen ratio. Every other shape crops the photo to a centered square,
     * hides the ratio panel and turns the grid off.
     */
    private var shape = "原图"
    /**
     * Name of a ColorMoFilters preset; resolveFilterName falls back to "原图" when the stored name
     * matches no preset.
     */
    private var filter = "原图"
    /**
     * Committed zoom, kept within 1..maxZoom by clampZoom. The seek bar only changes pendingZoom
     * until the "zoom" action commits it.
     */
    private var zoom = 1f
    // 1: back camera, 0: front camera
    private var lensFacing = 1
    /**
     * One of "off", "on" or "pre_capture". "on" keeps the torch lit during preview and sets the
     * capture flash, while "pre_capture" lights the torch for one second before the shot.
     */
    private var flashMode = "off"
    private var gridOn = false
    private var highQuality = true
    private var levelOn = false
    private var mirrorOn = false
    private var timerSeconds = 0
    /**
     * The pending fields stage a choice until its action commits it. restorePendingState, which
     * runs inside every refreshUi, copies the committed values back over them.
     */
    private var pendingFilter = "原图"
    private var pendingRatio = "3:4"
    private var pendingTimer = 0
    private var pendingZoom = 1f
    private var pendingShape = "原图"
    /**
     * Absolute path of the last saved photo. It stays empty until a save succeeds, and the
     * saved-photo panel and its edit and view actions check it first.
     */
    private var savedPhotoPath = ""
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    private var imageCapture: ImageCapture? = null
    /**
     * Set from the bound camera's flash unit in bindCamera. While it is false, setTorch does
     * nothing and flashMode is forced to "off".
     */
    private var flashSupported = false

    /**
     * Built with the activity on the main thread, so posted work from the capture thread updates
     * views on the main thread.
     */
    private val handler = Handler()
    /**
     * One background thread receives capture callbacks and does the decode, crop, mask and file
     * write, so photos are processed one at a time. onDestroy shuts it down.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val prefs by lazy { SpHelper(this, "sp_name_constant") }
    private val filterChips = mutableMapOf<String, TextView>()
    /**
     * Width divided by height of the photo and preview frame. For "原图" it is parsed from ratio, so
     * "3:4" gives 0.75 and "9:16" gives 0.5625. Unparsable parts fall back to 3 and 4, a zero
     * height gives 1, and every other shape gives 1.
     */
    private val aspect: Float get() = when (shape) {
        "原图" -> ratio.split(":").let {
            val widthPart = it.getOrNull(0)?.toFloatOrNull() ?: 3f
            val heightPart = it.getOrNull(1)?.toFloatOrNull() ?: 4f
            if (heightPart == 0f) 1f else widthPart / heightPart
        }
        "正方形", "圆形", "三角形" -> 1f
        else -> 1f
    }
    /**
     * Long side over short side, never below 1. For example 0.75 becomes about 1.333 and 0.5625
     * becomes about 1.778. It is compared against sensor aspect ratios, which are stated the same
     * way.
     */
    private val inverseAspect: Float get() = if (aspect >= 1f) aspect else 1f / aspect
    /**
     * Angle in degrees currently drawn by the level line, kept in -180..180.
     */
    private var levelAngle = 0f
    /**
     * False until the first reading after resetLevel, so that reading is used raw instead of being
     * blended from 0.
     */
    private var levelReady = false
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    /**
     * The three runnables are kept so a countdown, a delayed pre-capture shot or a ring fade can
     * be removed from handler before it fires.
     */
    private var countdownRunnable: Runnable? = null
    private var preCaptureRunnable: Runnable? = null
    private var focusRunnable: Runnable? = null
    /**
     * Raised for every focus request and by hideFocusRing. A focus result is only shown if no
     * newer request has raised it since.
     */
    private var focusCounter = 0
    /**
     * Upper zoom bound. With ten seek steps per 1x it matches the seek range 0..20 used by
     * zoomFromProgress.
     */
    private val maxZoom = 3f

    /**
     * Label for the flash button. A camera without a flash unit shows "无闪光" whatever flashMode
     * holds.
     */
    private val flashLabel get() = when {
        !flashSupported -> "无闪光"
        flashMode == "on" -> "闪光开"
        flashMode == "pre_capture" -> "拍前闪"
        else -> "闪光关"
    }

    /**
     * Wires the views and restores settings, but does not start the camera; onResume does that
     * once the preview view has been laid out.
     */
    override fun init() {
        (findViewCached(R.id.top_bar) as QMUITopBarLayout).setTitle("ColorMo相机")
        (findViewCached(R.id.top_bar) as QMUITopBarLayout).addLeftImageButton(R.mipmap.back_white_icon, R.id.topbar_right_btn)
            .setOnClickListener { finish() }
        (findViewCached(R.id.top_bar) as QMUITopBarLayout).addRightTextButton("设置", R.id.topbar_setting_btn)
            .setOnClickListener { expandSettings() }
        (findViewCached(R.id.camera_preview_view) as PreviewView).scaleType = PreviewView.ScaleType.FILL_CENTER
        setupPreviewTouch()

        // loadPrefs must run before readInitialShape so that a shape passed in the intent
        // overrides the stored one rather than being overwritten by it.
        loadPrefs()
        readInitialShape()
        applyMirrorScale()

        (findViewCached(R.id.btn_shutter) as TextView).setOnClickListener { shutterOrCountdown() }
        (findViewCached(R.id.btn_settings) as TextView).setOnClickListener { toggleSettingsPanel() }
        (findViewCached(R.id.btn_settings_collapse) as TextView).setOnClickListener { collapseSettings() }
        (findViewCached(R.id.btn_ratio_1_1) as TextView).setOnClickListener { setRatio("1:1") }
        (findViewCached(R.id.btn_ratio_3_4) as TextView).setOnClickListener { setRatio("3:4") }
        (findViewCached(R.id.btn_ratio_9_16) as TextView).setOnClickListener { setRatio("9:16") }
        (findViewCached(R.id.btn_shape_original) as TextView).setOnClickListener { setShape("原图") }
        (findViewCached(R.id.btn_shape_square) as TextView).setOnClickListener { setShape("正方形") }
        (findViewCached(R.id.btn_shape_circle) as TextView).setOnClickListener { setShape("圆形") }
        (findViewCached(R.id.btn_shape_triangle) as TextView).setOnClickListener { setShape("三角形") }
        (findViewCached(R.id.btn_timer_0) as TextView).setOnClickListener { setTimer(0) }
        (findViewCached(R.id.btn_timer_3) as TextView).setOnClickListener { setTimer(3) }
        (findViewCached(R.id.btn_timer_5) as TextView).setOnClickListener { setTimer(5) }
        (findViewCached(R.id.btn_timer_10) as TextView).setOnClickListener { setTimer(10) }
        buildFilterChips()
        (findViewCached(R.id.btn_flash) as TextView).setOnClickListener { setPendingAction("flash") }
        (findViewCached(R.id.btn_grid) as TextView).setOnClickListener { setPendingAction("grid") }
        (findViewCached(R.id.btn_level) as TextView).setOnClickListener { setPendingAction("level") }
        (findViewCached(R.id.btn_flip) as TextView).setOnClickListener { setPendingAction("flip") }
        (findViewCached(R.id.btn_mirror) as TextView).setOnClickListener { setPendingAction("mirror") }
        (findViewCached(R.id.btn_quality) as TextView).setOnClickListener { setPendingAction("quality") }
        (findViewCached(R.id.btn_saved_close) as TextView).setOnClickListener { hidePreviewPanel() }
        (findViewCached(R.id.btn_saved_edit) as TextView).setOnClickListener { setPendingAction("edit_saved") }
        (findViewCached(R.id.btn_saved_view) as TextView).setOnClickListener { setPendingAction("view_saved") }
        ((findViewCached(R.id.seek_zoom)) as SeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Updates the zoom label on every change. Only user drags stage a new pendingZoom;
            // progress set by refreshUi arrives with fromUser false and only relabels.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val progressZoom = zoomFromProgress(progress)
                (findViewCached(R.id.tv_zoom) as TextView).text = String.format(Locale.CHINA, "%.1fx", progressZoom)
                if (fromUser) setZoomValue(progressZoom)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Commits the zoom when the drag ends, so the camera is re-zoomed once per gesture
            // instead of on every step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val progressZoom = zoomFromProgress(seekBar?.progress ?: zoomToProgress(zoom))
                setZoomValue(progressZoom)
                setPendingAction("zoom")
            }
        })

        // The accelerometer may be null on devices without one; registerSensor then does nothing
        // and the level line never moves.
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        updateOverlayColor()
        refreshUi()
    }

    /**
     * Starting the camera in a post lets the preview view finish layout first. The camera is
     * rebound on every resume because onPause unbinds it.
     */
    override fun onResume() {
        super.onResume()
        (findViewCached(R.id.camera_preview_view) as PreviewView).post { startCameraOnLayout() }
        if (levelOn) registerSensor()
    }

    /**
     * The order matters: the torch is switched off while the camera is still bound, because
     * unbindCamera clears camera and setTorch would then reach nothing. Cancelling the countdown
     * also re-enables the shutter.
     */
    override fun onPause() {
        cancelCountdown()
        cancelPreCapture(restoreTorch = true)
        hideFocusRing()
        unbindCamera()
        sensorManager?.unregisterListener(this)
        super.onPause()
    }

    /**
     * shutdown still lets an already-queued save finish, but the executor accepts no new capture
     * work after this.
     */
    override fun onDestroy() {
        executor.shutdown()
        super.onDestroy()
    }

    /**
     * Computes the device tilt from gravity, smooths it and rotates the level line; readings are
     * ignored while the level is off.
     */
    override fun onSensorChanged(event: SensorEvent) {
        if (!levelOn || event.sensor.type != Sensor.TYPE_ACCELEROMETER) return
        val x = event.values[0]
        val y = event.values[1]
        // Angle of the gravity vector in the screen plane: x 0 and y 9.8 give 0 degrees, and equal
        // x and y give 45 degrees.
        val rawAngle = Math.toDegrees(atan2(x.toDouble(), y.toDouble())).toFloat()
        val angle = smoothAngle(rawAngle)
        // Drops readings whose raw angle is within 0.35 degrees of the drawn angle, which keeps
        // the line still against sensor jitter. smoothAngle has already run by this point, so the
        // first reading still sets levelReady.
        if (abs(normalizeAngle(rawAngle - levelAngle)) < 0.35f) return
        levelAngle = normalizeAngle(angle)
        findViewCached(R.id.level_line)!!.animate().cancel()
        findViewCached(R.id.level_line)!!.rotation = levelAngle
        // The line turns green while the tilt is under 2 degrees either way, and the other color
        // otherwise.
        findViewCached(R.id.level_line)!!.setBackgroundColor(if (abs(levelAngle) < 2f) Color.parseColor("#38F27B") else Color.parseColor("#00E5FF"))
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    @SuppressLint("ClickableViewAccessibility")
    private fun setupPreviewTouch() {
        (findViewCached(R.id.camera_preview_view) as PreviewView).setOnTouchListener { _, event ->
            if (event.pointerCount != 1) return@setOnTouchListener false
            // DOWN must return true so the view keeps receiving the gesture and the UP that
            // triggers focus. Multi-touch gestures are not consumed.
            when (event.action) {
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_CANCEL -> true
                MotionEvent.ACTION_UP -> {
                    focusAt(event.x, event.y)
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Shows a ring where the user tapped and asks the bound camera to focus and meter there, then
     * swaps the ring to a success or fail look when the result arrives. With no bound camera, or
     * before the preview has a size, it only shows the fail ring.
     */
    private fun focusAt(x: Float, y: Float) {
        val boundCamera = camera
        if (boundCamera == null || (findViewCached(R.id.camera_preview_view) as PreviewView).width <= 0 || (findViewCached(R.id.camera_preview_view) as PreviewView).height <= 0) {
            showFocusRing(x, y, R.drawable.colormo_focus_fail_bg, scale = 1.05f)
            return
        }
        // Every tap gets a new id, so a slow result from an earlier tap cannot override the ring
        // of a later one.
        val requestId = ++focusCounter
        showFocusRing(x, y, R.drawable.colormo_focus_active_bg, scale = 1.25f)
        val point = (findViewCached(R.id.camera_preview_view) as PreviewView).meteringPointFactory.createPoint(x, y, 0.18f)
        // 3: auto focus and auto exposure
        val action = FocusMeteringAction.Builder(point, 3)
            .setAutoCancelDuration(3, TimeUnit.SECONDS)
            .build()
        val future = boundCamera.cameraControl.startFocusAndMetering(action)
        future.addListener(Runnable {
            // A newer tap or hideFocusRing has raised focusCounter, so this result is stale and is
            // dropped.
            if (requestId != focusCounter) return@Runnable
            try {
                val result = future.get()
                showFocusRing(x, y, if (result.isFocusSuccessful) R.drawable.colormo_focus_success_bg else R.drawable.colormo_focus_fail_bg, scale = 1.05f)
            } catch (e: Exception) {
                showFocusRing(x, y, R.drawable.colormo_focus_fail_bg, scale = 1.05f)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Places the ring at the tap, pops it from the given scale down to 1 and fades it out 900 ms
     * later. Any earlier fade is cancelled first, so an old timer cannot hide a new ring.
     */
    private fun showFocusRing(x: Float, y: Float, backgroundRes: Int, scale: Float) {
        focusRunnable?.let { handler.removeCallbacks(it) }
        focusRunnable = null
        val sizePx = resources.getDimensionPixelSize(R.dimen.dp_72)
        val half = sizePx / 2f
        val maxTranslationX = (findViewCached(R.id.camera_frame) as FrameLayout).width - sizePx
        val maxTranslationY = (findViewCached(R.id.camera_frame) as FrameLayout).height - sizePx
        // A mirrored preview reports the tap in its flipped space; the ring's frame is not flipped.
        val preview = findViewCached(R.id.camera_preview_view) as PreviewView
        val ringX = if (preview.scaleX < 0f) preview.width - x else x
        // The ring is centered on the tap but kept inside the frame. With a 216 px ring, a tap at
        // x 50 gives 50 - 108 = -58, which is clamped to 0. A frame smaller than the ring clamps
        // to 0.
        val translationX = (ringX - half).coerceIn(0f, maxTranslationX.coerceAtLeast(0).toFloat())
        val translationY = (y - half).coerceIn(0f, maxTranslationY.coerceAtLeast(0).toFloat())

        findViewCached(R.id.focus_ring)!!.apply {
            visibility = View.VISIBLE
            this.translationX = translationX
            this.translationY = translationY
            alpha = 1f
            scaleX = scale
            scaleY = scale
            setBackgroundResource(backgroundRes)
        }
        findViewCached(R.id.focus_ring)!!.animate().cancel()
        findViewCached(R.id.focus_ring)!!.animate()
            .scaleX(1f)
            .scaleY(1f)
            .alpha(0.92f)
            .setDuration(160)
            .start()
        // After the delay the ring fades over 180 ms and then becomes GONE, so it stops drawing
        // once it is invisible.
        focusRunnable = Runnable {
            findViewCached(R.id.focus_ring)!!.animate()
                .alpha(0f)
                .setDuration(180)
                .withEndAction { findViewCached(R.id.focus_ring)!!.visibility = View.GONE }
                .start()
        }
        handler.postDelayed(focusRunnable!!, 900)
    }

    /**
     * Raising focusCounter here also discards any focus result still pending, so no ring reappears
     * after the screen pauses.
     */
    private fun hideFocusRing() {
        focusCounter++
        focusRunnable?.let { handler.removeCallbacks(it) }
        focusRunnable = null
        findViewCached(R.id.focus_ring)!!.animate().cancel()
        findViewCached(R.id.focus_ring)!!.visibility = View.GONE
        findViewCached(R.id.focus_ring)!!.alpha = 0f
    }

    private fun hidePreviewPanel() {
        (findViewCached(R.id.saved_panel) as LinearLayout).visibility = View.GONE
        refreshUi()
    }

    private fun collapseSettings() {
        (findViewCached(R.id.settings_panel) as LinearLayout).visibility = View.GONE
        (findViewCached(R.id.btn_settings) as TextView).text = "设置"
    }

    /**
     * Only opens the saved-photo panel once a photo path exists.
     */
    private fun showPreviewPanel() {
        if (savedPhotoPath.isEmpty()) return
        (findViewCached(R.id.saved_panel) as LinearLayout).visibility = View.VISIBLE
    }

    private fun expandSettings() {
        (findViewCached(R.id.settings_panel) as LinearLayout).visibility = View.VISIBLE
        (findViewCached(R.id.btn_settings) as TextView).text = "收起"
    }

    /**
     * Exponential smoothing: the line moves 18 percent of the way toward each new reading. With
     * levelAngle 10 and raw 20 the result is 10 + 10 * 0.18 = 11.8. The difference is normalized
     * first, so 170 to -170 moves 20 degrees rather than 340.
     */
    private fun smoothAngle(rawAngle: Float): Float {
        if (!levelReady) {
            levelReady = true
            return rawAngle
        }
        val delta = normalizeAngle(rawAngle - levelAngle)
        return levelAngle + delta * 0.18f
    }

    /**
     * Wraps only once. That is enough here, because callers pass differences of two angles in
     * -180..180, which lie in -360..360. For example 190 becomes -170 and -200 becomes 160.
     */
    private fun normalizeAngle(angle: Float): Float {
        var value = angle
        if (value > 180f) {
            value -= 360f
        } else if (value < -180f) {
            value += 360f
        }
        return value
    }

    private fun resetLevel() {
        levelReady = false
        levelAngle = 0f
        findViewCached(R.id.level_line)!!.rotation = 0f
    }

    /**
     * Stores the action name and asks the base activity to run it, which reaches
     * handlePendingAction.
     */
    private fun setPendingAction(action: String) {
        pendingAction = action
        requestPendingAction()
    }

    private fun setFilter(value: String) {
        pendingFilter = value
        setPendingAction("filter")
    }

    private fun setRatio(value: String) {
        pendingRatio = value
        setPendingAction("ratio")
    }

    private fun setShape(value: String) {
        pendingShape = value
        setPendingAction("shape")
    }

    private fun setTimer(value: Int) {
        pendingTimer = value
        setPendingAction("timer")
    }

    /**
     * Keeps zoom in 1..maxZoom, whether it comes from the seek bar or from stored preferences.
     */
    private fun clampZoom(value: Float) = value.coerceIn(1f, maxZoom)

    /**
     * Torch calls go only to a camera that has a flash unit; without a bound camera this does
     * nothing.
     */
    private fun setTorch(on: Boolean) {
        if (flashSupported) camera?.cameraControl?.enableTorch(on)
    }

    /**
     * Removes a delayed pre-capture shot. The torch is turned off only on request and only in
     * "pre_capture" mode, so the "on" mode's steady torch is left alone.
     */
    private fun cancelPreCapture(restoreTorch: Boolean) {
        preCaptureRunnable?.let { handler.removeCallbacks(it) }
        preCaptureRunnable = null
        if (restoreTorch && flashMode == "pre_capture") setTorch(false)
    }

    private fun resetPreCaptureFlash() {
        if (flashMode == "pre_capture") setTorch(false)
    }

    /**
     * Clears the use cases so takePicture and applyCameraSettings see no camera until the next
     * bind.
     */
    private fun unbindCamera() {
        cameraProvider?.unbindAll()
        camera = null
        imageCapture = null
    }

    /**
     * Disables the shutter while a shot is in flight; every success, error or early-exit path
     * re-enables it. Without a bound capture use case it resets the pre-capture torch and returns
     * at once.
     */
    private fun takePicture() {
        val localCapture = imageCapture
        if (localCapture == null) {
            resetPreCaptureFlash()
            (findViewCached(R.id.btn_shutter) as TextView).isEnabled = true
            return
        }
        (findViewCached(R.id.btn_shutter) as TextView).isEnabled = false
        // The in-memory capture callback runs on executor, so decoding and saving stay off the
        // main thread and every UI change is posted back through handler.
        localCapture.takePicture(executor, object : ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                handler.post { resetPreCaptureFlash() }
                try {
                    // For this in-memory capture the first plane holds the encoded JPEG bytes,
                    // which are copied out whole for BitmapFactory.
                    val buffer = image.planes.firstOrNull()?.buffer
                        ?: run {
                            handler.post {
                                resetPreCaptureFlash()
                                (findViewCached(R.id.btn_shutter) as TextView).isEnabled = true
                                showErrorTip(findViewCached(R.id.top_bar) as QMUITopBarLayout, "拍摄失败，请重试")
                            }
                            return
                        }
                    val bytes = ByteArray(buffer.remaining())
                    buffer.get(bytes)
                    saveCapturedBytes(bytes, image.imageInfo.rotationDegrees)
                } finally {
                    // The image is closed in finally, so it is released whether the save succeeds,
                    // fails or the buffer is missing.
                    image.close()
                }
            }

            override fun onError(exception: ImageCaptureException) {
                handler.post {
                    resetPreCaptureFlash()
                    (findViewCached(R.id.btn_shutter) as TextView).isEnabled = true
                    showErrorTip(findViewCached(R.id.top_bar) as QMUITopBarLayout, "拍摄失败，请重试")
                }
            }
        })
    }

    /**
     * Turns the captured JPEG into the saved file. It decodes, rotates upright, mirrors if on,
     * crops to the ratio or a square, tints with the filter color, cuts the shape, then compresses
     * into the album folder. The tint comes before the mask so the cut-away corners stay
     * transparent. Any failure is logged and reported on the main thread.
     */
    private fun saveCapturedBytes(bytes: ByteArray, rotationDegrees: Int) {
        try {
            val rawBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                ?: error("Bitmap decode failed")
            val rotatedBitmap = rotateBitmap(rawBitmap, rotationDegrees.toFloat())
            val mirroredBitmap = if (isMirrorOn()) mirrorBitmap(rotatedBitmap) else rotatedBitmap
            val bitmap = applyShape(applyOverlayColor(cropToRatio(mirroredBitmap)))
            // Circle and triangle photos have transparent corners, and JPEG cannot store
            // transparency, so only those two shapes are saved as PNG.
            val needPng = shape == "圆形" || shape == "三角形"
            val photoFile = File(
                App.getInstance().getAlbumPath(),
                "ColorMo_${System.currentTimeMillis()}.${if (needPng) "png" else "jpg"}"
            )
            FileOutputStream(photoFile).use { stream ->
                val format = if (needPng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
                // PNG is lossless and ignores the quality argument; the 96 and 88 values only
                // affect JPEG output.
                bitmap.compress(format, if (isQualityHigh()) 96 else 88, stream)
            }
            MediaUtils.refreshGallery(this, photoFile.absolutePath)
            // The path is recorded before the UI is told, so the panel shown by onPhotoSaved can
            // already edit or view the new file.
            savedPhotoPath = photoFile.absolutePath
            handler.post { onPhotoSaved(photoFile) }
        } catch (e: Exception) {
            e.printStackTrace()
            handler.post { onSaveFailed() }
        }
    }

    /**
     * A rotation of 90 or 270 swaps width and height, so a 4000x3000 sensor image becomes
     * 3000x4000 before cropping.
     */
    private fun rotateBitmap(source: Bitmap, rotationDegrees: Float): Bitmap {
        if (rotationDegrees == 0f) return source
        val matrix = Matrix().apply { postRotate(rotationDegrees) }
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    private fun onPhotoSaved(photoFile: File) {
        (findViewCached(R.id.btn_shutter) as TextView).isEnabled = true
        showSuccessTip(findViewCached(R.id.top_bar) as QMUITopBarLayout, "已保存：${photoFile.name}")
        refreshUi()
        showPreviewPanel()
    }

    private fun onSaveFailed() {
        (findViewCached(R.id.btn_shutter) as TextView).isEnabled = true
        showErrorTip(findViewCached(R.id.top_bar) as QMUITopBarLayout, "保存失败")
        refreshUi()
    }

    /**
     * In "pre_capture" mode the torch is lit and the shot is taken one second later. The torch
     * goes off again in takePicture's success, error or no-capture paths.
     */
    private fun scheduleCapture() {
        cancelPreCapture(restoreTorch = false)
        (findViewCached(R.id.btn_shutter) as TextView).isEnabled = false
        setTorch(true)
        preCaptureRunnable = Runnable {
            preCaptureRunnable = null
            takePicture()
        }
        handler.postDelayed(preCaptureRunnable!!, 1000)
    }

    /**
     * A value of 3 shows "3" at once; CountdownRunnable then shows 3, 2 and 1 a second apart and
     * shoots about three seconds after the tap. The shutter stays disabled meanwhile.
     */
    private fun startCountdown(value: Int) {
        cancelCountdown()
        (findViewCached(R.id.btn_shutter) as TextView).isEnabled = false
        (findViewCached(R.id.tv_countdown) as TextView).visibility = View.VISIBLE
        (findViewCached(R.id.tv_countdown) as TextView).text = value.toString()
        countdownRunnable = CountdownRunnable(value)
        handler.post(countdownRunnable!!)
    }

    /**
     * Removes any pending tick, hides the digits and re-enables the shutter. It is safe to call
     * when no countdown is running.
     */
    private fun cancelCountdown() {
        countdownRunnable?.let { handler.removeCallbacks(it) }
        countdownRunnable = null
        (findViewCached(R.id.tv_countdown) as TextView).visibility = View.GONE
        (findViewCached(R.id.btn_shutter) as TextView).isEnabled = true
    }

    /**
     * Switching lens resets mirroring to off and rebinds, because the camera selector is chosen at
     * bind time.
     */
    private fun toggleFacing() {
        lensFacing = if (lensFacing == 1) 0 else 1
        mirrorOn = false
        applyMirrorScale()
        savePrefs()
        startCamera()
        refreshUi()
    }

    /**
     * Cycles off, on, pre_capture, off. Without a flash unit the mode stays off and an error tip
     * is shown instead.
     */
    private fun toggleFlash() {
        if (!flashSupported) {
            flashMode = "off"
            showErrorTip(findViewCached(R.id.top_bar) as QMUITopBarLayout, "当前镜头不支持闪光灯")
        } else {
            flashMode = nextFlashMode()
            applyCameraSettings()
        }
        savePrefs()
        refreshUi()
    }

    private fun toggleGrid() {
        gridOn = !gridOn
        savePrefs()
        refreshUi()
    }

    /**
     * Turning on starts from a fresh reading, so the first sample is taken raw. Turning off
     * unregisters the listener and levels the line at 0.
     */
    private fun toggleLevel() {
        levelOn = !levelOn
        findViewCached(R.id.level_line)!!.visibility = if (levelOn) View.VISIBLE else View.GONE
        if (levelOn) {
            resetLevel()
            registerSensor()
        } else {
            sensorManager?.unregisterListener(this)
            resetLevel()
        }
        savePrefs()
        refreshUi()
    }

    private fun toggleMirror() {
        mirrorOn = !mirrorOn
        applyMirrorScale()
        savePrefs()
        refreshUi()
    }

    /**
     * Rebinds because capture mode and target resolution are fixed when the capture use case is
     * built.
     */
    private fun toggleQuality() {
        highQuality = !highQuality
        savePrefs()
        startCamera()
        refreshUi()
    }

    private fun toggleSettingsPanel() {
        if ((findViewCached(R.id.settings_panel) as LinearLayout).visibility == View.VISIBLE) {
            collapseSettings()
        } else {
            expandSettings()
        }
    }

    /**
     * Checks that the last photo still exists on disk before opening the editor with its path.
     */
    private fun editSavedPhoto() {
        if (savedPhotoPath.isEmpty() || !File(savedPhotoPath).exists()) {
            showErrorTip(findViewCached(R.id.top_bar) as QMUITopBarLayout, "暂无可编辑照片")
            return
        }
        hidePreviewPanel()
        ColorMoEditActivity.start(this, "edit", arrayListOf(savedPhotoPath))
    }

    private fun viewSavedPhoto() {
        if (savedPhotoPath.isEmpty() || !File(savedPhotoPath).exists()) {
            showErrorTip(findViewCached(R.id.top_bar) as QMUITopBarLayout, "照片文件不存在")
            return
        }
        val media = PreviewItem()
        media.setPath(savedPhotoPath)
        PreviewImageActivity.Companion.start(this, media)
    }

    /**
     * Drops any uncommitted staged value; for example a zoom dragged but not released is reset to
     * the committed zoom.
     */
    private fun restorePendingState() {
        pendingFilter = filter
        pendingRatio = ratio
        pendingShape = shape
        pendingTimer = timerSeconds
        pendingZoom = zoom
    }

    private fun commitFilter() {
        filter = pendingFilter
        updateOverlayColor()
        savePrefs()
        refreshUi()
    }

    /**
     * Mirroring is applied even without a camera. Zoom, torch and capture flash need a bound
     * camera and are skipped until bindCamera calls this again.
     */
    private fun applyCameraSettings() {
        applyMirrorScale()
        val boundCamera = camera ?: return
        boundCamera.cameraControl.setZoomRatio(zoom.coerceAtLeast(1f))
        setTorch(flashMode == "on")
        imageCapture?.flashMode = flashCaptureMode()
    }

    /**
     * Custom shapes get a centered square: 3000x4000 gives a 3000x3000 crop starting 500 px down.
     * For "原图", the side that is too long is trimmed evenly on both sides.
     */
    private fun cropToRatio(source: Bitmap): Bitmap {
        if (shape != "原图") {
            val targetSize = minOf(source.width, source.height)
            val left = (source.width - targetSize) / 2
            val top = (source.height - targetSize) / 2
            return Bitmap.createBitmap(source, left, top, targetSize, targetSize)
        }
        // With ratio "9:16" and a 3000x4000 source, 0.75 > 0.5625, so the width becomes 4000 *
        // 0.5625 = 2250 with 375 px cut from each side. With "1:1", the height becomes 3000 with
        // 500 px cut from top and bottom.
        val (widthRatio, heightRatio) = ratio.split(":").map { it.toFloat() }
        val targetRatio = widthRatio / heightRatio
        val sourceRatio = source.width.toFloat() / source.height
        return if (sourceRatio > targetRatio) {
            val width = (source.height * targetRatio).toInt()
            val left = (source.width - width) / 2
            Bitmap.createBitmap(source, left, 0, width, source.height)
        } else {
            val height = (source.width / targetRatio).toInt()
            val top = (source.height - height) / 2
            Bitmap.createBitmap(source, 0, top, source.width, height)
        }
    }

    private fun isShapeCustom(): Boolean {
        return shape != "原图"
    }

    private fun isMirrorOn(): Boolean = mirrorOn

    private fun isQualityHigh(): Boolean = highQuality

    /**
     * drawColor paints the preset color over the whole photo, so a translucent color tints it. The
     * mutable ARGB copy is needed because a decoded bitmap cannot be drawn on. A transparent or
     * missing preset returns the input unchanged.
     */
    private fun applyOverlayColor(source: Bitmap): Bitmap {
        val color = currentOverlayColor()
        if (color == Color.TRANSPARENT) return source
        val output = source.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(output).drawColor(color)
        return output
    }

    /**
     * Square and original photos are returned as they are. The circle is an oval filling the
     * bounds, which is round because cropToRatio has already made the image square, and the
     * triangle has its apex at the top center and its base along the bottom edge.
     */
    private fun applyShape(source: Bitmap): Bitmap {
        val path = when (shape) {
            "圆形" -> Path().apply {
                addOval(
                    0f,
                    0f,
                    source.width.toFloat(),
                    source.height.toFloat(),
                    Path.Direction.CW
                )
            }
            "三角形" -> Path().apply {
                moveTo(source.width / 2f, 0f)
                lineTo(source.width.toFloat(), source.height.toFloat())
                lineTo(0f, source.height.toFloat())
                close()
            }
            else -> return source
        }
        return maskBitmap(source, path)
    }

    /**
     * Flips horizontally about the center, so the saved photo matches the mirrored preview.
     */
    private fun mirrorBitmap(source: Bitmap): Bitmap {
        val matrix = Matrix().apply { postScale(-1f, 1f, source.width / 2f, source.height / 2f) }
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * Fills the path with the photo as a shader on a blank ARGB canvas, so pixels outside the path
     * stay fully transparent and anti-aliasing softens the edge.
     */
    private fun maskBitmap(source: Bitmap, path: Path): Bitmap {
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        canvas.drawPath(path, paint)
        return output
    }

    /**
     * Redraws every label, chip and panel from the committed fields, then resizes the preview
     * frame and updates the mask overlay. Setting the seek progress here fires the seek listener
     * with fromUser false.
     */
    private fun refreshUi() {
        (findViewCached(R.id.tv_camera_info) as TextView).text = buildInfoText()
        // Runs on every redraw, so committing one setting also discards any other staged but
        // uncommitted value.
        restorePendingState()
        (findViewCached(R.id.tv_zoom) as TextView).text = String.format(Locale.CHINA, "%.1fx", zoom)
        (findViewCached(R.id.seek_zoom) as SeekBar).progress = zoomToProgress(zoom)
        (findViewCached(R.id.btn_flash) as TextView).text = flashLabel
        (findViewCached(R.id.btn_grid) as TextView).text = if (gridOn) "构图开" else "构图关"
        (findViewCached(R.id.btn_level) as TextView).text = if (levelOn) "水平开" else "水平关"
        (findViewCached(R.id.btn_flip) as TextView).text = if (lensFacing == 1) "后置" else "前置"
        (findViewCached(R.id.btn_mirror) as TextView).text = if (mirrorOn) "镜像开" else "镜像关"
        (findViewCached(R.id.btn_quality) as TextView).text = if (highQuality) "高清" else "标准"
        findViewCached(R.id.level_line)!!.visibility = if (levelOn) View.VISIBLE else View.GONE

        styleChip(findViewCached(R.id.btn_ratio_1_1) as TextView, ratio == "1:1")
        styleChip(findViewCached(R.id.btn_ratio_3_4) as TextView, ratio == "3:4")
        styleChip(findViewCached(R.id.btn_ratio_9_16) as TextView, ratio == "9:16")
        styleChip(findViewCached(R.id.btn_shape_original) as TextView, shape == "原图")
        styleChip(findViewCached(R.id.btn_shape_square) as TextView, shape == "正方形")
        styleChip(findViewCached(R.id.btn_shape_circle) as TextView, shape == "圆形")
        styleChip(findViewCached(R.id.btn_shape_triangle) as TextView, shape == "三角形")
        styleChip(findViewCached(R.id.btn_timer_0) as TextView, timerSeconds == 0)
        styleChip(findViewCached(R.id.btn_timer_3) as TextView, timerSeconds == 3)
        styleChip(findViewCached(R.id.btn_timer_5) as TextView, timerSeconds == 5)
        styleChip(findViewCached(R.id.btn_timer_10) as TextView, timerSeconds == 10)
        refreshFilterChips()
        (findViewCached(R.id.ratio_panel) as LinearLayout).visibility = if (isShapeCustom()) View.GONE else View.VISIBLE
        (findViewCached(R.id.btn_grid) as TextView).visibility = if (isShapeCustom()) View.GONE else View.VISIBLE
        // The resize is posted and happens after the current layout pass, so the mask is updated
        // before the frame has its new size.
        adjustPreviewSize()
        (findViewCached(R.id.camera_mask) as CameraMaskView).setRatioAndShape(
            ratio,
            shape,
            gridOn && !isShapeCustom()
        )
    }

    /**
     * The live overlay view gets the same preset color that applyOverlayColor paints into the
     * saved photo.
     */
    private fun updateOverlayColor() {
        findViewCached(R.id.filter_overlay)!!.setBackgroundColor(currentOverlayColor())
        refreshFilterChips()
    }

    private fun refreshFilterChips() {
        filterChips.forEach { (name, chip) ->
            styleChip(chip, filter == name)
        }
    }

    /**
     * Uses the first preset whose name equals filter; with no match the color is transparent and
     * photos are saved untinted.
     */
    private fun currentOverlayColor(): Int {
        return ColorMoFilters.presets.firstOrNull { it.name == filter }?.overlayColor ?: Color.TRANSPARENT
    }

    private fun startCameraOnLayout() {
        startCamera()
    }

    /**
     * Without camera permission it only shows a tip and returns; it does not request the
     * permission. The provider is fetched once and then reused for every rebind.
     */
    @SuppressLint("MissingPermission")
    private fun startCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            showErrorTip(findViewCached(R.id.top_bar) as QMUITopBarLayout, "请开启相机权限")
            return
        }
        cameraProvider?.let {
            startCameraWith(it)
            return
        }
        val providerFuture = ProcessCameraProvider.getInstance(this)
        // The provider future completes on the main executor, so binding and error tips run on the
        // main thread.
        providerFuture.addListener(Runnable {
            try {
                val provider = providerFuture.get()
                cameraProvider = provider
                startCameraWith(provider)
            } catch (e: Exception) {
                showErrorTip(findViewCached(R.id.top_bar) as QMUITopBarLayout, "相机打开失败")
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Binds preview and capture for the chosen lens. In high quality it first asks for the largest
     * matching sensor size, and if binding fails it retries once with only the aspect index. A
     * failed standard-quality bind, or a failed retry, ends with an error tip.
     */
    private fun startCameraWith(provider: ProcessCameraProvider) {
        val selector = CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()
        val aspectIndex = pickAspectIndex()
        val captureSize = if (isQualityHigh()) chooseCaptureSize() else null
        val preview = buildPreview(aspectIndex, Surface.ROTATION_0)
        val captureUseCase = buildImageCapture(aspectIndex, Surface.ROTATION_0, captureSize)

        try {
            bindCamera(provider, selector, preview, captureUseCase)
        } catch (e: Exception) {
            // A retry needs fresh use cases, because the ones that failed to bind are not reused.
            if (captureSize != null) {
                try {
                    bindCamera(
                        provider,
                        selector,
                        buildPreview(aspectIndex, Surface.ROTATION_0),
                        buildImageCapture(aspectIndex, Surface.ROTATION_0, null)
                    )
                    return
                } catch (_: Exception) {
                }
            }
            showErrorTip(findViewCached(R.id.top_bar) as QMUITopBarLayout, "相机预览失败")
        }
    }

    /**
     * Both preview and capture use the same aspect index, so the preview field of view matches
     * what is captured before cropping.
     */
    private fun buildPreview(aspectIndex: Int, rotation: Int): Preview {
        return Preview.Builder()
            .setTargetAspectRatio(aspectIndex)
            .setTargetRotation(rotation)
            .build()
            .also {
                it.setSurfaceProvider((findViewCached(R.id.camera_preview_view) as PreviewView).surfaceProvider)
            }
    }

    private fun buildImageCapture(aspectIndex: Int, rotation: Int, captureSize: Size?): ImageCapture {
        // capture mode 0: maximize quality, 1: minimize latency
        val builder = ImageCapture.Builder()
            .setTargetRotation(rotation)
            .setCaptureMode(if (isQualityHigh()) 0 else 1)
            .setFlashMode(flashCaptureMode())

        // CameraX does not allow both a target resolution and a target aspect ratio on one
        // builder, so exactly one of them is set.
        if (captureSize != null) {
            builder.setTargetResolution(captureSize)
        } else {
            builder.setTargetAspectRatio(aspectIndex)
        }

        return builder.build()
    }

    /**
     * Binds the use cases to this activity's lifecycle, records the camera and capture use case,
     * and reapplies zoom, torch, flash and mirroring to the new camera before redrawing.
     */
    private fun bindCamera(
        provider: ProcessCameraProvider,
        selector: CameraSelector,
        preview: Preview,
        capture: ImageCapture
    ) {
        // Removing every earlier use case first lets a new lens or configuration bind without
        // clashing with the previous binding.
        provider.unbindAll()
        camera = provider.bindToLifecycle(this, selector, preview, capture)
        imageCapture = capture
        // A camera without a flash unit forces flashMode off; the preferences are saved only when
        // this actually changed the mode.
        flashSupported = camera?.cameraInfo?.hasFlashUnit() == true
        val previousFlashMode = flashMode
        if (!flashSupported) flashMode = "off"
        if (previousFlashMode != flashMode) savePrefs()
        applyCameraSettings()
        refreshUi()
    }

    private fun applyMirrorScale() {
        (findViewCached(R.id.camera_preview_view) as PreviewView).scaleX = if (mirrorOn) -1f else 1f
    }

    /**
     * Builds one chip per filter preset, in preset order, into an emptied container. Each chip
     * stages its preset name through setFilter.
     */
    private fun buildFilterChips() {
        filterChips.clear()
        val container = findViewCached(R.id.filter_container) as LinearLayout
        container.removeAllViews()
        ColorMoFilters.presets.forEach { preset ->
            val chip = TextView(this).apply {
                text = preset.name
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_12))
                setTypeface(typeface, Typeface.BOLD)
                layoutParams = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.dp_72),
                    resources.getDimensionPixelSize(R.dimen.dp_32)
                ).apply { marginEnd = resources.getDimensionPixelSize(R.dimen.dp_6) }
                setOnClickListener { setFilter(preset.name) }
            }
            // Chips are keyed by preset name; if two presets shared a name, both chips would show
            // but only the last one would be restyled by refreshFilterChips.
            filterChips[preset.name] = chip
            container.addView(chip)
        }
    }

    private fun styleChip(chip: TextView, selected: Boolean) {
        chip.setBackgroundResource(
            if (selected) R.drawable.colormo_chip_selected_bg
            else R.drawable.colormo_chip_normal_bg
        )
        chip.setTextColor(if (selected) Color.WHITE else Color.parseColor("#C7F8FF"))
    }

    /**
     * Custom shapes show the shape name where the original mode shows the ratio, because the ratio
     * is not used for them.
     */
    private fun buildInfoText(): String {
        return if (isShapeCustom()) {
            String.format(
                Locale.CHINA,
                "风格相机 %s  滤镜 %s  变焦 %.1fx  %s",
                shape,
                filter,
                zoom,
                if (highQuality) "高清" else "标准"
            )
        } else {
            String.format(
                Locale.CHINA,
                "原相机 比例 %s  滤镜 %s  变焦 %.1fx  %s",
                ratio,
                filter,
                zoom,
                if (highQuality) "高清" else "标准"
            )
        }
    }

    // 1: 16:9, 0: 4:3
    private fun pickAspectIndex(): Int {
        // Picks the closer of 16:9 and 4:3. For "9:16", 1.778 matches 16:9 and gives 1; "3:4"
        // gives 1.333 and 0; "1:1" gives 1.0, which is 0.333 from 4:3 against 0.778 from 16:9, so
        // 0.
        val usedAspect = inverseAspect
        return if (abs(usedAspect - 16f / 9f) < abs(usedAspect - 4f / 3f)) {
            1
        } else {
            0
        }
    }

    private fun adjustPreviewSize() {
        (findViewCached(R.id.camera_container) as FrameLayout).post {
            // Sizes the container and the centered camera frame from the container width. In the
            // original mode the container height equals the frame height; for custom shapes the
            // container takes the space between the top bar and the controls, and the square frame
            // shrinks to fit it.
            var parentWidth = (findViewCached(R.id.camera_container) as FrameLayout).width
            if (parentWidth <= 0) return@post
            val usedAspect = aspect
            // For "原图" at 3:4 and width 1080, both heights are 1080 / 0.75 = 1440. For a custom
            // shape with 900 px free, the 1080 px square is too tall, so the frame becomes
            // 900x900, centered in the 900 px container.
            val availableHeight = if (isOriginalShape()) {
                (parentWidth / usedAspect).toInt()
            } else {
                getPreviewHeight()
            }
            if (availableHeight <= 0) return@post
            var targetCameraHeight = (parentWidth / usedAspect).toInt()
            if (!isOriginalShape() && targetCameraHeight > availableHeight) {
                parentWidth = minOf((availableHeight * usedAspect).toInt(), parentWidth)
                targetCameraHeight = availableHeight
            }
            val targetCameraWidth = parentWidth
            val cameraParams = (findViewCached(R.id.camera_container) as FrameLayout).layoutParams
            val frameParams = (findViewCached(R.id.camera_frame) as FrameLayout).layoutParams as FrameLayout.LayoutParams
            // Layout params are only reassigned when a size changed, which avoids asking for a new
            // layout pass on every refresh.
            val cameraChanged = cameraParams.height != availableHeight
            val frameChanged = frameParams.width != targetCameraWidth || frameParams.height != targetCameraHeight
            if (cameraChanged) {
                cameraParams.width = FrameLayout.LayoutParams.MATCH_PARENT
                cameraParams.height = availableHeight
                (findViewCached(R.id.camera_container) as FrameLayout).layoutParams = cameraParams
            }
            if (frameChanged) {
                frameParams.width = targetCameraWidth
                frameParams.height = targetCameraHeight
                frameParams.gravity = Gravity.CENTER
                (findViewCached(R.id.camera_frame) as FrameLayout).layoutParams = frameParams
            }
            fillPreviewLayout()
            (findViewCached(R.id.camera_frame) as FrameLayout).translationY = 0f
        }
    }

    private fun isOriginalShape() = shape == "原图"

    /**
     * Keeps the preview view filling the frame; FILL_CENTER then crops the camera stream to the
     * frame's shape. The params are written only when they differ.
     */
    private fun fillPreviewLayout() {
        val params = (findViewCached(R.id.camera_preview_view) as PreviewView).layoutParams as FrameLayout.LayoutParams
        if (
            params.width == FrameLayout.LayoutParams.MATCH_PARENT &&
            params.height == FrameLayout.LayoutParams.MATCH_PARENT &&
            params.gravity == Gravity.CENTER
        ) return
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.CENTER
        (findViewCached(R.id.camera_preview_view) as PreviewView).layoutParams = params
    }

    /**
     * Free height between the top bar's bottom and the controls' top. Before the controls are
     * placed, it falls back to the parent height minus the bar and the controls, and then to the
     * container's current height.
     */
    private fun getPreviewHeight(): Int {
        val controlsTop = (findViewCached(R.id.bottom_controls) as LinearLayout).top
        val previewTop = (findViewCached(R.id.top_bar) as QMUITopBarLayout).bottom
        if (controlsTop > previewTop) return controlsTop - previewTop

        val card = (findViewCached(R.id.camera_container) as FrameLayout).parent as? View
        val cardHeight = card?.height ?: 0
        val controlHeight = (findViewCached(R.id.bottom_controls) as LinearLayout).height
        val availableHeight = cardHeight - previewTop - controlHeight
        return if (availableHeight > 0) availableHeight else (findViewCached(R.id.camera_container) as FrameLayout).height
    }

    /**
     * Ten steps per 1x. Examples: 1.0 gives 0, 2.5 gives 15, 3.0 gives 20, and 1.25 gives 3
     * because it rounds to the nearest step.
     */
    private fun zoomToProgress(value: Float) = Math.round((value.coerceIn(1f, maxZoom) - 1f) * 10)

    /**
     * Inverse of zoomToProgress: progress 15 gives 2.5x, and values outside 0..20 are clamped, so
     * the result stays in 1..3.
     */
    private fun zoomFromProgress(progress: Int) = 1f + progress.coerceIn(0, 20) / 10f

    // flash mode 1: on, 2: off
    private fun flashCaptureMode() = if (flashMode == "on") 1 else 2

    /**
     * Finds the Camera2 id facing the same way as lensFacing and returns its largest JPEG output
     * size whose shape matches inverseAspect, or the largest size of any shape when none match.
     * Any missing camera, map or sizes, or any exception, yields null, and startCameraWith then
     * binds by aspect only.
     */
    private fun chooseCaptureSize(): Size? {
        return try {
            val manager = getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return null
            val targetFacing = lensFacingValue()
            val cameraId = manager.cameraIdList.firstOrNull { id ->
                val characteristics = manager.getCameraCharacteristics(id)
                characteristics.get(CameraCharacteristics.LENS_FACING) == targetFacing
            } ?: return null
            val characteristics = manager.getCameraCharacteristics(cameraId)
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: return null
            val sizes = map.getOutputSizes(ImageFormat.JPEG)
                ?.filter { it.width > 0 && it.height > 0 }
                ?.toList()
                .orEmpty()
            if (sizes.isEmpty()) return null

            val targetAspect = inverseAspect
            // For "3:4", 4000x3000 (1.333) matches and 4000x2250 (1.778) does not. Area is
            // computed in Long so the product of two large sides cannot overflow Int.
            val matchingSizes = sizes.filter { matchesRatio(it, targetAspect) }
            (matchingSizes.ifEmpty { sizes }).maxByOrNull { it.width.toLong() * it.height.toLong() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Compares long side over short side, so portrait and landscape sizes of the same shape both
     * match within a 0.02 tolerance.
     */
    private fun matchesRatio(size: Size, targetAspect: Float): Boolean {
        val shortSide = minOf(size.width, size.height).toFloat()
        if (shortSide <= 0f) return false
        val sizeAspect = max(size.width, size.height).toFloat() / shortSide
        return abs(sizeAspect - targetAspect) <= 0.02f
    }

    /**
     * Maps the 0/1 lensFacing field to the Camera2 facing constants used by chooseCaptureSize.
     */
    private fun lensFacingValue(): Int {
        return if (lensFacing == 0) {
            CameraCharacteristics.LENS_FACING_FRONT
        } else {
            CameraCharacteristics.LENS_FACING_BACK
        }
    }

    /**
     * SENSOR_DELAY_UI limits the event rate to what the level line needs. Without an accelerometer
     * this does nothing.
     */
    private fun registerSensor() {
        accelerometer?.let {
            sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    /**
     * Rebinds because the aspect index and capture size depend on the ratio.
     */
    private fun applyRatio() {
        // The ratio only changes the output for "原图"; with a custom shape aspect stays 1, and the
        // ratio is still stored for later.
        ratio = pendingRatio
        savePrefs()
        refreshUi()
        startCamera()
    }

    /**
     * Custom shapes turn the grid off, and the camera is rebound because the aspect index and
     * capture size follow the shape.
     */
    private fun applyShapeSetting() {
        shape = pendingShape
        if (isShapeCustom()) gridOn = false
        savePrefs()
        refreshUi()
        startCamera()
    }

    /**
     * Only stages the value; the camera zoom changes when the "zoom" action runs applyZoom.
     */
    private fun setZoomValue(value: Float) {
        pendingZoom = value
    }

    /**
     * The staged zoom is clamped again, because it may come from any seek position.
     */
    private fun applyZoom() {
        zoom = clampZoom(pendingZoom)
        applyCameraSettings()
        savePrefs()
        refreshUi()
    }

    private fun applyTimer() {
        timerSeconds = pendingTimer
        savePrefs()
        refreshUi()
    }

    /**
     * A timer of 0 shoots at once; any other value runs the countdown, which calls shutter at the
     * end.
     */
    private fun shutterOrCountdown() {
        if (timerSeconds > 0) {
            startCountdown(timerSeconds)
        } else {
            shutter()
        }
    }

    /**
     * The delayed pre-capture path is used only when the camera has a flash unit; otherwise the
     * photo is taken at once.
     */
    private fun shutter() {
        if (flashMode == "pre_capture" && flashSupported) {
            scheduleCapture()
        } else {
            takePicture()
        }
    }

    /**
     * Every stored value is passed through a sanitizer or clamp with the current field as default,
     * so corrupt or missing entries fall back to known values. The grid is forced off for custom
     * shapes, and the pending copies start equal to the committed values.
     */
    private fun loadPrefs() {
        ratio = sanitizeRatio(prefs.getValue("colormo_camera_ratio", ratio))
        shape = sanitizeShape(prefs.getValue("colormo_camera_shape", shape))
        zoom = clampZoom(prefs.getFloat("colormo_camera_zoom", zoom))
        lensFacing = facingIndex(prefs.getInt("colormo_camera_lens_facing", lensFacing))
        mirrorOn = prefs.getBoolean("colormo_camera_mirror_on", mirrorOn)
        flashMode = readFlashMode()
        timerSeconds = sanitizeTimer(prefs.getInt("colormo_camera_timer_seconds", timerSeconds))
        gridOn = prefs.getBoolean("colormo_camera_grid_on", gridOn) && !isShapeCustom()
        levelOn = prefs.getBoolean("colormo_camera_level_on", levelOn)
        highQuality = prefs.getBoolean("colormo_camera_quality_high", highQuality)
        filter = resolveFilterName(prefs.getValue("colormo_camera_filter", filter))
        pendingFilter = filter
        pendingRatio = ratio
        pendingShape = shape
        pendingZoom = zoom
        pendingTimer = timerSeconds
    }

    /**
     * A non-empty shape from the intent replaces the stored shape and is saved, so it also becomes
     * the default for the next launch.
     */
    private fun readInitialShape() {
        val initialShape = intent.getStringExtra(EXTRA_INITIAL_SHAPE).orEmpty()
        if (initialShape.isEmpty()) return
        shape = sanitizeShape(initialShape)
        pendingShape = shape
        if (isShapeCustom()) gridOn = false
        savePrefs()
    }

    /**
     * The string key wins when present; without it, the boolean key chooses between "on" and
     * "off".
     */
    private fun readFlashMode(): String {
        return when {
            prefs.contains("colormo_camera_flash_mode") -> sanitizeFlashMode(prefs.getValue("colormo_camera_flash_mode", "off"))
            prefs.getBoolean("colormo_camera_flash_on", false) -> "on"
            else -> "off"
        }
    }

    /**
     * Writes every setting at once, including both flash keys, so readFlashMode gives the same
     * mode whichever key it reads.
     */
    private fun savePrefs() {
        prefs.putValue("colormo_camera_ratio", ratio)
        prefs.putValue("colormo_camera_shape", shape)
        prefs.putFloat("colormo_camera_zoom", zoom)
        prefs.putInt("colormo_camera_lens_facing", lensFacing)
        prefs.putBoolean("colormo_camera_mirror_on", mirrorOn)
        prefs.putValue("colormo_camera_flash_mode", flashMode)
        prefs.putBoolean("colormo_camera_flash_on", flashMode == "on")
        prefs.putInt("colormo_camera_timer_seconds", timerSeconds)
        prefs.putBoolean("colormo_camera_grid_on", gridOn)
        prefs.putBoolean("colormo_camera_level_on", levelOn)
        prefs.putBoolean("colormo_camera_quality_high", highQuality)
        prefs.putValue("colormo_camera_filter", filter)
    }

    private fun sanitizeRatio(value: String): String = if (value in listOf("1:1", "3:4", "9:16")) value else "3:4"

    private fun sanitizeShape(value: String): String {
        return if (value in listOf("原图", "正方形", "圆形", "三角形")) value else "原图"
    }

    private fun sanitizeFlashMode(value: String): String {
        return if (value in listOf("off", "on", "pre_capture")) value else "off"
    }

    /**
     * Any stored value other than 0 selects the back camera.
     */
    private fun facingIndex(value: Int): Int {
        return if (value == 0) 0 else 1
    }

    /**
     * Unknown or removed filter names fall back to "原图".
     */
    private fun resolveFilterName(name: String): String {
        return if (ColorMoFilters.presets.any { it.name == name }) name else "原图"
    }

    /**
     * Any value other than "off" or "on" leads back to "off", which closes the cycle.
     */
    private fun nextFlashMode(): String {
        return when (flashMode) {
            "off" -> "on"
            "on" -> "pre_capture"
            else -> "off"
        }
    }

    private fun sanitizeTimer(value: Int): Int {
        return if (value in listOf(0, 3, 5, 10)) value else 0
    }

    /**
     * Each run shows remaining and reschedules itself a second later; when remaining reaches 0 it
     * hides the digits, re-enables the shutter and shoots. It posts itself again, so the same
     * instance stored in countdownRunnable is what cancelCountdown removes.
     */
    private inner class CountdownRunnable(private var remaining: Int) : Runnable {
        override fun run() {
            if (remaining > 0) {
                (findViewCached(R.id.tv_countdown) as TextView).text = remaining.toString()
                remaining--
                handler.postDelayed(this, 1000)
            } else {
                (findViewCached(R.id.tv_countdown) as TextView).visibility = View.GONE
                (findViewCached(R.id.btn_shutter) as TextView).isEnabled = true
                shutter()
            }
        }
    }

    /**
     * Memoizes findViewById by id. Null results are not cached, so a view that is not yet in the
     * hierarchy can still be found later.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    companion object {
        private const val EXTRA_INITIAL_SHAPE = "extra_initial_shape"

        /**
         * An empty shape adds no extra, so readInitialShape keeps the stored shape.
         */
        fun createIntent(context: Context, initialShape: String): Intent {
            val intent = Intent(context, ColorMoCameraActivity::class.java)
            if (initialShape.isNotEmpty()) {
                intent.putExtra(EXTRA_INITIAL_SHAPE, initialShape)
            }
            return intent
        }
    }
}
