// Part of the stand-in for the app's backend and sign-in service: server start, settings and shared helpers.
package braroria.stub

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/** A running stand-in server; [baseUrl] is what the app's BRARORIA_SERVER_URL / BRARORIA_FIREBASE_AUTH_URL take. */
class StubServer internal constructor(private val server: EmbeddedServer<*, *>, val baseUrl: String) {
    fun stop() = server.stop(100, 1000)
}

/** Starts the stand-in on [host]; port 0 picks a free port. */
fun startStubServer(port: Int = 0, host: String = "127.0.0.1"): StubServer {
    val server = embeddedServer(CIO, port = port, host = host) { stubModule() }.start(wait = false)
    val bound = runBlocking { server.engine.resolvedConnectors().first().port }
    val base = "http://$host:$bound"
    Store.baseUrl = base
    return StubServer(server, base)
}

fun main() {
    val port = System.getenv("BRARORIA_STUB_PORT")?.toIntOrNull() ?: 8085
    val stub = startStubServer(port)
    println("Stand-in backend listening on ${stub.baseUrl}")
    Thread.currentThread().join()
}

internal val json = Json { ignoreUnknownKeys = true; isLenient = true; encodeDefaults = true }

fun Application.stubModule() {
    install(ContentNegotiation) { json(json) }
    routing {
        authRoutes()
        userRoutes()
        courseRoutes()
        dictionaryRoutes()
        gameRoutes()
        socialRoutes()
        classRoutes()
    }
}

// ---- JSON building ----

/** Converts plain Kotlin values (maps, lists, numbers, enums...) into JSON. */
internal fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Enum<*> -> JsonPrimitive(v.name)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to j(it.value) })
    is Iterable<*> -> JsonArray(v.map { j(it) })
    is Array<*> -> JsonArray(v.map { j(it) })
    else -> JsonPrimitive(v.toString())
}

/** Numeric ids go out as numbers, which the app decodes into number or (leniently) string fields. */
internal fun idj(id: String?): Any? = id?.toLongOrNull() ?: id

internal fun o(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { it.first to j(it.second) })

// ---- reading request JSON leniently (alternate field names, quoted numbers) ----

internal fun JsonObject.prim(vararg keys: String): JsonPrimitive? =
    keys.firstNotNullOfOrNull { k -> (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull } }

internal fun JsonObject.s(vararg keys: String): String? = prim(*keys)?.content
internal fun JsonObject.l(vararg keys: String): Long? = prim(*keys)?.let { it.longOrNull ?: it.doubleOrNull?.toLong() ?: it.content.toLongOrNull() }
internal fun JsonObject.i(vararg keys: String): Int? = l(*keys)?.toInt()
internal fun JsonObject.d(vararg keys: String): Double? = prim(*keys)?.let { it.doubleOrNull ?: it.content.toDoubleOrNull() }
internal fun JsonObject.b(vararg keys: String): Boolean? = prim(*keys)?.let { it.booleanOrNull ?: it.content.toBooleanStrictOrNull() }
internal fun JsonObject.arr(vararg keys: String): List<JsonElement> = keys.firstNotNullOfOrNull { this[it] as? JsonArray } ?: emptyList()
internal fun JsonObject.objs(vararg keys: String): List<JsonObject> = arr(*keys).filterIsInstance<JsonObject>()
internal fun JsonObject.obj(vararg keys: String): JsonObject? = keys.firstNotNullOfOrNull { this[it] as? JsonObject }
internal fun JsonElement.str(): String = (this as? JsonPrimitive)?.content ?: toString()

internal fun parseBody(text: String): JsonObject =
    runCatching { json.parseToJsonElement(text) as? JsonObject }.getOrNull() ?: JsonObject(emptyMap())

/** Answers compare case-, accent-, space- and punctuation-blind. */
internal fun norm(s: String?): String =
    java.text.Normalizer.normalize(s.orEmpty().lowercase(), java.text.Normalizer.Form.NFD)
        .replace(Regex("\\p{M}"), "").replace(Regex("[^a-z0-9 ]"), "").replace(Regex("\\s+"), " ").trim()

// ---- authenticated handlers ----

/** One authenticated request: [uid] comes from the Bearer token this server issued. */
internal class Ctx(val call: ApplicationCall, val uid: String) {
    val user: UserState get() = Store.user(uid)
    fun q(name: String): String? = call.request.queryParameters[name]
    fun p(name: String): String = call.parameters[name].orEmpty()
    suspend fun body(): JsonObject = parseBody(call.receiveText())
    suspend fun ok(v: Any?, status: HttpStatusCode = HttpStatusCode.OK) = call.respond(status, j(v))
    suspend fun fail(status: HttpStatusCode, message: String) = call.respond(status, o("error" to message, "message" to message))
}

private suspend fun handle(call: ApplicationCall, h: suspend Ctx.() -> Unit) {
    val token = call.request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")?.trim()
    val uid = token?.let { Store.idTokens[it] }
    if (uid == null) {
        call.response.header(HttpHeaders.WWWAuthenticate, "Bearer")
        call.respond(HttpStatusCode.Unauthorized, o("error" to "Unauthorized"))
        return
    }
    Ctx(call, uid).h()
}

internal fun Route.aGet(path: String, h: suspend Ctx.() -> Unit) { get(path) { handle(call, h) } }
internal fun Route.aPost(path: String, h: suspend Ctx.() -> Unit) { post(path) { handle(call, h) } }
internal fun Route.aPut(path: String, h: suspend Ctx.() -> Unit) { put(path) { handle(call, h) } }
internal fun Route.aDelete(path: String, h: suspend Ctx.() -> Unit) { delete(path) { handle(call, h) } }

internal val JSON_TYPE = ContentType.Application.Json
