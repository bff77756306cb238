package com.talratro.landlordgo

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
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
fun gameServer(): GameServer {
    val screen = Robolectric.buildActivity(
        CashRecoveryActivity::class.java,
        CashRecoveryActivity.createIntent(RuntimeEnvironment.getApplication(), CashState())
    ).create().get()
    // Its toolbar asks for the balance; once that has come, the app knows the balance the test starts from.
    awaitMain { screen.balanceRepo.currentBalance() != null }
    return screen.rentService as GameServer
}

/** A property of category "c1" that the tests own, offer for or sell. */
fun oldMill() = Venue2("v1", "Old Mill", Address("Kraków", "PL"), Location(50.0, 19.9), false, null, Venue2Category("c1", 1))

/** The location permission granted and the device's last fix at Kraków's main square. */
fun standInKrakow() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
        android.location.Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.0614; longitude = 19.9366 })
}

/** Taps line [index] of a tab whose lines can be tapped. */
fun TextView.tapLine(index: Int) = (text as Spanned).getSpans(0, text.length, ClickableSpan::class.java)[index].onClick(this)
