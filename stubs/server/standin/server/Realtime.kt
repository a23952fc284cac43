// Part of the stand-in for the app's server (the tenant API, its login page and PubNub),
// which can't be had here. This file is the PubNub side, as much of it as the app's PubNub Java SDK
// 4.25 uses: the subscribe long-poll, presence state (relayed to `<channel>-pnpres` as a
// "state-change" event), heartbeat, leave and time. The tenant's updates are published here,
// encrypted as the app's `Encryption` reads them (AES/CBC/PKCS5, the channel's key, the fixed IV).
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class Realtime(val subscribeKey: String) {

    private class Entry(val timetoken: Long, val channel: String, val publisher: String, val payload: com.google.gson.JsonElement)

    private val lock = java.lang.Object()
    private val log = ArrayDeque<Entry>()
    private var lastTimetoken = 0L
    /** uuids subscribed to each channel, for the occupancy of presence events */
    private val occupants = mutableMapOf<String, MutableSet<String>>()
    @Volatile private var stopped = false
    var pollMillis = 20_000L

    /** PubNub timetokens: 10^-7 s since the epoch, here never the same twice. */
    private fun nextTimetoken(): Long {
        lastTimetoken = maxOf(System.currentTimeMillis() * 10_000, lastTimetoken + 1)
        return lastTimetoken
    }

    private fun append(channel: String, publisher: String, payload: com.google.gson.JsonElement) = synchronized(lock) {
        log.addLast(Entry(nextTimetoken(), channel, publisher, payload))
        while (log.size > 2000) log.removeFirst()
        lock.notifyAll()
    }

    /** Publishes one update `{type, action, id, data, meta_data}` to [channel], encrypted with [key]. */
    fun publish(channel: String, key: ByteArray, type: String, action: String, id: Any, data: JsonObject?, meta: JsonObject? = null) {
        val update = obj("type" to type, "action" to action, "id" to id, "data" to data, "meta_data" to meta)
        append(channel, "standin-server", JsonPrimitive(encrypt(key, update.toString())))
    }

    fun stop() = synchronized(lock) {
        stopped = true
        lock.notifyAll()
    }

    fun handle(r: Req): Resp {
        val s = r.url.pathSegments()
        fun on(pattern: String) = pattern.split('/').let { p -> p.size == s.size && p.indices.all { p[it] == "*" || p[it] == s[it] } }
        if (s.size > 2 && s[0] == "v2" && s[2] != subscribeKey && s.getOrNull(3) != subscribeKey)
            return Resp.json(400, obj("status" to 400, "error" to true, "message" to "Invalid Subscribe Key", "service" to "Access Manager"))
        return when {
            on("time/0") -> Resp.json(200, json(listOf(synchronized(lock) { nextTimetoken() })))
            on("v2/subscribe/*/*/0") -> {
                val channels = s[3].split(',').toSet()
                val uuid = r.q("uuid") ?: ""
                synchronized(lock) { channels.forEach { occupants.getOrPut(it) { mutableSetOf() } += uuid } }
                Resp.json(200, subscribe(channels, r.q("tt")?.toLongOrNull() ?: 0L))
            }
            on("v2/presence/sub-key/*/channel/*/heartbeat") -> Resp.json(200, presenceOk())
            on("v2/presence/sub-key/*/channel/*/leave") -> {
                synchronized(lock) { s[5].split(',').forEach { occupants[it]?.remove(r.q("uuid")) } }
                Resp.json(200, presenceOk().apply { addProperty("action", "leave") })
            }
            on("v2/presence/sub-key/*/channel/*/uuid/*/data") -> {
                val state = JsonParser.parseString(r.q("state") ?: "{}").asJsonObject
                val uuid = s[7]
                for (channel in s[5].split(',')) {
                    val occupancy = synchronized(lock) { occupants[channel]?.size ?: 0 }
                    append("$channel-pnpres", uuid, obj("action" to "state-change", "uuid" to uuid, "occupancy" to occupancy,
                        "timestamp" to System.currentTimeMillis() / 1000, "data" to state))
                }
                Resp.json(200, presenceOk().apply { add("payload", state) })
            }
            else -> Resp.json(404, obj("status" to 404, "error" to true, "message" to "Not found", "service" to "Stand-in"))
        }
    }

    private fun presenceOk() = obj("status" to 200, "message" to "OK", "service" to "Presence")

    /**
     * The long-poll: a first call (timetoken 0) only learns the current timetoken; later calls wait
     * until something is published after their timetoken on one of their channels.
     */
    private fun subscribe(channels: Set<String>, since: Long): JsonObject {
        val deadline = System.currentTimeMillis() + pollMillis
        synchronized(lock) {
            while (true) {
                if (since == 0L) return envelope(nextTimetoken(), emptyList())
                val found = log.filter { it.timetoken > since && it.channel in channels }
                val left = deadline - System.currentTimeMillis()
                if (found.isNotEmpty() || left <= 0 || stopped) return envelope(maxOf(since, lastTimetoken), found)
                lock.wait(left)
            }
        }
    }

    private fun envelope(timetoken: Long, entries: List<Entry>) = obj(
        "t" to obj("t" to timetoken.toString(), "r" to 1),
        "m" to JsonArray().apply {
            entries.forEach {
                add(obj("a" to "1", "f" to 0, "i" to it.publisher, "p" to obj("t" to it.timetoken.toString(), "r" to 1),
                    "k" to subscribeKey, "c" to it.channel, "b" to it.channel, "d" to it.payload))
            }
        },
    )

    companion object {
        private val IV = "0123456789012345".toByteArray()

        fun encrypt(key: ByteArray, text: String): String = base64(
            Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(IV)) }
                .doFinal(text.toByteArray(Charsets.UTF_8)))

        fun decrypt(key: ByteArray, base64Text: String): String = String(
            Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(IV)) }
                .doFinal(java.util.Base64.getMimeDecoder().decode(base64Text)), Charsets.UTF_8)
    }
}
