/*
 * Gson type token that keeps the List<FileInForBean> element type when parsing JSON arrays.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.google.gson.reflect.TypeToken
import com.pritevex.tpzh.bean.FileInForBean

class ImageToPdfTurnsType : TypeToken<List<FileInForBean>>() {

}
