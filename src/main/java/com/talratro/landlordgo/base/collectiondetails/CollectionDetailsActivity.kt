/*
 * Shows the details of one collection on a full screen. createIntent puts a serializable
 * CollectionDetailViewModel into the intent under "Collection_key", and onCreate reads it back
 * from that key and hands it to the data-binding layout. Any touch on the screen finishes the
 * activity.
 */
package com.talratro.landlordgo.base.collectiondetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.databinding.CollectionDetailsBinding

class CollectionDetailsActivity : AppCompatActivity() {

    private lateinit var binding: CollectionDetailsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is inflated and set as the content view before super.onCreate runs, so the
        // binding exists before anything else in the activity uses it.
        binding = DataBindingUtil.setContentView(this, LayoutIds.activity_collection_details)

        // The plain cast needs the extra written by createIntent. If the intent, its extras or the
        // value is null, the cast throws.
        val model: CollectionDetailViewModel =
            intent?.extras?.getSerializable("Collection_key") as CollectionDetailViewModel
        binding.model = model
        super.onCreate(savedInstanceState)
    }

    companion object CollectionDetailsIntentBuilder {
        fun createIntent(
            context: Context,
            model: CollectionDetailViewModel
        ): Intent {
            val intent = Intent(context, CollectionDetailsActivity::class.java)
            // This key must match the one read in onCreate.
            intent.putExtra("Collection_key", model)
            return intent
        }
    }

    // Any touch closes the details screen.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        finish()
        return true
    }
}
