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
 * A screen's toolbar: it shows the balance repository's balance each time it is fetched or set,
 * and moves it by each [ToolbarUpdate] that a spending or earning screen sends in between, in step
 * with its animation. An update that tells of the change the repository's last balance already
 * shows is not counted again, whether the toolbar was bound before that change or after it; once
 * told, the change is not skipped again. A case's toolbar keeps the balance its screen gives it.
 */
@Singleton
class AppToolbarHelper @Inject constructor(
    private val balanceRepo: BalanceRepository,
    private val toolbarUpdateRelay: Relay<ToolbarUpdate>
) {
    enum class ToolbarMode { DEFAULT, VIEW_ONLY, CHEST, TUTORIAL_CHEST }

    fun bind(activity: Activity, toolbar: AppToolbarBinding, mode: ToolbarMode = ToolbarMode.DEFAULT): Disposable {
        val disposables = CompositeDisposable()
        var untold = Balance()
        if (mode != ToolbarMode.CHEST && mode != ToolbarMode.TUTORIAL_CHEST) {
            disposables.add(balanceRepo.balance()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ balance ->
                    untold = balanceRepo.untoldChange
                    toolbar.balance = balance
                }, ErrorHandler::handle))
        }
        disposables.add(toolbarUpdateRelay
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { update ->
                val told = Balance(update.cash.takeIf { it == untold.cash } ?: 0, update.coins.takeIf { it == untold.coins } ?: 0,
                    update.influence.takeIf { it == untold.influence } ?: 0)
                untold = Balance(untold.cash - told.cash, untold.coins - told.coins, untold.influence - told.influence)
                if (told != Balance()) balanceRepo.untoldChange = untold
                toolbar.balance?.let {
                    toolbar.balance = Balance(it.cash + update.cash - told.cash, it.coins + update.coins - told.coins,
                        it.influence + update.influence - told.influence)
                }
            })
        return disposables
    }
}
