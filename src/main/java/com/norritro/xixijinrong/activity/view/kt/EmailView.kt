package com.norritro.xixijinrong.activity.view.kt

/**
 * View side of EmailPresent; the presenter calls nothing on it yet.
 */
interface EmailView
