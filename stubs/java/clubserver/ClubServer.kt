// Stand-in for the club's server: every ServerHelper.Func over HTTP on 127.0.0.1 at a free port, all
// state in memory. Its config and game aliases come from club-server.json beside it. GET calls carry
// query parameters, POST calls a form body; the invite calls get user ids with "_android" appended.
package clubserver

import com.google.firebase.auth.FirebaseAuth
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class ClubServer(dataFile: File) {
    private class User(val created: Long, val resources: JSONObject, val registeredGames: MutableList<String>)
    private class Session(val id: String, val owner: String, val gameId: String, var confirmed: Boolean = false)
    private class Answer(val status: Int, val body: String)

    private val data = JSONObject(dataFile.readText())
    /** The config that getDominiClubConfig serves; a run may change it. */
    val config: JSONObject = data.getJSONObject("config")
    private val aliases = data.getJSONArray("aliases")

    private val users = HashMap<String, User>()
    private val inviteCodes = HashMap<String, MutableMap<String, String>>() // invite uid -> gameId -> code
    private val codeOwners = HashMap<String, Pair<String, String>>() // code -> (invite uid, gameId)
    private val usedInviteCodes = HashMap<String, MutableMap<String, String>>() // invite uid -> gameId -> code
    private val sessions = ArrayList<Session>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): ClubServer {
        server.createContext("/") { exchange ->
            val params = parse(exchange.requestURI.rawQuery) + parse(exchange.requestBody.readBytes().decodeToString())
            val answer = synchronized(this) { answer(exchange.requestURI.path.substringAfterLast('/'), params) }
            val bytes = answer.body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(answer.status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun parse(form: String?): Map<String, String> =
        form.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun ok(json: Any) = Answer(200, json.toString())

    private val notFound = Answer(404, "{\"error\":\"not found\"}")

    private fun answer(func: String, p: Map<String, String>): Answer {
        val uid = p["uid"].orEmpty()
        val gameId = p["gameId"].orEmpty()
        return when (func) {
            "getDominiClubConfig" -> ok(config)
            "getGameIdAlias" -> (0 until aliases.length()).map { aliases.getJSONObject(it) }
                .firstOrNull { it.getString("base") == gameId || it.getString("alias") == gameId }?.let { ok(it) } ?: notFound
            "setStartRes" -> {
                if (uid.isEmpty()) return notFound
                val user = users.getOrPut(uid) {
                    User(System.currentTimeMillis(), JSONObject(), ArrayList()).also { add(it.resources, config.optJSONObject("registrationBonus"), 1) }
                }
                if (gameId !in user.registeredGames) {
                    add(user.resources, json(p["resources"]), 1)
                    if (!p["invitedBy"].isNullOrEmpty()) add(user.resources, json(p["bonusForInstall"]), 1)
                    user.registeredGames.add(gameId)
                }
                ok(user.resources)
            }
            "addRes", "subRes" -> {
                val user = users[uid] ?: return notFound
                add(user.resources, json(p["resources"]), if (func == "addRes") 1 else -1)
                ok(user.resources)
            }
            "getUserInfo_v2" -> {
                val user = users[uid] ?: return notFound
                ok(JSONObject().put("created", user.created).put("email", FirebaseAuth.emailOf(uid) ?: "")
                    .put("registeredGames", JSONArray(user.registeredGames)).put("resources", user.resources))
            }
            "getInviteCodes" -> {
                val codes = inviteCodes.getOrPut(uid) { HashMap() }
                if (gameId.isNotEmpty() && gameId !in codes) {
                    var code: String
                    do code = (1..6).map { ('A'..'Z').random() }.joinToString("") while (code in codeOwners)
                    codes[gameId] = code
                    codeOwners[code] = uid to gameId
                }
                val pending = sessions.filter { it.owner == uid && !it.confirmed }
                    .map { JSONObject().put("id", it.id).put("gameId", it.gameId) }
                ok(JSONObject().put("inviteCodes", JSONObject(codes as Map<*, *>))
                    .put("usedInviteCodes", JSONObject(usedInviteCodes[uid].orEmpty() as Map<*, *>))
                    .put("inviteSessions", JSONArray(pending)))
            }
            "applyInviteCode" -> {
                val owner = codeOwners[p["inviteCode"].orEmpty()]
                val used = usedInviteCodes.getOrPut(uid) { HashMap() }
                if (owner == null || owner.first == uid || owner.second != gameId || gameId in used) {
                    return ok(JSONObject().put("success", false))
                }
                used[gameId] = p["inviteCode"]!!
                val session = Session("session${sessions.size + 1}", owner.first, gameId).also { sessions.add(it) }
                ok(JSONObject().put("success", true).put("sessionId", session.id))
            }
            "confirmApplyInviteCode" -> {
                val ids = p["inviteSessionId"].orEmpty().split(',')
                val confirmed = sessions.filter { it.id in ids && it.owner == uid && !it.confirmed }
                confirmed.forEach { it.confirmed = true }
                ok(JSONObject().put("success", true).put("confirmed", JSONArray(confirmed.map { it.id })))
            }
            else -> notFound
        }
    }

    private fun json(text: String?): JSONObject? = try { JSONObject(text.orEmpty()) } catch (e: Exception) { null }

    /** Adds (sign 1) or takes (sign -1) each type's and currency's amount. */
    private fun add(resources: JSONObject, change: JSONObject?, sign: Int) {
        change ?: return
        for (type in change.keys()) {
            val byCurrency = resources.optJSONObject(type) ?: JSONObject().also { resources.put(type, it) }
            val amounts = change.getJSONObject(type)
            for (currency in amounts.keys()) byCurrency.put(currency, byCurrency.optInt(currency) + sign * amounts.getInt(currency))
        }
    }
}
