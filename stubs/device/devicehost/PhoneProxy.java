// The phone's network settings for a stand-in HTTPS server on loopback (CloudSee REST API,
// smart-home cloud): a CONNECT proxy on loopback that the phone uses for the server's host names,
// and trust in the server's certificate for those names. Other connections go on as before.
package devicehost;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

final class PhoneProxy {

    private PhoneProxy() {
    }

    private static boolean named(Collection<String> hosts, String host) {
        return host != null && hosts.contains(host.toLowerCase());
    }

    /** Starts the proxy to the server on serverPort and has the phone use it for hosts (lower case). */
    static ServerSocket route(final Collection<String> hosts, final int serverPort, final String name) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        final ServerSocket proxy = new ServerSocket(0, 16, loopback);
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    tunnel(hosts, proxy.accept(), serverPort, name);
                } catch (IOException e) {
                    return;
                }
            }
        }, name + "-proxy");
        accept.setDaemon(true);
        accept.start();
        final ProxySelector before = ProxySelector.getDefault();
        final Proxy viaProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(loopback, proxy.getLocalPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (named(hosts, uri.getHost())) {
                    return Collections.singletonList(viaProxy);
                }
                return before != null ? before.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                if (before != null) {
                    before.connectFailed(uri, sa, ioe);
                }
            }
        });
        return proxy;
    }

    /** One CONNECT to one of the hosts on port 443: answered, then piped both ways to the server. */
    private static void tunnel(final Collection<String> hosts, final Socket client, final int serverPort, String name) {
        Thread t = new Thread(() -> {
            try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), serverPort)) {
                InputStream in = c.getInputStream();
                StringBuilder head = new StringBuilder();
                while (!head.toString().endsWith("\r\n\r\n")) {
                    int b = in.read();
                    if (b < 0) {
                        return;
                    }
                    head.append((char) b);
                }
                String[] request = head.toString().split(" ", 3);
                if (request.length < 2 || !request[0].equals("CONNECT") || !request[1].endsWith(":443")
                        || !named(hosts, request[1].substring(0, request[1].length() - 4))) {
                    c.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    return;
                }
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Thread up = new Thread(() -> {
                    try {
                        in.transferTo(target.getOutputStream());
                        target.shutdownOutput();
                    } catch (IOException ignored) {
                    }
                }, name + "-tunnel");
                up.setDaemon(true);
                up.start();
                target.getInputStream().transferTo(c.getOutputStream());
                up.join();
            } catch (Exception ignored) {
            }
        }, name + "-tunnel");
        t.setDaemon(true);
        t.start();
    }

    /** The phone trusts the server's certificate (factory) for hosts, as a system one. */
    static void trust(final Collection<String> hosts, final SSLSocketFactory server) {
        final SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new SSLSocketFactory() {
            private SSLSocketFactory forHost(String host) {
                return named(hosts, host) ? server : before;
            }

            @Override
            public String[] getDefaultCipherSuites() {
                return before.getDefaultCipherSuites();
            }

            @Override
            public String[] getSupportedCipherSuites() {
                return before.getSupportedCipherSuites();
            }

            @Override
            public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
                return forHost(host).createSocket(s, host, port, autoClose);
            }

            @Override
            public Socket createSocket(String host, int port) throws IOException {
                return forHost(host).createSocket(host, port);
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
                return forHost(host).createSocket(host, port, localHost, localPort);
            }

            @Override
            public Socket createSocket(InetAddress host, int port) throws IOException {
                return before.createSocket(host, port);
            }

            @Override
            public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                return before.createSocket(address, port, localAddress, localPort);
            }
        });
    }
}
