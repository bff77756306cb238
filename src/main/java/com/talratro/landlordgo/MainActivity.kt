package com.talratro.landlordgo

import com.talratro.landlordgo.base.bank.Product
import com.talratro.landlordgo.base.logging.error.ErrorHandler
import com.talratro.landlordgo.base.map.MapFragment
import com.talratro.landlordgo.base.model.PlayerProfile
import com.talratro.landlordgo.base.portfolio.PortfolioEntry

class MainActivity {
    /**
     * The run() bodies of both objects do nothing.
     */
    private object EmptyActionA: k.a.a0.a {
        override fun run() = Unit

    }

    private object EmptyActionB: k.a.a0.a {
        override fun run() = Unit

    }

    /**
     * These four consumers are identical. Each passes the error to ErrorHandler.complain and does
     * not rethrow, so the error ends there.
     */
    private object ErrorLogConsumerA: k.a.a0.d<Throwable> {
        override fun g(p0: Throwable) =
            ErrorHandler.complain(p0)
    }

    private object ErrorLogConsumerB: k.a.a0.d<Throwable> {
        override fun g(p0: Throwable) =
            ErrorHandler.complain(p0)
    }

    private object ErrorLogConsumerC: k.a.a0.d<Throwable> {
        override fun g(p0: Throwable) =
            ErrorHandler.complain(p0)
    }

    private object ErrorLogConsumerD: k.a.a0.d<Throwable> {
        override fun g(p0: Throwable) =
            ErrorHandler.complain(p0)
    }
    /**
     * The received profile is discarded.
     */
    private object IgnoreProfileConsumer: k.a.a0.d<PlayerProfile> {
        override fun g(p0: PlayerProfile) = Unit

    }

    private object DefaultMapSupplier: (() -> MapFragment) {
        override fun invoke(): MapFragment =
            MapFragment.create()

    }


    private object ProductListToObservable: k.a.a0.g_2<List<Product>, k.a.p_2<out Product>> {
        override fun apply(t: List<Product>): k.a.p_2<out Product> =
            k.a.m_2.f0(t)
    }

    /**
     * The key is the SKU of the product's in-app id, so products with the same in-app id give the
     * same string.
     */
    private object ProductSkuMapper: k.a.a0.g_2<Product, String> {
        override fun apply(t: Product): String =
            t.inAppId.sku
    }



    private object PortfolioListConsumer: k.a.a0.d<List<PortfolioEntry>> {
        /**
         * The parameter is nullable, unlike the type argument, so a null list is accepted and
         * ignored like any other.
         */
        override fun g(p0: List<PortfolioEntry>?) = Unit
    }

    /**
     * The receiver stays referenced for as long as this wrapper lives.
     */
    private class ComplainReference(private val receiver: MainActivity): (Throwable) -> Unit by receiver::complain

    private class ComplainReferenceB(private val receiver: ErrorHandler): (Throwable) -> Unit by receiver::complain
}
