/*
 * Holder class whose nested data class pairs a mutable show flag with an integer img.
 */
package com.pritevex.tpzh.bean.kt

class SimpleBean {
    data class SimpleBean_2(var show: Boolean,
                            var img: Int)
}
