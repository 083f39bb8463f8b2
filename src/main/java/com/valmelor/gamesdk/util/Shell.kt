/*
 * Starts su or sh with -c and the command, reads all of standard output and trims it, then waits
 * for the exit code. Any exception, such as a missing su binary, gives code -1 and a null output.
 */
package com.valmelor.gamesdk.util

/**
 * Runs a command in a shell, as root when isRooted.
 */
object Shell {

    class CommandResult(val code: Int, val output: String?)

    @JvmStatic
    fun exec(command: String, isRooted: Boolean): CommandResult {
        return try {
            val process = ProcessBuilder(if (isRooted) "su" else "sh", "-c", command).start()
            val output = process.inputStream.bufferedReader().use { it.readText() }.trim()
            CommandResult(process.waitFor(), output)
        } catch (e: Exception) {
            CommandResult(-1, null)
        }
    }
}
