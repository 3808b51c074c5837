/*
 * Downloads images over HTTP and decodes them into bitmaps, and keeps a main-thread Handler for
 * putting a bitmap into an ImageView.
 */
package com.pritevex.tpzh.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 描述:   加载网络图片
 */
class ImageLoader {

    /**
     * Pool with one thread per available processor, for example four threads on a four-core
     * device.
     */
    val executeService: ExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
    val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Only a malformed URL escapes, from the URL constructor; any failure while connecting or
     * decoding is logged and yields null, as does a stream BitmapFactory cannot decode.
     */
    @Throws(MalformedURLException::class)
    fun downloadImage(url: String): Bitmap? {
        val imageUrl = URL(url)
        var bitmap: Bitmap? = null
        var connection: HttpURLConnection? = null
        try {
            connection = imageUrl.openConnection() as HttpURLConnection
            val inputStream: InputStream = connection.getInputStream()
            // use closes the stream even when decoding throws, while the connection is released in
            // finally.
            bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            Log.d("TAG", "bitmap is empty: $bitmap")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            connection?.disconnect()
        }
        return bitmap
    }

    private fun updateImage(bitmap: Bitmap, imageView: ImageView) {
        // Posted to the main looper because views may only be changed on the UI thread, so callers
        // may run on a pool thread.
        handler.post { imageView.setImageBitmap(bitmap) }
    }
}
