/*
 * start binds a loopback server socket and runs accept on a daemon thread, which hands each
 * connection to its own daemon thread running serve. serve reads one request line and its headers,
 * then relays to the remote host or serves a local file, writes one response and closes the
 * connection. The online flag, host and key are plain fields read by those threads. Setting them
 * before start() makes them visible there, because starting a thread publishes the writes made
 * before it. stop closes the socket, which ends the accept loop.
 */
package com.obdera.encode;

import android.content.Context;

import com.obdera.frame.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * 本地播放代理（127.0.0.1:11211），播放器通过它读取媒体数据。
 * <p>
 * Online (init(true)): http://127.0.0.1:11211/ssec/REST is relayed from http://HOST/sec/REST.
 * Offline (init(false)): http://127.0.0.1:11211/PATH serves the local file PATH (URL-encoded,
 * as StringUtils.getLocalUrl builds it); a file encrypted by Encode is decrypted with the key
 * given to setKey. Both honour the Range header, so the player can seek.
 */
public class EncodeServer {

    private static final String TAG = "EncodeServer";
    private static final String ADDRESS = "127.0.0.1";
    /**
     * A fixed port. If another socket holds it, bind fails, start only logs it, and serverSocket
     * stays null so a later start() tries again.
     */
    private static final int PORT = 11211;

    private Context context;
    private boolean online;
    private String host;
    private String key;
    /**
     * Non-null exactly while a bound socket is open; it is read and written only inside the
     * synchronized start and stop.
     */
    private ServerSocket serverSocket;

    public EncodeServer(Context context) {
        this.context = context;
    }

    public void init(boolean online) {
        this.online = online;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Opens the port unless it is open already.
     */
    public synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        try {
            final ServerSocket socket = new ServerSocket();
            // Set before bind so a restart can rebind the port while old connections linger in
            // TIME_WAIT.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName(ADDRESS), PORT));
            serverSocket = socket;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread keeps its own socket reference, so stop() setting the field to
                    // null does not affect it; closing the socket does.
                    accept(socket);
                }
            }, TAG);
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            Logger.error(TAG, "start: " + e);
        }
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                // Closing makes the blocked accept() throw, and the loop then sees isClosed and
                // ends; connections already accepted run on to completion.
                serverSocket.close();
            } catch (IOException e) {
                Logger.error(TAG, "stop: " + e);
            }
            serverSocket = null;
        }
    }

    private void accept(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, TAG);
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            // Example: "GET /ssec/a.mp4 HTTP/1.1" gives request[1] = "/ssec/a.mp4"; an empty first
            // line yields a target of "/".
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            // readLine returns "" both at the blank line that ends the headers and at end of
            // stream, so the loop stops in either case. Names are lowercased so that "Range" and
            // "range" match, and a repeated header keeps its last value.
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(),
                            line.substring(colon + 1).trim());
                }
            }
            String target = request.length > 1 ? request[1] : "/";
            String range = headers.get("range");
            if (online) {
                relay(target, range, out);
            } else {
                int query = target.indexOf('?');
                String path = query >= 0 ? target.substring(0, query) : target;
                // "+" is escaped first because URLDecoder turns "+" into a space:
                // "/sdcard/a+b.mp4" stays as it is, while "%20" still becomes a space.
                serveFile(URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"), range, out);
            }
            out.flush();
        } catch (Exception e) {
            // the player closes connections it no longer needs
        } finally {
            // Whatever happened above, including malformed input that threw before any response
            // was written, the connection is closed here.
            try {
                client.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    private void relay(String target, String range, OutputStream out) throws IOException {
        if (!target.startsWith("/ssec/")) {
            writeHead(out, "404 Not Found", null, 0, null);
            return;
        }
        URL url = new URL("http://" + host + "/sec/" + target.substring("/ssec/".length()));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        int code = connection.getResponseCode();
        // For codes of 400 and above the error stream is copied, and it may be null; the status
        // line passes the remote code through either way.
        InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " "
                + connection.getResponseMessage() + "\r\n");
        String[] names = { "Content-Type", "Content-Length", "Content-Range", "Accept-Ranges" };
        for (String name : names) {
            String value = connection.getHeaderField(name);
            if (value != null) {
                head.append(name).append(": ").append(value).append("\r\n");
            }
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        if (body != null) {
            byte[] buffer = new byte[64 * 1024];
            for (int n = body.read(buffer); n > 0; n = body.read(buffer)) {
                out.write(buffer, 0, n);
            }
            body.close();
        }
        connection.disconnect();
    }

    private void serveFile(String path, String range, OutputStream out) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            writeHead(out, "404 Not Found", null, 0, null);
            return;
        }
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // The trailer is excluded, so Content-Length and ranges count media bytes only.
            long length = Encode.mediaLength(raf);
            long start = 0;
            long end = length - 1;
            if (range != null && range.startsWith("bytes=")) {
                // Only the first range of a list is used, and the -1 limit keeps a trailing empty
                // part, so "bytes=500-" gives ["500", ""]. For 1000 bytes: "0-499" is 0..499,
                // "500-" is 500..999, "-200" is 800..999, and "900-5000" is cut to 900..999. Text
                // that is not a number throws, and the connection closes without a reply.
                String[] parts = range.substring(6).split(",")[0].split("-", -1);
                if (parts[0].trim().length() == 0) {
                    start = Math.max(0, length - Long.parseLong(parts[1].trim()));
                } else {
                    start = Long.parseLong(parts[0].trim());
                    if (parts[1].trim().length() > 0) {
                        end = Math.min(end, Long.parseLong(parts[1].trim()));
                    }
                }
                // An empty file has end -1, so any range on it gets 416.
                if (start > end) {
                    writeHead(out, "416 Range Not Satisfiable", null, 0,
                            "bytes */" + length);
                    return;
                }
            }
            Cipher cipher;
            try {
                // The cipher starts at start, so a range decrypts without reading earlier bytes; a
                // wrong key gives 403, and a plain file gives a null cipher.
                cipher = Encode.decrypterAt(raf, key, start);
            } catch (Exception e) {
                writeHead(out, "403 Forbidden", null, 0, null);
                return;
            }
            String type = "video/mp4";
            // Any Range header gives 206, even one not starting with "bytes=", which leaves the
            // whole file selected. The content type is always video/mp4.
            if (range != null) {
                writeHead(out, "206 Partial Content", type, end - start + 1,
                        "bytes " + start + "-" + end + "/" + length);
            } else {
                writeHead(out, "200 OK", type, length, null);
            }
            byte[] buffer = new byte[64 * 1024];
            // Needed because mediaLength and decrypterAt left the pointer in the trailer region.
            raf.seek(start);
            long left = end - start + 1;
            while (left > 0) {
                // Reads at most the bytes left, so the trailer is never sent; decrypting in read
                // order keeps the keystream in step with the file position.
                int n = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(cipher != null ? cipher.update(buffer, 0, n) : buffer, 0, n);
                left -= n;
            }
        } finally {
            raf.close();
        }
    }

    private static void writeHead(OutputStream out, String status, String type, long length,
            String contentRange) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + "\r\n");
        if (type != null) {
            head.append("Content-Type: ").append(type).append("\r\n");
            head.append("Accept-Ranges: bytes\r\n");
        }
        if (contentRange != null) {
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        head.append("Content-Length: ").append(length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
