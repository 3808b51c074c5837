/*
 * Fragment type extending BaseFragment that declares no members of its own.
 */
package com.norritro.xixijinrong.activity.ui.fragment.kt

import com.pritevex.tpzh.base.BaseFragment

class B2cReplySmsFilterFragment : BaseFragment() {


}
