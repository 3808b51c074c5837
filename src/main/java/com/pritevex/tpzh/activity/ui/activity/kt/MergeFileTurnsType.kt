/*
 * Gson type token for reading a JSON array into List<String>.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.google.gson.reflect.TypeToken

class MergeFileTurnsType : TypeToken<List<String>>()
