/*
 * Rewrites every POST form request before it is sent. The form fields are copied into an ordered
 * map, a sign field is added, password fields are encrypted and the body is rebuilt, then a
 * User-Agent header may be added. Crash-report URLs get a signature over four fixed fields. Other
 * forms first gain common app, device and login parameters and are then signed over all non-empty
 * fields plus the sign key. Signing runs before encryption, so the signature covers the plain
 * password values.
 */
package com.valmelor.gamesdk.internal.http

import android.text.TextUtils
import com.valmelor.gamesdk.XKGameSdk
import com.valmelor.gamesdk.internal.AppConfig
import com.valmelor.gamesdk.internal.AppContext
import com.valmelor.gamesdk.internal.PwdEncrypt
import com.valmelor.gamesdk.util.ChannelUtils
import com.valmelor.gamesdk.util.EncryptUtils
import com.valmelor.gamesdk.util.getAndroidId
import com.valmelor.gamesdk.util.getImei
import com.valmelor.gamesdk.util.getUserAgent
import com.valmelor.gamesdk.util.isNotNullOrEmpty
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.util.LinkedHashMap
import java.util.Locale
import java.util.regex.Pattern

/**
 * 参数加签
 */
internal class SignInterceptor : Interceptor {

    companion object {

        private const val logTag = "ParamsSignInterceptor"

        private const val passwordKey = "password"
        private const val newPasswordKey = "newpwd"
    }


    /**
     * 添加通用参数
     */
    private fun addCommonParams(map: MutableMap<String, String>) {
        val context = AppContext.getContext()
        // Fields already in the form win and defaults only fill gaps. Both appid spellings are
        // sent.
        if (!map.containsKey("appid")) {
            map["appid"] = AppConfig.getAppId().toString()
        }
        if (!map.containsKey("appId")) {
            map["appId"] = AppConfig.getAppId().toString()
        }
        if (!map.containsKey("imei")) {
            map["imei"] = getImei(context)
        }
        if (!map.containsKey("channel_id")) {
            map["channel_id"] = ChannelUtils.getChannel(context)
        }
        if (!map.containsKey("android_id")) {
            map["android_id"] = getAndroidId(context)
        }
        // Login fields are added only when a user is logged in and a token object is returned.
        if (XKGameSdk.isLogged()) {
            XKGameSdk.getLoggedUser()?.let { token ->
                if (!map.containsKey("userid")) {
                    map["userid"] = token.userId
                }
                if (!map.containsKey("sessionid")) {
                    map["sessionid"] = token.token
                }
            }
        }
    }


    /**
     * 检查字符串是否包括中文字符
     */
    private fun containsChinese(str: String): Boolean {
        if (TextUtils.isEmpty(str)) {
            return false
        }
        // Matches CJK ideographs and full-width punctuation, and a single hit is enough.
        val pattern = Pattern.compile("[\u4e00-\u9fa5|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]")
        val matcher = pattern.matcher(str)
        return matcher.find()
    }

    /**
     * 加密密码
     */
    private fun encryptPasswords(map: MutableMap<String, String>) {
        // Values are replaced in place, so the rebuilt form carries only the encrypted text.
        if (map.containsKey(passwordKey)) {
            map[passwordKey] = PwdEncrypt.encryptPwd(map.getValue(passwordKey))
        }
        if (map.containsKey(newPasswordKey)) {
            map[newPasswordKey] = PwdEncrypt.encryptPwd(map.getValue(newPasswordKey))
        }
    }


    /**
     * 创建上报崩溃栈的签名
     * sign=前缀 + appid + crash_log + mobile_model + version{需用URL DECODE以后的值来MD5}
     */
    private fun buildCrashSign(map: Map<String, String>): String {
        val sb = StringBuilder()
        // FormBody already gives the values URL-decoded.
        val appId = map["appid"]
        val crashLog = map["crash_log"]
        val mobileModel = map["mobile_model"]
        val version = map["version"]
        // The prefix is followed by the fields joined with &, and a missing field appends the text
        // null. For example, appid 5, crash_log x, mobile_model m and version 1.0 give the prefix
        // plus 5&x&m&1.0.
        sb.append("new.gamesdk.example").append(appId).append("&")
                .append(crashLog).append("&")
                .append(mobileModel).append("&")
                .append(version)

        return EncryptUtils.encryptMD5ToString(sb.toString()).toLowerCase(Locale.getDefault())
    }

    /**
     * 创建常规签名
     */
    private fun buildSign(map: Map<String, String>): String {
        // 去除参数中为null或空字符串的参数
        val newMap = LinkedHashMap<String, String>()
        // Drops empty values, so a blank field signs the same as an absent one.
        map.forEach {
            if (it.value.isNotNullOrEmpty()) {
                newMap.put(it.key, it.value)
            }
        }
        // 从小到大排序
        val sortedMap = newMap.toSortedMap()
        // Keys follow case-sensitive code-point order, so appId sorts before appid. With {b=2,
        // a=1}, the digest input is a=1&b=2 followed directly by the sign key, with no separator.
        val builder = StringBuilder()
        val container = StringBuilder()
        sortedMap.forEach {
            container.append(it.key).append("=").append(it.value).append("&")
        }
        val str = builder.append(container.toString().removeSuffix("&")).append(AppConfig.getSignKey()).toString()
        return EncryptUtils.encryptMD5ToString(str).toLowerCase(Locale.getDefault())
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = request.body()
        if (request.method() == "POST" && requestBody is FormBody) {
            val map = LinkedHashMap<String, String>()
            // Duplicate field names collapse to the last value because the map is keyed by name.
            for (i in 0 until requestBody.size()) {
                map[requestBody.name(i)] = requestBody.value(i)
            }
            // The sign is computed before it is stored, so it never covers itself. Any URL ending
            // in crash selects the crash branch.
            val url = request.url().toString()
            // 崩溃日志上报的签名
            map["sign"] = if (url.endsWith("crash")) {
                buildCrashSign(map)
            } else {
                addCommonParams(map)
                buildSign(map)
            }
            // 加密密码
            encryptPasswords(map)
            // 创建新的请求
            val formBuilder = FormBody.Builder()
            // Insertion order is kept, so the original fields come first, then the common
            // parameters, then sign.
            map.forEach {
                formBuilder.add(it.key, it.value)
            }
            // Method and URL stay the same and only the body is swapped.
            val newRequest = request.newBuilder().method(request.method(), formBuilder.build())
            // User-Agent不含中文时才添加
            val userAgent = getUserAgent(AppContext.getContext())
            if (!containsChinese(userAgent)) {
                newRequest.addHeader("User-Agent", userAgent)
            }
            return chain.proceed(newRequest.build())
        }
        return chain.proceed(request)
    }


}
