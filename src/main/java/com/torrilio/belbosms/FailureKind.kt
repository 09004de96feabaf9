package com.torrilio.belbosms

/**
 * A clean fetch clears FETCH and a successful send clears SEND; offset is the notification id.
 */
enum class FailureKind(val offset: Int) { FETCH(0), SEND(1) }
