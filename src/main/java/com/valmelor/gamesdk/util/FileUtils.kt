/*
 * File helpers. writeFileFromIS closes both streams even when copying throws, and copyFile
 * replaces any file already at the destination.
 */
package com.valmelor.gamesdk.util

import java.io.File
import java.io.InputStream

object FileIOUtils {

    /**
     * Writes the stream to the file, creating its folder, and closes the stream.
     */
    @JvmStatic
    fun writeFileFromIS(file: File, input: InputStream) {
        file.parentFile?.mkdirs()
        input.use { ins -> file.outputStream().use { ins.copyTo(it) } }
    }
}

object FileUtils {

    @JvmStatic
    fun copyFile(src: File, dest: File) {
        src.copyTo(dest, overwrite = true)
    }
}
