package com.pritevex.tpzh.activity.ui.fragment.kt

import com.google.gson.reflect.TypeToken
import com.pritevex.tpzh.bean.FilesListBean

/**
 * Gson type of the locally stored file list.
 */
class FilesListTypeToken : TypeToken<List<FilesListBean.Data.mData>>()
