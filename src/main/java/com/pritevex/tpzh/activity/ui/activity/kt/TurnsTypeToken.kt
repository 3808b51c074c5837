/*
 * A Gson TypeToken for List<String>, keeping the generic element type at runtime.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.google.gson.reflect.TypeToken

class TurnsTypeToken : TypeToken<List<String>>()
