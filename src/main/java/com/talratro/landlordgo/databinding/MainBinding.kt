/*
 * Binds the main screen by id. The toolbar, the map content and the bottom sheet are each wrapped
 * in their own binding around an included view, next to the full-screen frame, the bottom
 * navigation and the coin animation frame.
 */
package com.talratro.landlordgo.databinding

import android.view.View
import android.widget.FrameLayout
import androidx.databinding.ViewDataBinding
import co.evravan.getrent.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talratro.landlordgo.base.databinding.AppToolbarBinding

class ActivityMainBinding(root: View) : ViewDataBinding(root) {
    val mainRoot: View = root
    val toolbar = AppToolbarBinding(root.findViewById(R.id.toolbar))
    val content = MainContentBinding(root.findViewById(R.id.content))
    val fullScreenFrame: FrameLayout = root.findViewById(R.id.full_screen_frame)
    val bottomNavigation: BottomNavigationView = root.findViewById(R.id.bottom_navigation)
    val bottomSheet = MainBottomSheetBinding(root.findViewById(R.id.bottom_sheet))
    val cashCoinsAnimation: FrameLayout = root.findViewById(R.id.cash_coins_animation)
}

/** The map's place on the main screen (layout main_content). */
class MainContentBinding(root: View) : ViewDataBinding(root)

/** The tabs' sheet over the map (layout main_bottom_sheet). */
class MainBottomSheetBinding(root: View) : ViewDataBinding(root) {
    /**
     * The sheet's root is cast, so main_bottom_sheet must have a FrameLayout at its root or
     * construction throws.
     */
    val bottomSheet = root as FrameLayout
}
