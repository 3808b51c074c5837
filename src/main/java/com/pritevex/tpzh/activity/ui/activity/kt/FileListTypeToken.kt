package com.pritevex.tpzh.activity.ui.activity.kt

import com.google.gson.reflect.TypeToken
import com.pritevex.tpzh.bean.FileInForBean

/**
 * Gson 解析文件列表所用的类型
 */
class FileListTypeToken : TypeToken<List<FileInForBean>>()
