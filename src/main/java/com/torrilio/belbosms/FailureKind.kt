package com.torrilio.belbosms

/**
 * Only FETCH is ever passed to clearFailure; SEND failures are only reported.
 */
enum class FailureKind(val offset: Int) { FETCH(0), SEND(1) }
