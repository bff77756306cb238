/*
 * Shows the game's avatars in a three-column grid. When the player taps one marked available, it
 * is sent as an Avatar to the injected relay. The list comes from PickAvatarPresenter once the
 * view exists, with the tap handler built here passed into each item.
 */
package com.talratro.landlordgo.base.avatar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxrelay2.Relay
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.base.rx.applySchedulers
import com.talratro.landlordgo.databinding.AvatarAdapter
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The game's avatars; picking one the player may take publishes it to the profile editor.
 */
class AvatarFragment : DaggerFragment() {

    @Inject
    lateinit var presenter: PickAvatarPresenter

    @Inject
    lateinit var avatarUpdateRelay: Relay<Avatar>

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = GridLayoutManager(context, 3) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tapping an unavailable avatar does nothing. The grid stays empty until the list arrives,
        // and a failed load goes to ErrorHandler.
        disposables.add(presenter.getItemList { if (it.isAvailable) avatarUpdateRelay.accept(Avatar(it.id, it.iconUrl)) }
            .applySchedulers()
            .subscribe({ (view as RecyclerView).adapter = AvatarAdapter(it) }, ErrorHandler::handle))
    }

    override fun onDestroyView() {
        // Uses clear, not dispose, so the same CompositeDisposable still takes new subscriptions
        // if the view is made again.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = AvatarFragment()
    }
}
