package com.talratro.landlordgo

import android.os.Looper
import com.talratro.landlordgo.base.venue.Address
import com.talratro.landlordgo.base.venue.Location
import com.talratro.landlordgo.base.venue.Venue2
import com.talratro.landlordgo.base.venue.Venue2Category
import com.talratro.landlordgo.server.GameServer
import com.talratro.landlordgo.welcomeback.CashRecoveryActivity
import com.talratro.landlordgo.welcomeback.CashState
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper (its delayed tasks too) until [done], while the io threads work. */
fun awaitMain(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    var finished = done()
    while (!finished && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
        finished = done()
    }
    assertTrue("timed out", finished)
}

/** The game-server stand-in that the app under test is wired to, reached through an injected screen. */
fun gameServer(): GameServer = Robolectric.buildActivity(
    CashRecoveryActivity::class.java,
    CashRecoveryActivity.createIntent(RuntimeEnvironment.getApplication(), CashState())
).create().get().rentService as GameServer

/** A property of category "c1" that the tests own, offer for or sell. */
fun oldMill() = Venue2("v1", "Old Mill", Address("Kraków", "PL"), Location(50.0, 19.9), false, null, Venue2Category("c1", 1))
