/*
 * Shows nearby properties and cases as spinning 3D objects over the ARCore camera image, placed
 * from the player's GPS position and compass heading, and opens a property card or a claim screen
 * when one is tapped. onCreate sets up the GL surface and a location subscription. The first
 * location starts the marker subscription, which rebuilds the anchor list, and later locations
 * plus the first azimuth seen while tracking set each anchor's position. On the GL thread,
 * onDrawFrame updates the session, draws the camera background and every anchor, and hit-tests the
 * latest tap. UI work is posted back to the main thread through handler. The anchors list is
 * shared between both threads and is replaced with a new list rather than changed in place.
 */
package com.talratro.landlordgo.base.ar

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.opengl.GLES20.GL_COLOR_BUFFER_BIT
import android.opengl.GLES20.GL_DEPTH_BUFFER_BIT
import android.opengl.GLES20.GL_TRUE
import android.opengl.GLES20.GL_VIEWPORT
import android.opengl.GLES20.glClear
import android.opengl.GLES20.glClearColor
import android.opengl.GLES20.glClearDepthf
import android.opengl.GLES20.glGetIntegerv
import android.opengl.GLES20.glViewport
import android.opengl.GLSurfaceView
import android.opengl.GLU.gluUnProject
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import com.google.android.gms.maps.model.LatLng
import com.google.ar.core.ArCoreApk
import com.google.ar.core.CameraConfig
import com.google.ar.core.CameraConfigFilter
import com.google.ar.core.Config
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.UnavailableApkTooOldException
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.google.ar.core.exceptions.UnavailableSdkTooOldException
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.ar.helpers.ArLifecycleController
import com.talratro.landlordgo.base.ar.helpers.AzimuthProvider
import com.talratro.landlordgo.base.ar.helpers.TouchController
import com.talratro.landlordgo.base.ar.rendering.BackgroundRenderer
import com.talratro.landlordgo.base.ar.rendering.CommonRenderer
import com.talratro.landlordgo.base.ar.rendering.EpicRenderer
import com.talratro.landlordgo.base.ar.rendering.LegendaryRenderer
import com.talratro.landlordgo.base.ar.rendering.MarkerRenderer
import com.talratro.landlordgo.base.ar.rendering.RareRenderer
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.cases.CaseRarity
import com.talratro.landlordgo.base.cases.ClaimCaseActivity
import com.talratro.landlordgo.base.databinding.ActivityArBinding
import com.talratro.landlordgo.base.location.LocationRepository
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.base.map.MapMarker
import com.talratro.landlordgo.base.map.util.MapUtils
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.base.permissions.PermissionHelper
import com.talratro.landlordgo.base.portfolio.PortfolioRouter
import com.talratro.landlordgo.base.propertycard.PropertyActions
import com.talratro.landlordgo.base.propertycard.PropertyCardFragment
import com.talratro.landlordgo.base.propertycard.PropertyCardDelegate
import com.talratro.landlordgo.base.propertycard.PropertyState
import com.talratro.landlordgo.base.animation.CashCoinsAnimator.ActionSheetHost
import com.talratro.landlordgo.base.ui.FullScreen
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.nio.IntBuffer
import java.util.ArrayList
import java.util.EnumSet
import javax.inject.Inject
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

@TargetApi(Build.VERSION_CODES.N)
class ArActivity : DaggerAppCompatActivity(), GLSurfaceView.Renderer,
    PropertyCardFragment.Listener,
    PropertyActions.Listener,
    ActionSheetHost {
    companion object {
        fun newIntent(context: Context) =
            Intent(context, ArActivity::class.java)
    }

    @Inject
    lateinit var propertyCardDelegate: PropertyCardDelegate

    @Inject
    lateinit var portfolioRouter: PortfolioRouter

    @Inject
    lateinit var locationRepository: LocationRepository

    @Inject
    lateinit var mapMarkersObservable: Observable<List<MapMarker>>

    @Inject
    lateinit var audioPlayer: AudioPlayer

    private lateinit var binding: ActivityArBinding

    /**
     * Written on the GL thread in onDrawFrame from the camera's tracking state; gates anchor
     * drawing and the one-time azimuth capture in onAzimuthReceived.
     */
    private var isTracking = false
    /**
     * Stays null until the first marker list arrives; afterwards it is only ever swapped for a new
     * list, so the GL thread can iterate the list it already read.
     */
    private var anchors: MutableList<Anchor>? = null
    private var location: LatLng? = null
    private var session: Session? = null
    /**
     * Holds the location and marker subscriptions so onDestroy can end both at once.
     */
    private val disposables = CompositeDisposable()
    /**
     * Created while the activity is being built on the main thread, so its posts run on the main
     * looper; the GL thread uses it for every view change and screen launch.
     */
    private val handler = Handler()

    private val backgroundRenderer = BackgroundRenderer()
    private val markerRenderer = MarkerRenderer()
    private val commonRenderer = CommonRenderer()
    private val rareRenderer = RareRenderer()
    private val epicRenderer = EpicRenderer()
    private val legendaryRenderer = LegendaryRenderer()

    /**
     * Reused each frame for every anchor's translation, so it only stays valid between the
     * Pose.toMatrix call and that anchor's draw and hit test.
     */
    private val modelMatrix = FloatArray(16)
    /**
     * Filled from the frame's light estimate and passed to every renderer draw in the same frame.
     */
    private val colorCorrection = FloatArray(4)
    /**
     * Cleared after ARCore reports INSTALL_REQUESTED, so the next resume asks requestInstall not
     * to prompt again.
     */
    private var shouldRequestInstall = true
    /**
     * Four ints for the x, y, width and height of the GL viewport, read back when a tap is
     * unprojected.
     */
    private val viewportBuffer = IntBuffer.allocate(4)
    /**
     * The near and far points keep their last values if an unprojection fails, so a hit test can
     * then run against the previous tap's ray.
     */
    private val nearPoint = FloatArray(3)
    private val farPoint = FloatArray(3)
    private val unprojectTemp = FloatArray(4)
    /**
     * Captured only once, from the first reading that arrives while tracking; later readings are
     * ignored, so the anchor layout keeps the heading the world had when tracking began.
     */
    private var azimuth: Float? = null

    /**
     * Drops any queued taps so the same touch does not open a second screen, then launches the
     * claim screen only if a location is known.
     */
    private fun forwardMarkerClick(marker: MapMarker.CaseMarker) {
        touchController.clearTaps()

        location?.let {
            val location = MapUtils.toLocation(it)
            startActivity(
                ClaimCaseActivity.createIntent(
                    this,
                    marker.caseId,
                    location,
                    marker.rarity
                )
            )
        }
    }

    private val lifecycleController by lazy {
        ArLifecycleController(this)
    }

    /**
     * Set as the surface's touch listener in onCreate; onDrawFrame takes at most one tap from it
     * per frame.
     */
    private val touchController by lazy {
        TouchController(this)
    }

    /**
     * Its callback can fire before tracking starts; such readings are ignored by
     * onAzimuthReceived.
     */
    private val azimuthProvider by lazy {
        AzimuthProvider(this) { newAzimuth ->
            onAzimuthReceived(newAzimuth)
        }
    }

    /**
     * The first fix starts the marker subscription, so updateMarkers always finds a location.
     * Later fixes only move the anchors that already exist, and they are dropped until the azimuth
     * is known.
     */
    private fun locationReceived(location: LatLng) {
        val firstLocation = this.location == null

        this.location = location


        if (firstLocation) {
            subscribeMarkers()
        } else {
            anchors?.let { updateAnchors(location, it) }
        }
    }

    /**
     * Fires for every compass reading, but only the first one received while tracking is stored
     * and triggers a placement of the existing anchors.
     */
    private fun onAzimuthReceived(newAzimuth: Float) {
        if (isTracking && azimuth == null) {
            azimuth = newAzimuth

            location?.let {
                anchors?.let { anchors ->
                    updateAnchors(it, anchors)
                }
            }
        }
    }

    /**
     * Builds the session once, on the first resume where ARCore is installed, and then resumes it
     * along with the surface and lifecycle controller. Any failure, including an ARCore install or
     * compatibility exception, is shown through showError.
     */
    private fun resumeSession() {
        try {
            if (session == null) {
                // With shouldRequestInstall false, a resume after the user returns from the
                // install flow gets INSTALLED, or an exception, instead of another prompt.
                when (ArCoreApk.getInstance().requestInstall(this, shouldRequestInstall)) {
                    ArCoreApk.InstallStatus.INSTALLED -> {
                        // Plane finding is off because anchors are placed from GPS rather than
                        // detected surfaces; LATEST_CAMERA_IMAGE makes session.update return
                        // without waiting for a new camera frame.
                        session = Session(this).apply {
                            configure(
                                Config(this)
                                    .setPlaneFindingMode(Config.PlaneFindingMode.DISABLED)
                                    .setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE)
                            )

                            // Only camera configs that avoid the depth sensor are requested; the
                            // first match is used, and if none is returned the session keeps its
                            // default config.
                            CameraConfigFilter(this).apply {
                                depthSensorUsage = EnumSet.of(
                                    CameraConfig.DepthSensorUsage.DO_NOT_USE
                                )
                            }.let { cameraFilter ->
                                getSupportedCameraConfigs(
                                    cameraFilter
                                )?.firstOrNull()?.let { cameraConfig ->
                                    setCameraConfig(cameraConfig)
                                }
                            }
                        }
                    }

                    ArCoreApk.InstallStatus.INSTALL_REQUESTED -> {
                        this.shouldRequestInstall = false
                    }
                    else -> null
                }
            }

            // When no session exists, because the install is pending or another status came back,
            // the surface and controller are not resumed either.
            session ?: return

            session?.resume()
            binding.surfaceView.onResume()
            lifecycleController.onResume()
        } catch (e: Throwable) {
            showError(e)
        }
    }

    /**
     * The EGL context is preserved across pauses so textures created in onSurfaceCreated survive;
     * this asks for OpenGL ES 2 with RGBA8888 colour, a 16-bit depth buffer and no stencil, and
     * renders continuously.
     */
    private fun configureSurface() = with(binding.surfaceView) {
        preserveEGLContextOnPause = true
        setEGLContextClientVersion(2)
        setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        setRenderer(this@ArActivity)
        renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        setWillNotDraw(false)
    }

    /**
     * Reports the error first, then shows the toast through the handler, since this is also called
     * from the GL thread where a toast cannot be built.
     */
    private fun showError(error: Throwable) {
        ErrorHandler.handle(error)
        handler.post {
            val message = when (error) {
                is UnavailableUserDeclinedInstallationException,
                is UnavailableApkTooOldException,
                is UnavailableSdkTooOldException,
                is UnavailableDeviceNotCompatibleException -> LocalisationManager.getString(this, R.string.base_ar_not_supported)
                else -> LocalisationManager.getString(this, R.string.base_ar_not_supported)
            }

            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Clears pending taps, plays the property's category sound, then opens the card in its buy
     * state.
     */
    private fun showBuyProperty(marker: MapMarker.PropertyMarker) {
        touchController.clearTaps()

        audioPlayer.playCategorySound(marker.property.categoryId)

        propertyCardDelegate.showProperty(marker.property.id, PropertyState.BUY_PROPERTY_STATE)
    }

    /**
     * Each Android location is converted to LatLng before locationReceived sees it.
     */
    private fun subscribeLocation() {
        locationRepository.locationUpdates()
            .map { MapUtils.androidLocationToLatLng(it) }
            .subscribe(::locationReceived)
            .let(disposables::add)
    }

    /**
     * Markers are computed off the main thread and delivered on it, so updateMarkers and the
     * handler posts inside it run on the main thread; an equal list in a row is skipped.
     */
    private fun subscribeMarkers() {
        mapMarkersObservable
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe(::updateMarkers)
            .let(disposables::add)
    }

    /**
     * Nothing moves until an azimuth exists; sin and cos take it as radians, and they are computed
     * once and shared by every anchor.
     */
    private fun updateAnchors(location: LatLng, anchors: List<Anchor>) {
        val azimuth = azimuth ?: return
        val sinBearing = sin(azimuth)
        val cosBearing = cos(azimuth)

        anchors.forEach { anchor ->
            anchor.updatePosition(location, sinBearing, cosBearing)
        }
    }

    /**
     * Rebuilds every anchor from scratch, so each one gets a fresh random rotation; property
     * anchors also start an async texture load. Markers of any other type are skipped, and if no
     * location is known the anchors end up empty.
     */
    private fun updateMarkers(markers: List<MapMarker>) {
        val next = ArrayList<Anchor>()
        val location = location

        if (location != null) {
            markers.forEach { marker ->
                when (marker) {
                    is MapMarker.PropertyMarker -> {
                        MarkerAnchor(marker).also {
                            // Bitmap loading starts from the main thread, while the callback sends
                            // the upload to the GL thread through queueEvent.
                            handler.post {
                                val assetUrl = it.assetUrl
                                markerRenderer.loadBitmap(this, assetUrl) { bitmap ->
                                    // Textures can only be uploaded on the GL thread
                                    binding.surfaceView.queueEvent {
                                        try {
                                            // An upload queued before the activity was destroyed
                                            // is skipped, not applied to a renderer that is going
                                            // away.
                                            if (!isDestroyed) {
                                                markerRenderer.setTexture(assetUrl, bitmap)
                                            }
                                        } catch (e: IllegalStateException) {
                                            ErrorHandler.handle(e)
                                        } catch (e: IllegalArgumentException) {
                                            ErrorHandler.handle(e)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    is MapMarker.CaseMarker -> CaseAnchor(marker)
                    else -> null
                }?.let(next::add)
            }

            next.sortBy { anchor ->
                val markerLocation = when (anchor) {
                    is MarkerAnchor -> anchor.marker.property.location
                    is CaseAnchor -> anchor.marker.location
                    else -> null
                }

                // Distance is the straight-line difference in raw degrees; for example, offsets of
                // 0.003 and 0.004 degrees give 0.005. A marker with no location counts as 0.
                if (markerLocation != null) {
                    val latitude = location.latitude - markerLocation.latitude
                    val longitude = location.longitude - markerLocation.longitude
                    sqrt(latitude * latitude + longitude * longitude)
                } else 0.0
            }

            next.shuffle()
            updateAnchors(location, next)
        }

        // Assigned last, as a new list, so a frame in progress keeps drawing the list it already
        // read.
        anchors = next
    }

    override fun closePropertyCard() = propertyCardDelegate.dismiss()

    /**
     * CLEAR_TOP brings an existing portfolio activity to the front and closes the activities above
     * it.
     */
    override fun openPortfolio() {
        val intent = portfolioRouter.createIntent(this).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        startActivity(intent)
    }

    override fun cardDelegate(): PropertyCardFragment.Delegate = propertyCardDelegate

    /**
     * No animation is played here; the completion runs at once so the caller's flow still
     * continues.
     */
    override fun animateCash(cash: Long, fromView: View, completion: (() -> Unit)?) {
        completion?.invoke()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_ar)
        configureSurface()
        // Location updates start here, before any permission check in onResume; markers wait until
        // the first location arrives.
        subscribeLocation()
        binding.surfaceView.setOnTouchListener(touchController)
    }

    override fun onDestroy() {
        // Ends the location and marker subscriptions and the AR session before the activity goes away.
        disposables.dispose()
        session?.close()
        super.onDestroy()
    }

    /**
     * Runs on the GL thread. Each frame updates the session, draws the camera image and, once
     * tracking, location and azimuth are all known, draws every anchor and tests it against the
     * latest tap. A tapped anchor is then handled on the main thread.
     */
    override fun onDrawFrame(gl: GL10) {
        // Clearing comes before the session check so the screen shows the clear colour while no
        // session exists.
        glClear(GL_COLOR_BUFFER_BIT or GL_DEPTH_BUFFER_BIT)
        val session = session ?: return

        lifecycleController.updateSessionIfNeeded(session)

        try {
            val cameraTexture = backgroundRenderer.textureId()

            // A camera texture id of -1 skips the whole frame, before the session is given any
            // texture.
            if (cameraTexture == -1) {
                return
            }

            session.setCameraTextureName(cameraTexture)
            // May throw, for example while the camera is unavailable; the catch below routes that
            // to showError, and the next frame tries again.
            val frame = session.update()
            val camera = frame.camera
            val projectionMatrix = FloatArray(16)
            val viewMatrix = FloatArray(16)

            // Near and far clip planes of 0.1 and 100 world units; the unprojected tap ray uses
            // the same two planes.
            camera.getProjectionMatrix(
                projectionMatrix, 0,
                0.1f,
                100.0f
            )

            camera.getViewMatrix(viewMatrix, 0)
            backgroundRenderer.draw(frame)

            val touch = touchController.pollTap()
            val trackingNow = camera.trackingState == TrackingState.TRACKING

            // Only changes of state are posted, so the spinner is not updated every frame; it is
            // shown while tracking is lost.
            if (isTracking != trackingNow) {
                isTracking = trackingNow
                handler.post {
                    binding.trackingSpinner.visibility = if (trackingNow) View.GONE else View.VISIBLE
                }
            }

            // A tap polled on a frame that returns here is consumed without effect.
            if (!isTracking) return
            if (location == null || azimuth == null) return

            frame.lightEstimate
                .getColorCorrection(colorCorrection, 0)

            // hit records that a tap arrived this frame; without it, the near and far points from
            // an older tap would be tested again.
            var hit = touch != null
            if (touch != null) {
                // Unproject the touch on the far and near planes to get a ray for hit testing
                glGetIntegerv(GL_VIEWPORT, viewportBuffer)
                val viewport = viewportBuffer.array()
                // GL window coordinates start at the bottom-left while touch coordinates start at
                // the top-left, so y is flipped; on a 1920-pixel-high viewport, a tap at y 400
                // becomes 1520.
                val y = viewport[3] - touch.y

                // Window depth 1 maps to the far clip plane; dividing by the fourth component
                // turns the homogeneous result into a world point.
                if (gluUnProject(
                        touch.x, y, 1f, viewMatrix, 0, projectionMatrix,
                        0, viewport, 0, unprojectTemp, 0
                    ) == GL_TRUE
                ) {
                    (0..2).forEach { farPoint[it] = unprojectTemp[it] / unprojectTemp[3] }
                }

                // Window depth 0 gives the point on the near clip plane, the start of the hit-test
                // ray.
                if (gluUnProject(
                        touch.x, y, 0f, viewMatrix, 0, projectionMatrix,
                        0, viewport, 0, unprojectTemp, 0
                    ) == GL_TRUE
                ) {
                    (0..2).forEach { nearPoint[it] = unprojectTemp[it] / unprojectTemp[3] }
                }
            }

            // Anchors are tested in list order and each hit overwrites this, so when several
            // overlap the last one in the list wins.
            var found: Anchor? = null

            anchors?.forEach { anchor ->
                when (anchor) {
                    is CaseAnchor -> {
                        val position = anchor.position
                        Pose.makeTranslation(position[0], position[1], position[2])
                            .toMatrix(modelMatrix, 0)

                        // The when covers every rarity, so adding a rarity requires a renderer
                        // here as well.
                        val renderer = when (anchor.marker.rarity) {
                            CaseRarity.COMMON -> commonRenderer
                            CaseRarity.RARE -> rareRenderer
                            CaseRarity.EPIC -> epicRenderer
                            CaseRarity.LEGENDARY -> legendaryRenderer
                        }

                        val rotation = anchor.updateRotation()
                        // The scale of 3 and the rotation given here must match those passed to
                        // hitTest, or taps would be tested against a different shape than the one
                        // drawn.
                        renderer.updateModelMatrix(modelMatrix, 3.0f, rotation)
                        renderer.draw(viewMatrix, projectionMatrix, colorCorrection)

                        if (hit && renderer.hitTest(
                                nearPoint,
                                farPoint,
                                anchor.position,
                                3.0f,
                                rotation
                            )
                        ) {
                            found = anchor
                        }
                    }
                    is MarkerAnchor -> {
                        val rotation = anchor.updateRotation()

                        Pose.makeTranslation(
                            anchor.position[0],
                            anchor.position[1],
                            anchor.position[2]
                        ).toMatrix(modelMatrix, 0)

                        markerRenderer.apply {
                            updateModelMatrix(
                                modelMatrix,
                                3.0f,
                                rotation
                            )
                            draw(
                                viewMatrix,
                                projectionMatrix,
                                colorCorrection,
                                anchor.color,
                                anchor.assetUrl
                            )
                        }

                        if (hit && markerRenderer.hitTest(
                                nearPoint,
                                farPoint,
                                anchor.position,
                                3.0f,
                                rotation
                            )
                        ) {
                            found = anchor
                        }
                    }
                }
            }

            // Screens are opened on the main thread; only one anchor is handled per tap.
            found?.let { marker ->
                handler.post {
                    when (marker) {
                        is MarkerAnchor -> showBuyProperty(marker.marker)
                        is CaseAnchor -> {
                            // The claimed case is removed so it is no longer drawn or hit on later
                            // frames, in a new list, as the GL thread may be going through this one.
                            anchors = anchors?.minus(marker)?.toMutableList()
                            forwardMarkerClick(marker.marker)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            showError(e)
        }
    }

    /**
     * The azimuth provider stops even when no session was ever created.
     */
    override fun onPause() {
        // Shutdown runs in reverse of the resume order: the lifecycle controller, then the surface,
        // then the session.
        super.onPause()
        azimuthProvider.stop()
        session?.let {
            lifecycleController.onPause()
            binding.surfaceView.onPause()
            it.pause()
        }
    }

    /**
     * A denial with no rationale to show sends the user to app settings. A denial always finishes
     * the activity; a grant needs no action here because the next onResume starts the session.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (!PermissionHelper.hasPermission(this)) {
            if (!PermissionHelper.shouldShowRationale(this)) {
                PermissionHelper.openAppSettings(this)
            }
            finish()
        }
    }

    /**
     * Without the permission, neither the session nor the azimuth provider starts; the permission
     * result decides what happens next.
     */
    override fun onResume() {
        super.onResume()

        if (!PermissionHelper.hasPermission(this)) {
            PermissionHelper.requestPermission(this)
        } else {
            resumeSession()
            azimuthProvider.start()
        }
    }

    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        lifecycleController.onSurfaceChanged(width, height)
        glViewport(0, 0, width, height)
    }

    /**
     * Runs on the GL thread whenever a new EGL context is made; every renderer must be created
     * here before onDrawFrame can draw with it.
     */
    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        // This blue-ish colour shows wherever the camera image is not drawn, such as before a
        // session exists.
        glClearColor(0.121f, 0.25f, 0.549f, 1f)
        glClearDepthf(1.0f)

        try {
            // A failure in any renderer stops the creation of the ones after it, and the error is
            // only shown.
            backgroundRenderer.createOnGlThread(this)
            markerRenderer.createOnGlThread(this)
            commonRenderer.createOnGlThread(this)
            rareRenderer.createOnGlThread(this)
            epicRenderer.createOnGlThread(this)
            legendaryRenderer.createOnGlThread(this)
        } catch (e: Throwable) {
            showError(e)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            FullScreen.apply(this)
        }
    }

    /**
     * Places a map item in AR space from its degree offset to the player and spins it about its
     * axis at a fixed rate; subclasses supply the location and the height above the origin.
     */
    private abstract class Anchor {
        /**
         * Null until the first updateRotation call, so the first frame adds no rotation.
         */
        private var lastTimeMillis: Long? = null
        val position = FloatArray(3)
        private val rotationSpeed = (PI.toFloat() / 2)
        /**
         * Starts at a random angle between 0 and 360 degrees, so anchors created together do not
         * turn in step.
         */
        private var rotation = Math.toDegrees(Math.random() * 2f * PI.toFloat()).toFloat()

        // Keeps both offsets between 3 and 60, preserving their direction where that range allows
        private fun clampOffset(xOffset: Float, yOffset: Float): Pair<Float, Float> {
            // Example: offsets (1, 30) are not both in range; y is in range, so x becomes 3 and y
            // scales to 30 × 3 / 1 = 90, then y is held to 60, giving (3, 60). Offsets (0, 0) give
            // NaN for x and 3 for y, and NaN ends as 3, so the result is (3, 3).
            val absX = abs(xOffset)
            val absY = abs(yOffset)

            return if (absX >= 3.0f && absX <= 60.0f &&
                absY >= 3.0f && absY <= 60.0f
            ) {
                Pair(xOffset, yOffset)
            } else {
                val xNorm = if (xOffset < 0) -1f else 1f
                val yNorm = if (yOffset < 0) -1f else 1f

                var x: Float
                var y: Float

                when {
                    absY < 3.0f -> {
                        // Scaling both values by the same factor keeps the x to y ratio and so the
                        // direction; this raises y to 3.
                        x = absX * 3.0f / absY
                        y = 3.0f
                    }
                    absY > 60.0f -> {
                        x = absX * 60.0f / absY
                        y = 60.0f
                    }
                    else -> {
                        x = absX
                        y = absY
                    }
                }

                when {
                    // x is now brought into range by scaling y along with it, which can push y
                    // back out of range.
                    x < 3.0f -> {
                        y = y * 3.0f / x
                        x = 3.0f
                    }
                    x > 60.0f -> {
                        y = y * 60.0f / x
                        x = 60.0f
                    }
                }

                // A second scaling can leave the other offset out of range, and a zero offset gives
                // no number; both end within the range.
                (xNorm * x.inOffsetRange()) to (yNorm * y.inOffsetRange())
            }
        }

        /**
         * NaN comes from 0 divided by 0 when both offsets are zero; it becomes the minimum of 3.
         */
        private fun Float.inOffsetRange() = if (isNaN()) 3.0f else coerceIn(3.0f, 60.0f)

        /**
         * Turns at π/2 radians per second, or 90 degrees per second, so 500 ms between calls adds
         * 45 degrees. The value is in degrees and is never wrapped back to 360.
         */
        fun updateRotation(): Float {
            val currentTimeMillis = System.currentTimeMillis()

            lastTimeMillis?.let { lastTime ->
                val deltaTime = currentTimeMillis - lastTime
                rotation += (rotationSpeed) * (deltaTime / 1000f) * 180f / PI.toFloat()
            }

            lastTimeMillis = currentTimeMillis
            return rotation
        }

        abstract val location: LatLng

        abstract val height: Float

        /**
         * Each degree of difference counts as 10,000 units, so a longitude difference of 0.001
         * gives an x offset of 10. x grows when the anchor is east of the player, and y grows when
         * the anchor is south of the player.
         */
        fun updatePosition(location: LatLng, sinBearing: Float, cosBearing: Float) {

            val (offsetX, offsetY) = with(Pair(
                (this@Anchor.location.longitude - location.longitude)
                    .toFloat() * 10_000f,
                (location.latitude - this@Anchor.location.latitude)
                    .toFloat() * 10_000f
            )) {
                clampOffset(first, second)
            }

            // Rotate the offset by the bearing
            position[0] = (sinBearing * offsetY) + (cosBearing * offsetX)
            // Height is set on its own axis, so the bearing only turns the ground-plane offset.
            position[1] = height
            position[2] = (cosBearing * offsetY) - (sinBearing * offsetX)
        }
    }

    private class CaseAnchor(val marker: MapMarker.CaseMarker) : Anchor() {
        override val location: LatLng = MapUtils.toLatLng(marker.location)

        /**
         * Cases float 3 units up, while property markers sit at height 0.
         */
        override val height = 3.0f
    }

    private class MarkerAnchor(val marker: MapMarker.PropertyMarker) : Anchor() {
        /**
         * Channels run from 0 to 255; alpha stays 255 even when a colour is parsed.
         */
        var color = floatArrayOf(255f, 255f, 255f, 255f)
            private set

        init {
            marker.colorHex?.let {
                // Color.parseColor throws IllegalArgumentException for a hex string it cannot
                // parse, which makes the constructor throw as well.
                val parsed = Color.parseColor(it)
                color[0] = Color.red(parsed).toFloat()
                color[1] = Color.green(parsed).toFloat()
                color[2] = Color.blue(parsed).toFloat()
            }
        }

        override val location: LatLng = MapUtils.toLatLng(marker.property.location)
        /**
         * Also used as the key that ties the uploaded texture to this marker when it is drawn.
         */
        val assetUrl: String = marker.asset.assetUrl

        override val height = 0f
    }
}
