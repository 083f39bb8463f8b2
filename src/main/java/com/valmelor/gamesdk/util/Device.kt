/*
 * Reads device identifiers (Android ID, IMEI, MAC address) and the WebView user agent, and caches
 * results in Prefs under the KEY_ constants so later calls skip the system lookup. The MAC lookup
 * tries four sources in order: WifiManager, the wlan0 interface, the interface that owns the first
 * non-loopback IPv4 address, and a shell read of the wifi interface's sysfs file. It keeps the
 * first result that is not the fallback 02:00:00:00:00:00. IMEI is read by a path chosen by API
 * level, and its DEFAULT_IMEI fallback is never stored. getBrand and getModel read Build fields
 * directly.
 */
package com.valmelor.gamesdk.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.support.annotation.Keep
import android.telephony.TelephonyManager
import android.webkit.WebView

import com.valmelor.gamesdk.internal.Prefs

import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException

private const val KEY_UA = "UA"
private const val KEY_ANDROID_ID = "ANDROID_ID"
private const val KEY_IMEI = "IMEI"
private const val KEY_MAC = "MAC"
private const val DEFAULT_IMEI = "fffffffffffffff"

@Keep
@SuppressLint("HardwareIds")
fun getAndroidId(ctx: Context): String {
    // Settings.Secure is queried only when Prefs holds nothing or an empty string, and only a
    // non-empty result is written back.
    var androidId: String? = Prefs.getStringOrNull(KEY_ANDROID_ID)
    if (androidId.isNullOrEmpty()) {
        androidId =
            Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) {
            Prefs.putString(KEY_ANDROID_ID, androidId)
        }
    }
    // If Settings.Secure also yields null, the !! throws NullPointerException; there is no
    // fallback value here.
    return androidId!!
}

@Keep
fun getBrand(): String {
    return Build.BRAND
}

@Keep
@SuppressLint("MissingPermission", "HardwareIds")
fun getImei(ctx: Context): String {
    // From Android Q on, the fixed DEFAULT_IMEI is returned without touching TelephonyManager or
    // Prefs.
    val imei: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        DEFAULT_IMEI
    } else {
        var savedImei = Prefs.getStringOrNull(KEY_IMEI)
        if (!savedImei.isNotNullOrEmpty()) {
            val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            var imeiFromTm: String? = null
            if (tm == null) {
                savedImei = DEFAULT_IMEI
            } else {
                try {
                    // The reader is chosen by API level: getImei(0) from O, reflection through
                    // getSimImei from Lollipop, and the deprecated deviceId before that. Any
                    // exception thrown here leaves imeiFromTm null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imeiFromTm = tm.getImei(0)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        imeiFromTm = getSimImei(tm)
                    } else {
                        @Suppress("DEPRECATION")
                        imeiFromTm = tm.deviceId
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Only a value actually read is cached. DEFAULT_IMEI is returned but not stored,
                // so the next call asks TelephonyManager again.
                if (imeiFromTm.isNotNullOrEmpty()) {
                    Prefs.putString(KEY_IMEI, imeiFromTm!!)
                    savedImei = imeiFromTm
                } else {
                    savedImei = DEFAULT_IMEI
                }
            }
        }
        savedImei
    }
    return imei!!
}

/**
 * Walks each interface that is up, in enumeration order, and returns the first qualifying address.
 * It returns null when none qualifies or when enumeration throws SocketException.
 */
private fun getInetAddress(): InetAddress? {
    try {
        val nis = NetworkInterface.getNetworkInterfaces()
        while (nis.hasMoreElements()) {
            val ni = nis.nextElement()
            if (ni.isUp) {
                val addrs = ni.inetAddresses
                while (addrs.hasMoreElements()) {
                    val addr = addrs.nextElement()
                    if (!addr.isLoopbackAddress) {
                        val hostAddress = addr.hostAddress
                        // IPv4 addresses only
                        if (hostAddress.indexOf(':') < 0) {
                            return addr
                        }
                    }
                }
            }
        }
    } catch (e: SocketException) {
        e.printStackTrace()
    }
    return null
}

@Keep
fun getMacAddress(ctx: Context): String {
    var mac: String? = Prefs.getStringOrNull(KEY_MAC)
    if (!mac.isNotNullOrEmpty()) {
        // An empty excepts array makes isAddressNotInExcepts reject only the fallback
        // 02:00:00:00:00:00.
        mac = getMacAddress(ctx, *emptyArray<String?>())
        // Anything other than the fallback is cached, including the empty string that
        // getMacAddress returns when all four sources fail.
        if (mac != "02:00:00:00:00:00") {
            Prefs.putString(KEY_MAC, mac)
        }
    }
    return mac!!
}

/**
 * Each failing source returns the fallback, which is rejected, so control falls through to the
 * next source. If the file source also fails, the result is "".
 */
private fun getMacAddress(context: Context, vararg excepts: String?): String {
    var macAddress: String
    macAddress = getMacAddressByWifiInfo(context)
    if (isAddressNotInExcepts(macAddress, *excepts)) {
        return macAddress
    }
    macAddress = getMacAddressByNetworkInterface()
    if (isAddressNotInExcepts(macAddress, *excepts)) {
        return macAddress
    }
    macAddress = getMacAddressByInetAddress()
    if (isAddressNotInExcepts(macAddress, *excepts)) {
        return macAddress
    }
    macAddress = getMacAddressByFile()
    return if (isAddressNotInExcepts(macAddress, *excepts)) {
        macAddress
    } else ""
}

/**
 * When excepts are given, an address is accepted if it is absent from them. With none, anything
 * but the fallback is accepted. For example, "02:00:00:00:00:00" with no excepts gives false.
 */
private fun isAddressNotInExcepts(address: String?, vararg excepts: String?): Boolean {
    return if (excepts.isNotEmpty()) {
        address !in excepts
    } else "02:00:00:00:00:00" != address
}

private fun getMacAddressByFile(): String {
    // Asks getprop for the wifi interface name, then reads /sys/class/net/<name>/address. A
    // non-zero exit code, null output or an empty address at either step gives the fallback.
    var result = Shell.exec("getprop wifi.interface", false)
    if (result.code == 0) {
        val name = result.output
        if (name != null) {
            result = Shell.exec("cat /sys/class/net/$name/address", false)
            if (result.code == 0) {
                val address = result.output
                if (address != null && address.isNotEmpty()) {
                    return address
                }
            }
        }
    }
    return "02:00:00:00:00:00"
}

private fun getMacAddressByInetAddress(): String {
    try {
        val inetAddress = getInetAddress()
        if (inetAddress != null) {
            val ni = NetworkInterface.getByInetAddress(inetAddress)
            if (ni != null) {
                val macBytes = ni.hardwareAddress
                if (macBytes != null && macBytes.isNotEmpty()) {
                    val sb = StringBuilder()
                    for (b in macBytes) {
                        // Each byte becomes two lowercase hex digits plus a colon, and the
                        // substring drops the trailing colon. For example, bytes 0x1a and 0xab
                        // give "1a:ab:", which becomes "1a:ab".
                        sb.append(String.format("%02x:", b))
                    }
                    return sb.substring(0, sb.length - 1)
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return "02:00:00:00:00:00"
}

private fun getMacAddressByNetworkInterface(): String {
    try {
        val nis = NetworkInterface.getNetworkInterfaces()
        while (nis.hasMoreElements()) {
            val ni = nis.nextElement() ?: continue
            // Only the interface named wlan0, compared case-insensitively, is considered. Its
            // first non-empty hardware address wins.
            if (!ni.name.equals("wlan0", ignoreCase = true)) continue
            val macBytes = ni.hardwareAddress
            if (macBytes != null && macBytes.isNotEmpty()) {
                val sb = StringBuilder()
                for (b in macBytes) {
                    sb.append(String.format("%02x:", b))
                }
                return sb.substring(0, sb.length - 1)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return "02:00:00:00:00:00"
}

@SuppressLint("HardwareIds", "MissingPermission")
private fun getMacAddressByWifiInfo(context: Context): String {
    try {
        // Reads the MAC from the current connection info. Any exception gives the fallback.
        val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (wm != null) {
            val wi = wm.connectionInfo
            if (wi != null) {
                return wi.macAddress
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return "02:00:00:00:00:00"
}

@Keep
fun getModel(): String {
    // Joins model and OS release, e.g. MODEL "Pixel 5" and RELEASE "11" give "Pixel 5(11)".
    return "${Build.MODEL}(${Build.VERSION.RELEASE})"
}

private fun getSimImei(tm: TelephonyManager): String? {
    return try {
        // Looks up getImei(int) by reflection and calls it for slot 0. A missing method, an
        // invocation error or a null result cast to String all end in the catch and return null.
        val method = tm.javaClass.getMethod("getImei", Int::class.javaPrimitiveType)
        method.invoke(tm, 0) as String
    } catch (e: Exception) {
        null
    }
}

@Keep
fun getUserAgent(ctx: Context): String {
    var ua: String? = Prefs.getStringOrNull(KEY_UA)
    if (ua.isNullOrEmpty()) {
        // A WebView is constructed only to read its default user agent string. The result is then
        // stored, so this happens once while the cache holds a non-empty value.
        val webSettings = WebView(ctx).settings
        ua = webSettings.userAgentString
        Prefs.putString(KEY_UA, ua)
    }
    return ua!!
}
