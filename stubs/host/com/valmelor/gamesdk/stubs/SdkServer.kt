// Stand-in for the SDK's server (a game's server is not rebuilt): answers ApiService's POSTs with
// {"code":0,"message":"ok","data":null}, game/updateGame with appVersion (the AppVersion in
// stubs/app_version.json unless a test sets another), and serves the plugin APKs of pluginDir.
// It keeps each request it got.
package com.valmelor.gamesdk.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class SdkServer(port: Int, private val pluginDir: File = File("target/plugin-updates")) {

    class Received(val path: String, val fields: Map<String, String>, val userAgent: String?) {
        override fun toString() = "$path $fields"
    }

    val requests = CopyOnWriteArrayList<Received>()

    var appVersion = File("stubs/app_version.json").readText()

    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (exchange.requestMethod == "GET" && path.startsWith("/plugins/")) {
            val file = File(pluginDir, path.removePrefix("/plugins/"))
            if (!file.isFile) return exchange.sendResponseHeaders(404, -1)
            exchange.sendResponseHeaders(200, file.length())
            file.inputStream().use { it.copyTo(exchange.responseBody) }
            return
        }
        val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val fields = form.split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        requests.add(Received(path.removePrefix("/"), fields, exchange.requestHeaders.getFirst("User-Agent")))
        val data = if (path == "/game/updateGame") appVersion else "null"
        val body = """{"code":0,"message":"ok","data":$data}""".toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
