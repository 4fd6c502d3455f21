// STAND-IN for the API server, which is outside this program: it answers the endpoints the app
// calls over HTTP on this machine.
package stubs.server

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import flipboard.service.FlipboardManager
import flipboard.service.User
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

typealias Obj = MutableMap<String, Any?>

/**
 * A small HTTP server on this machine (a free loopback port) that answers the endpoints the app
 * calls from its data file, stubs/server/data.json, keeps what the app changes in memory, and
 * records the usage events it receives. Paths end in the signed-in user's id, as the app's client
 * fills {uid}.
 */
class FlapStubServer(dataFile: File = File("stubs/server/data.json")) {
    /** One request: the user id from its path, its query and form parameters, and its body. */
    class Call(val uid: String, val params: Map<String, List<String>>, val body: String, val server: FlapStubServer) {
        fun param(name: String): String? = params[name]?.firstOrNull()
        fun params(name: String): List<String> = params[name].orEmpty()
        val user: Obj? get() = server.user(uid)
    }

    class Failure(val code: Int, message: String) : Exception(message)

    val gson: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).serializeNulls().create()
    val data: Obj = gson.fromJson(dataFile.readText(), object : TypeToken<Obj>() {}.type)
    val usageEvents = CopyOnWriteArrayList<Obj>()
    private val routes = mutableMapOf<String, (Call) -> Any?>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://localhost:${http.address.port}/"

    init {
        route("v1/usage") { call -> usageEvents += gson.fromJson<Obj>(call.body, object : TypeToken<Obj>() {}.type); ok() }
        socialRoutes()
        searchRoutes()
        http.createContext("/") { exchange -> handle(exchange) }
    }

    fun route(path: String, handler: (Call) -> Any?) {
        routes[path] = handler
    }

    fun start(): FlapStubServer = apply { http.start() }

    fun stop() = http.stop(0)

    @Suppress("UNCHECKED_CAST")
    fun list(name: String, from: Obj = data): MutableList<Obj> =
        from.getOrPut(name) { mutableListOf<Obj>() } as MutableList<Obj>

    fun user(uid: String): Obj? = list("users").firstOrNull { it["uid"] == uid }

    fun ok(vararg fields: Pair<String, Any?>): Obj = mutableMapOf<String, Any?>("success" to true).apply { putAll(fields) }

    /**
     * Writes what sign-in leaves in the preferences for [uid] (a user of the data file) and points
     * the app's settings at this server.
     */
    fun signIn(prefs: SharedPreferences, uid: String) {
        val user = user(uid) ?: error("no user $uid in the data file")
        prefs.edit()
            .putString(FlipboardManager.PREF_API_BASE_URL, baseUrl)
            .putString(FlipboardManager.PREF_USAGE_URL, baseUrl + "v1/usage")
            .putString(User.KEY_UID, uid)
            .putString(User.KEY_NAME, user["name"] as String?)
            .putString(User.KEY_USERNAME, user["username"] as String?)
            .putString(User.KEY_DESCRIPTION, user["description"] as String?)
            .putString(User.KEY_AVATAR, user["avatar"] as String?)
            .putBoolean(User.KEY_AP_ENABLED, user["apEnabled"] == true)
            .putBoolean(User.KEY_FEDERATED, user["federated"] == true)
            .putBoolean(User.KEY_FEDIVERSE_ACCOUNT, user["fediverseAccount"] == true)
            .putBoolean(User.KEY_HIDE_FOLLOWERS, user["hideFollowers"] == true)
            .putString(User.KEY_FOLLOWERS, user["followers"] as String?)
            .commit()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trim('/')
        val body = exchange.requestBody.readBytes().decodeToString()
        val params = decode(exchange.requestURI.rawQuery) +
            if (exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")) decode(body) else emptyMap()
        val exact = routes[path]
        val handler = exact ?: routes[path.substringBeforeLast('/')]
        val uid = if (exact != null) "" else path.substringAfterLast('/')
        val (status, answer) = try {
            when {
                handler == null -> 404 to mapOf("success" to false, "errormessage" to "no endpoint $path")
                exact == null && user(uid) == null -> throw Failure(1100, "unknown user $uid")
                else -> 200 to handler(Call(uid, params, body, this))
            }
        } catch (e: Failure) {
            200 to mapOf("success" to false, "code" to e.code, "errorcode" to e.code, "errormessage" to e.message)
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun decode(query: String?): Map<String, List<String>> =
        query.orEmpty().split('&').filter { it.isNotEmpty() }.map { pair ->
            URLDecoder.decode(pair.substringBefore('='), "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }.groupBy({ it.first }, { it.second })

    companion object {
        /** Starts the server alone, prints its base URL and serves until stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            println(FlapStubServer().start().baseUrl)
            Thread.currentThread().join()
        }
    }
}
