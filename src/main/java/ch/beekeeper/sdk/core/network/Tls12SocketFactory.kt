/*
 * Wraps another SSLSocketFactory so that every socket it makes is limited to TLS 1.2. Each
 * createSocket overload forwards its arguments unchanged to the delegate and passes the result
 * through enableTls12. The cipher suite queries go straight to the delegate.
 */
package ch.beekeeper.sdk.core.network

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Hands socket creation on to [delegate] and turns TLS 1.2 on for every socket it creates.
 */
internal class Tls12SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * Layers TLS over the already connected socket s; autoClose is passed on to the delegate.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        enableTls12(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String, port: Int): Socket = enableTls12(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        enableTls12(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket = enableTls12(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        enableTls12(delegate.createSocket(address, port, localAddress, localPort))

    /**
     * Replaces the enabled protocol list, so only TLS 1.2 stays enabled; a socket that is not an
     * SSLSocket is returned untouched.
     */
    private fun enableTls12(socket: Socket): Socket {
        (socket as? SSLSocket)?.enabledProtocols = arrayOf(TLS_1_2)
        return socket
    }

    private companion object {
        const val TLS_1_2 = "TLSv1.2"
    }
}
