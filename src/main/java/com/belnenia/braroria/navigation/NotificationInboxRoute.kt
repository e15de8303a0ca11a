package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

/** Inbox of notifications. */
@Serializable
object NotificationInboxRoute
