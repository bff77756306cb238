/*
 * Four small bindings for the force-update, rate-us, NoScreen and YesScreen layouts, each finding
 * its buttons or images by id once in the constructor and exposing them for an activity to wire.
 * None holds state, sets text or handles taps itself. Each layout it is built over has to carry
 * every id its fields look up.
 */
package com.talratro.landlordgo.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.databinding.ViewDataBinding
import co.evravan.getrent.R

class ActivityForceUpdateBinding(root: View) : ViewDataBinding(root) {
    val updateButton: Button = root.findViewById(R.id.update_button)
}

class ActivityRateUsBinding(root: View) : ViewDataBinding(root) {
    val closeButton: Button = root.findViewById(R.id.close_button)
    val rateButton: Button = root.findViewById(R.id.rate_button)
}

class NoScreenBinding(root: View) : ViewDataBinding(root) {
    val closeButton: Button = root.findViewById(R.id.close_button)
    val cancelButton: Button = root.findViewById(R.id.cancel_button)
    val feedbackButton: Button = root.findViewById(R.id.feedback_button)
}

class YesScreenBinding(root: View) : ViewDataBinding(root) {
    val closeButton: Button = root.findViewById(R.id.close_button)
    /**
     * The five star buttons and five star images share their numbering by id, star1 to star5, and
     * are exposed as separate fields.
     */
    val star1Btn: Button = root.findViewById(R.id.star1_btn)
    val star2Btn: Button = root.findViewById(R.id.star2_btn)
    val star3Btn: Button = root.findViewById(R.id.star3_btn)
    val star4Btn: Button = root.findViewById(R.id.star4_btn)
    val star5Btn: Button = root.findViewById(R.id.star5_btn)
    val star1Image: ImageView = root.findViewById(R.id.star1_image)
    val star2Image: ImageView = root.findViewById(R.id.star2_image)
    val star3Image: ImageView = root.findViewById(R.id.star3_image)
    val star4Image: ImageView = root.findViewById(R.id.star4_image)
    val star5Image: ImageView = root.findViewById(R.id.star5_image)
}
