/*
 * Supplies the banner request's error fallback: any Throwable becomes a new, empty BannerBean,
 * typed as BaseSocketBean.
 */
package com.pritevex.tpzh.activity.ui.fragment.kt

import com.pritevex.tpzh.bean.BannerBean
import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Function

internal object BannerErrorFallback : Function<Throwable, BaseSocketBean> {
    override fun apply(e: Throwable): BannerBean = BannerBean()
}
