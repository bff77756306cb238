package com.talratro.landlordgo.base.map

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.SupportMapFragment
import com.jakewharton.rxrelay2.PublishRelay
import java.util.HashMap

/**
 * MapFragment that notifies of touch events.
 */
class TouchMapFragment : SupportMapFragment() {

    /**
     * Holds the map view from super, because getView returns it instead of the wrapping
     * TouchEventLayout.
     */
    private var fragmentView: View? = null
    private var cachedViews: HashMap<Any, Any>? = null

    private val touchLayout by lazy { context?.let { TouchEventLayout(it) } }

    /**
     * Emits MotionEvents when the map is touched.
     */
    val touchEvents: PublishRelay<MotionEvent> = PublishRelay.create()

    override fun getView() = fragmentView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fragmentView = super.onCreateView(inflater, container, savedInstanceState)
        // When touchLayout is null, the map view itself is returned and no touch events are emitted.
        touchLayout?.addView(fragmentView)
        return touchLayout ?: fragmentView!!
    }

    override fun onDestroy() {
        fragmentView = null
        super.onDestroy()
    }

    /* clears the cached views */
    fun clearCache() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The touch layout outlives the view; the next view puts its own map view in it.
        touchLayout?.removeAllViews()
        clearCache()
    }

    inner class TouchEventLayout(context: Context) : FrameLayout(context) {
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            // Emits every event before normal dispatch, including those a child later consumes.
            touchEvents.accept(event)
            return super.dispatchTouchEvent(event)
        }
    }
}
