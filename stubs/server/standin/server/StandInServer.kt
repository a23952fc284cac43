// Part of the stand-in for the app's server (the tenant API, its login page and PubNub),
// which can't be had here. This file starts it: two listeners on 127.0.0.1, both acting as proxies,
// so that the app reaches them through the JVM's proxy settings alone.
//  - The tenant listener takes the app's plain-http requests for `*.dev-tenant.example` (absolute
//    URIs, `http.proxyHost`/`http.proxyPort`): the API under /api/2/, the login page, quick login,
//    downloads of uploaded files (signed with the user's token) and the video upload that stands in
//    for the S3 post.
//  - The PubNub listener takes `CONNECT ps.pndsn.com:443` (`https.proxyHost`/`https.proxyPort`) and
//    answers inside the tunnel with a certificate for ps.pndsn.com, signed by a root it generates and
//    writes into a trust store (`javax.net.ssl.trustStore`).
package standin.server

import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.Base64
import java.util.logging.Level
import java.util.logging.Logger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class StandInServer private constructor(val tenant: Tenant) {

    /** A seeded user who can sign in on the login page. */
    class Account(val username: String, val password: String, val displayName: String, val id: String)

    /** What the login page hands the app: the token the API accepts and the redirect that carries it. */
    class Login(val token: String, val publicId: String, val redirect: String)

    val realtime = Realtime("sub-c-standin-${newSecret(6)}")
    val api = Api(tenant, realtime)
    private val web = MockWebServer()
    private val pubNub = MockWebServer()
    private val previousProperties = mutableMapOf<String, String?>()
    lateinit var trustStore: File
        private set

    val domain get() = tenant.domain
    val httpPort get() = web.port
    val httpsPort get() = pubNub.port
    /** The tenant's address as the app uses it (reached through the proxy settings). */
    val baseUrl get() = tenant.baseUrl()
    val loginUrl get() = "$baseUrl/login"
    val accounts get() = synchronized(tenant) { tenant.users.values.filter { it.password != null }.map { Account(it.name, it.password!!, it.displayName, it.id) } }

    /** Signs [username] in as the login page does, without the page. */
    fun login(username: String): Login = synchronized(tenant) { redirectFor(tenant.issueToken(tenant.userByName(username))) }

    /** The address a QR code for [username] carries; it signs in once. */
    fun quickLoginUrl(username: String): String = synchronized(tenant) {
        tenant.userByName(username)
        newSecret(12).also { tenant.quickLoginCodes[it] = username }.let { "$baseUrl/quick-login/$it" }
    }

    /** Calls the API as [username], in-process: how a test makes another user act. Gives status and body. */
    fun callAs(username: String, method: String, path: String, jsonBody: String? = null): Pair<Int, String> {
        val token = login(username).token
        val headers = okhttp3.Headers.of("Authorization", "Token $token", "Content-Type", "application/json")
        val resp = api.handle(Req(method, HttpUrl.get("$baseUrl/api/2/${path.removePrefix("/")}"), headers, jsonBody?.toByteArray() ?: ByteArray(0)))
        return resp.code to String(resp.body)
    }

    private fun redirectFor(token: TokenRec) =
        Login(token.token, token.publicId, "beekeeper://login/${tenant.domain}/${token.token}/${token.publicId}")

    private fun startListeners() {
        mockLogger.level = Level.OFF
        val root = HeldCertificate.Builder().certificateAuthority(0).commonName("Stand-in root").build()
        val leaf = HeldCertificate.Builder().commonName(PUBNUB_ORIGIN).addSubjectAlternativeName(PUBNUB_ORIGIN).signedBy(root).build()
        trustStore = File.createTempFile("standin-truststore", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("standin-root", root.certificate())
            trustStore.outputStream().use { store(it, TRUST_STORE_PASSWORD.toCharArray()) }
        }
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer { tenantRequest(toReq(request, "http")) }
        }
        pubNub.setProtocols(listOf(Protocol.HTTP_1_1))
        pubNub.useHttps(HandshakeCertificates.Builder().heldCertificate(leaf, root.certificate()).build().sslSocketFactory(), true)
        pubNub.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.method != "CONNECT" -> answer { realtime.handle(toReq(request, "https")) }
                request.requestLine.split(' ')[1].substringBefore(':') == PUBNUB_ORIGIN ->
                    MockResponse().setResponseCode(200).setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                else -> MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
            }
            // The tunnel: every connection starts with a CONNECT, then TLS
            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
        }
        val localhost = InetAddress.getByName("127.0.0.1")
        web.start(localhost, 0)
        pubNub.start(localhost, 0)
        mapOf(
            "http.proxyHost" to "127.0.0.1", "http.proxyPort" to "${web.port}",
            "https.proxyHost" to "127.0.0.1", "https.proxyPort" to "${pubNub.port}",
            "javax.net.ssl.trustStore" to trustStore.absolutePath, "javax.net.ssl.trustStoreType" to "PKCS12",
            "javax.net.ssl.trustStorePassword" to TRUST_STORE_PASSWORD,
        ).forEach { (key, value) -> previousProperties[key] = System.getProperty(key); System.setProperty(key, value) }
    }

    /** Stops both listeners and puts the JVM's settings back as they were. */
    fun stop() {
        realtime.stop()
        previousProperties.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        web.shutdown()
        pubNub.shutdown()
    }

    private fun toReq(request: RecordedRequest, scheme: String): Req {
        // A proxy request names the whole URL; inside the tunnel only the path, with the Host header
        val target = request.requestLine.split(' ').getOrElse(1) { "/" }
        val url = HttpUrl.parse(target) ?: HttpUrl.get("$scheme://${request.getHeader("Host") ?: "localhost"}$target")
        return Req(request.method, url, request.headers, request.body.readByteArray())
    }

    private fun answer(handler: () -> Resp): MockResponse {
        val resp = try {
            handler()
        } catch (e: Exception) {
            e.printStackTrace()
            Resp.text(500, e.toString())
        }
        return MockResponse().setResponseCode(resp.code).apply {
            resp.contentType?.let { setHeader("Content-Type", it) }
            resp.headers.forEach { (name, value) -> setHeader(name, value) }
            setBody(Buffer().write(resp.body))
        }
    }

    private fun tenantRequest(r: Req): Resp {
        if (r.url.host() != tenant.domain) return Resp.text(404, "No tenant at ${r.url.host()}")
        val s = r.url.pathSegments().filter { it.isNotEmpty() }
        return when {
            s.take(2) == listOf("api", "2") -> api.handle(r)
            s == listOf("login") && r.method == "GET" -> loginPage(200, null)
            s == listOf("login") && r.method == "POST" -> synchronized(tenant) {
                val form = r.form()
                val user = tenant.users[form["username"]?.trim()?.lowercase()]
                if (user?.password == null || user.password != form["password"]) loginPage(401, "Wrong username or password.")
                else redirect(tenant.issueToken(user))
            }
            s.size == 2 && s[0] == "quick-login" && r.method == "GET" -> synchronized(tenant) {
                tenant.quickLoginCodes.remove(s[1])?.let { redirect(tenant.issueToken(tenant.userByName(it))) }
                    ?: page(404, "This login code is not valid (any more).")
            }
            s.size == 3 && s[0] == "files" && r.method == "GET" -> synchronized(tenant) {
                val file = tenant.files[s[1].toIntOrNull()]
                when {
                    file == null -> Resp.text(404, "No such file")
                    !isSigned(r) -> Resp.text(401, "A file is served to a request signed by a logged-in user")
                    else -> Resp(200, file.bytes, file.mediaType)
                }
            }
            s == listOf("video-upload") && r.method == "POST" -> videoUpload(r)
            else -> Resp.text(404, "Not found")
        }
    }

    /**
     * Whether a live token signed the request's JWT header (HS256, the token as key), whose claims name the
     * token's public id and the requested URL.
     */
    private fun isSigned(r: Req): Boolean {
        val parts = r.headers["X-BKPR-JWT-V1"]?.split('.')?.takeIf { it.size == 3 } ?: return false
        val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]))).asJsonObject
        val token = tenant.tokens.values.firstOrNull { it.publicId == claims.get("public_id")?.asString } ?: return false
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(token.token.toByteArray(), "HmacSHA256")) }
        val signature = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal("${parts[0]}.${parts[1]}".toByteArray()))
        val url = claims.get("url")?.asString?.let { HttpUrl.parse(it) }
        return signature == parts[2] && url?.encodedPath() == r.url.encodedPath()
    }

    private fun redirect(token: TokenRec) = Resp.text(302, "", headers = mapOf("Location" to redirectFor(token).redirect))

    private fun page(code: Int, body: String) = Resp.text(code,
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
            "<title>${tenant.name}</title></head><body><h1>${tenant.name}</h1>$body</body></html>", "text/html; charset=utf-8")

    private fun loginPage(code: Int, error: String?) = page(code,
        (error?.let { "<p class=\"error\">$it</p>" } ?: "") + "<form method=\"post\" action=\"/login\">" +
            "<p><label>Username <input name=\"username\" autocomplete=\"username\"></label></p>" +
            "<p><label>Password <input name=\"password\" type=\"password\"></label></p>" +
            "<p><button type=\"submit\">Sign in</button></p></form>")

    /** Stands in for the S3 form post of videos: keeps the file under its key, answers as S3 does. */
    private fun videoUpload(r: Req): Resp = try {
        if (synchronized(tenant) { tenant.storageOutage }) throw ApiError(503, "The storage is out of service")
        val parts = r.parts()
        val file = parts.firstOrNull { it.fileName != null } ?: throw ApiError(400, "The file is missing")
        val key = parts.firstOrNull { it.name == "key" }?.let { String(it.bytes) }?.replace("\${filename}", file.fileName ?: "video")
            ?: throw ApiError(400, "The key is missing")
        synchronized(tenant) { tenant.uploadedVideos[key] = tenant.addFile(file.fileName ?: "video", file.contentType ?: "video/mp4", "attachment_video", file.bytes) }
        Resp.text(201, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PostResponse><Location>$baseUrl/$key</Location>" +
            "<Bucket>standin</Bucket><Key>$key</Key><ETag>\"${newSecret(16)}\"</ETag></PostResponse>", "application/xml")
    } catch (e: ApiError) {
        Resp.text(e.code, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Message>${e.message}</Message></Error>", "application/xml")
    }

    companion object {
        const val DEFAULT_DOMAIN = "team.dev-tenant.example"
        const val PUBNUB_ORIGIN = "ps.pndsn.com"
        const val TRUST_STORE_PASSWORD = "standin"
        private val mockLogger: Logger = Logger.getLogger(MockWebServer::class.java.name)

        /** Seeds the tenant, starts both listeners and points the JVM's proxy and trust settings at them. */
        @JvmStatic
        @JvmOverloads
        fun start(domain: String = DEFAULT_DOMAIN): StandInServer =
            StandInServer(Tenant(domain).apply { seed() }).apply { startListeners() }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull() ?: DEFAULT_DOMAIN)
            println("Stand-in server for ${server.domain}")
            println("  tenant (http proxy):    127.0.0.1:${server.httpPort}")
            println("  PubNub (https proxy):   127.0.0.1:${server.httpsPort}")
            println("JVM settings for the app:")
            listOf("http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore",
                "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword").forEach { println("  -D$it=${System.getProperty(it)}") }
            println("  string tenant_url: http://${server.domain}")
            println("Accounts (login page ${server.loginUrl}):")
            server.accounts.forEach { println("  ${it.username} / ${it.password}  (${it.displayName})") }
            synchronized(server.tenant) {
                server.tenant.streams.values.forEach { println("Stream ${it.id}: ${it.name}") }
                server.tenant.conversations.values.forEach { c -> println("Chat ${c.id}: ${c.name ?: c.members.keys.joinToString(" & ") { server.tenant.user(it).name }}") }
            }
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            Thread.currentThread().join()
        }
    }
}
