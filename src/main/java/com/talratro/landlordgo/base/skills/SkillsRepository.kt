package com.talratro.landlordgo.base.skills

import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.base.model.Skill
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The skills the player has bought, as the server last gave them.
 */
@Singleton
class SkillsRepository @Inject constructor(private val service: SkillsService) {

    var skills: List<Skill> = emptyList()
        private set

    /** Loads the skills again, then runs [done] on the main thread. */
    fun refresh(done: () -> Unit) {
        service.skills()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ skills = it; done() }, ErrorHandler::handle)
    }
}
