package com.talratro.landlordgo.base.rx

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Runs the call on the io threads and delivers its result on the main thread. */
fun <T> Single<T>.applySchedulers(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Tells [loading] true while the call runs and false once it has ended. */
fun <T> Single<T>.withLoading(loading: (Boolean) -> Unit): Single<T> =
    doOnSubscribe { loading(true) }.doFinally { loading(false) }

fun Completable.withLoadingCompletable(loading: (Boolean) -> Unit): Completable =
    doOnSubscribe { loading(true) }.doFinally { loading(false) }

/** The call's value or its failure, as a result that always arrives. */
fun <T : Any> Single<T>.asResult(): Single<Result<T>> = map { Result.success(it) }.onErrorReturn { Result.failure(it) }
