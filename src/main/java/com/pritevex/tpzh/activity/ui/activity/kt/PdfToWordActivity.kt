/*
 * Subclass of DocConvertActivity for conversions that need no options, apart from a password for
 * pdfdecode. checkOptions tests that password on the device with iText before anything runs.
 * goConvert passes every tool to the parent except 解压文件 and ZIP压缩, which run on a worker thread
 * and hand the resulting folder or archive to gotoSuccess.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.itextpdf.text.pdf.PdfReader
import com.pritevex.tpzh.App
import com.pritevex.tpzh.utils.MyToastUtils

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * The generic conversion (PDF to and from Office/TXT/HTML/CAD, e-books, PDF删减水印, PDF解密 with
 * the file's password), and the two jobs done on the device: 解压文件 (a .zip into a folder of
 * App.APP_DOWN_PATH) and ZIP压缩 (the files of a batch into one .zip).
 */
class PdfToWordActivity : DocConvertActivity() {

    override fun initOptions() {
        // Prefilled with the password passed in, if any.
        if (type == "pdfdecode") showEdit("请输入PDF文档密码", pwd)
    }

    override fun checkOptions(): Boolean {
        if (type == "pdfdecode") {
            // Kept in pwd for the later steps of the job.
            pwd = editText()
            if (pwd.isEmpty()) {
                MyToastUtils.showToast("请输入密码!")
                return false
            }
            try {
                // PdfReader throws when the password does not open the file, so a wrong one is
                // caught on the device.
                PdfReader(mBean!!.path, pwd.toByteArray())
            } catch (e: Exception) {
                MyToastUtils.showToast("密码错误!")
                return false
            }
        }
        return true
    }

    override fun goConvert() {
        if (toolTitle != "解压文件" && toolTitle != "ZIP压缩") {
            super.goConvert()
            return
        }
        showDialog()
        Thread(Runnable {
            // Any exception, including the SecurityException from unzip, becomes null and is
            // reported as a failure.
            val out = try {
                if (toolTitle == "解压文件") unzip(File(mBean!!.path)) else zip()
            } catch (e: Exception) {
                null
            }
            runOnUiThread {
                // For 解压文件 the success path is the new folder; for ZIP压缩 it is the archive.
                if (out == null) fail(toolTitle + "失败!") else gotoSuccess(out.absolutePath, "")
            }
        }).start()
    }

    /** Unpacks into a new folder named after the archive; entries may not leave that folder. */
    private fun unzip(zip: File): File {
        var dir = File(App.APP_DOWN_PATH, zip.nameWithoutExtension)
        var n = 1
        // For a.zip, with folders a and a(1) already present, the folder becomes a(2).
        while (dir.exists()) dir = File(App.APP_DOWN_PATH, zip.nameWithoutExtension + "(" + n++ + ")")
        ZipInputStream(zip.inputStream()).use { input ->
            var entry: ZipEntry? = input.nextEntry
            while (entry != null) {
                val target = File(dir, entry.name)
                // Canonical paths resolve ".." and links, so an entry like ../x ends the unzip
                // instead of writing outside dir.
                if (!target.canonicalPath.startsWith(dir.canonicalPath + File.separator)) throw SecurityException(entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    // Parent folders are made per file because archives need not list their folder
                    // entries.
                    target.parentFile?.mkdirs()
                    // copyTo reads only to the end of the current entry.
                    FileOutputStream(target).use { input.copyTo(it) }
                }
                entry = input.nextEntry
            }
        }
        return dir
    }

    private fun zip(): File {
        val out = File(App.APP_DOWN_PATH, "压缩文件" + System.currentTimeMillis() + ".zip")
        ZipOutputStream(FileOutputStream(out)).use { zip ->
            val names = HashSet<String>()
            for (item in fileList) {
                val file = File(item.path)
                var name = file.name
                var n = 1
                // n restarts for each file: two a.pdf become a.pdf and a(1).pdf, and a third
                // becomes a(2).pdf.
                while (!names.add(name)) name = file.nameWithoutExtension + "(" + n++ + ")." + file.extension
                zip.putNextEntry(ZipEntry(name))
                // Each source is closed after copying, while the archive stream stays open until
                // use ends.
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        return out
    }
}
