/*
 * Stand-in for the native side of android.net.LocalSocket, which Robolectric lacks (its connect
 * fails with "socket not created"): a Robolectric shadow that connects a LocalSocketAddress name
 * to the RilDaemon stand-in listening under that name on this machine. The daemon publishes its
 * loopback port in the file <folder>/<name>; the system property ril.socket.dir picks the folder,
 * default the temp folder. Nothing listening under the name means IOException, as on a device.
 */
package com.sec.phone.stubs;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stream calls go through socket(), so they throw IOException until connect has set mSocket.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private Socket mSocket;

    static Path portFile(String name) {
        return Paths.get(System.getProperty("ril.socket.dir", System.getProperty("java.io.tmpdir")), name);
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        // Namespace is ignored and a repeat connect replaces mSocket, unlike Android, which
        // resolves the namespace and throws "already connected".
        int port = Integer.parseInt(Files.readString(portFile(endpoint.getName())));
        mSocket = new Socket(InetAddress.getLoopbackAddress(), port);
    }

    @Implementation
    protected boolean isConnected() {
        return mSocket != null && mSocket.isConnected();
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return socket().getInputStream();
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        return socket().getOutputStream();
    }

    @Implementation
    protected void shutdownInput() throws IOException {
        socket().shutdownInput();
    }

    @Implementation
    protected void close() throws IOException {
        if (mSocket != null) {
            mSocket.close();
        }
    }

    private Socket socket() throws IOException {
        if (mSocket == null) {
            throw new IOException("socket not connected");
        }
        return mSocket;
    }
}
