/*
 * Polls the club's server about once a second on a single daemon thread and caches the outcome, so
 * isInternetAvailable is a plain read of the latest check and stays false until the first check
 * ends. The URL is read again on every check, so a changed server URL shows within about one
 * interval. Any HTTP status counts as reachable, and any IOException, including one for a
 * malformed URL, counts as not.
 */
package com.quanevo.dominiclub

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Checks again and again, on a background thread, that the club's server answers. */
object ConnectionChecker {
    private const val TIME_BETWEEN_CHECKS_MS = 1000L
    private const val TIMEOUT_MS = 3000

    @Volatile
    private var m_isAvailable = false
    private var m_checker: Thread? = null

    fun startChecks() {
        if (m_checker != null) return
        m_checker = Thread {
            while (true) {
                m_isAvailable = isServerAnswering()
                Thread.sleep(TIME_BETWEEN_CHECKS_MS)
            }
        }.apply {
            isDaemon = true
            start()
        }
    }

    private fun isServerAnswering(): Boolean {
        return try {
            val connection = URL(ServerHelper.getServerUrl()).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // Any HTTP answer means the server is reachable.
            connection.responseCode
            connection.disconnect()
            true
        } catch (e: IOException) {
            false
        }
    }

    fun isInternetAvailable(): Boolean {
        return m_isAvailable
    }
}
