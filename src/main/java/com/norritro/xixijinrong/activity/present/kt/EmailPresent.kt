/*
 * Presenter built around an EmailView that it keeps for its whole lifetime.
 */
package com.norritro.xixijinrong.activity.present.kt

import com.pritevex.tpzh.base.BasePresent
import com.norritro.xixijinrong.activity.view.kt.EmailView

class EmailPresent(private val emailView: EmailView) : BasePresent() {
    fun saveEmail(email: String) {

    }
}
