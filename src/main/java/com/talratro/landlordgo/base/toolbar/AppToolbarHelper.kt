package com.talratro.landlordgo.base.toolbar

import android.app.Activity
import com.jakewharton.rxrelay2.Relay
import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.databinding.AppToolbarBinding
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A screen's toolbar: it shows the player's balance as it was when the screen opened, then moves
 * it by each [ToolbarUpdate] that a spending or earning screen sends, in step with its animation.
 */
@Singleton
class AppToolbarHelper @Inject constructor(
    private val balanceRepo: BalanceRepository,
    private val toolbarUpdateRelay: Relay<ToolbarUpdate>
) {
    enum class ToolbarMode { DEFAULT, VIEW_ONLY, CHEST, TUTORIAL_CHEST }

    fun bind(activity: Activity, toolbar: AppToolbarBinding, mode: ToolbarMode = ToolbarMode.DEFAULT): Disposable {
        val disposables = CompositeDisposable()
        val known = balanceRepo.currentBalance()
        if (known != null) toolbar.balance = known else {
            disposables.add(balanceRepo.refreshBalance()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ toolbar.balance = it }, ErrorHandler::handle))
        }
        disposables.add(toolbarUpdateRelay
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { update ->
                toolbar.balance?.let {
                    toolbar.balance = Balance(it.cash + update.cash, it.coins + update.coins, it.influence + update.influence)
                }
            })
        return disposables
    }
}
