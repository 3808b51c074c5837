/*
 * RxJava fallback that replaces any error with an empty STSTokenBean, so the stream emits a value
 * instead of terminating.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.STSTokenBean

import io.reactivex.functions.Function

//获取sts异常
internal object MattingStsErrorFallback : Function<Throwable, STSTokenBean> {
    override fun apply(throwable: Throwable): STSTokenBean {
          return STSTokenBean()
      }

}
