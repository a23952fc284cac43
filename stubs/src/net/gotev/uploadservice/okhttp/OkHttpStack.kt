// Stand-in for uploadservice-okhttp's OkHttpStack (the net.gotev:uploadservice-okhttp artifact is
// served by no registry at any version): implements uploadservice 3.3's HttpStack by handing the
// upload requests to OkHttp 3. The app only calls OkHttpStack() (BeekeeperApplication).
package net.gotev.uploadservice.okhttp

import net.gotev.uploadservice.http.HttpConnection
import net.gotev.uploadservice.http.HttpStack
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import java.io.IOException
import java.util.concurrent.TimeUnit

class OkHttpStack : HttpStack {

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    @Throws(IOException::class)
    override fun createNewConnection(method: String, url: String): HttpConnection {
        val httpUrl = HttpUrl.parse(url) ?: throw IOException("Not an http(s) URL: $url")
        return OkHttpStackConnection(client, method, httpUrl)
    }
}
