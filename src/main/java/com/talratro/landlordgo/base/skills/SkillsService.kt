package com.talratro.landlordgo.base.skills

import com.talratro.landlordgo.base.model.Skill
import io.reactivex.Single

/**
 * The game server's skill calls.
 */
interface SkillsService {
    fun skills(): Single<List<Skill>>
}
