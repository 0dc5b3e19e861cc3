/*
 * Stand-in for the phone's RIL daemon, a device part. It listens under a socket name (see
 * ShadowLocalSocket), reads request frames (4-byte big-endian length, then a Parcel: int request,
 * int serial, byte[] data) and answers each with a solicited frame (int 0, serial, error, and the
 * request's own bytes when the error is 0). A caller can set the error, hold the answers, push an
 * unsolicited frame, drop the connection and read what the daemon received.
 */
package com.sec.phone.stubs;

import android.os.Parcel;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class RilDaemon implements Closeable {
    /**
     * Listens on a loopback TCP port, published through a port file named by ShadowLocalSocket,
     * where the device daemon listens on an Android local socket.
     */
    private final ServerSocket mServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    private final Path mPortFile;
    private final List<byte[]> mReceived = new ArrayList<>();
    private final List<byte[]> mHeld = new ArrayList<>();
    private Socket mClient;
    private int mError;
    private boolean mHolding;

    public RilDaemon(String name) throws IOException {
        mPortFile = ShadowLocalSocket.portFile(name);
        Path tmp = Files.writeString(Files.createTempFile(mPortFile.getParent(), name, ".port"),
                Integer.toString(mServer.getLocalPort()));
        Files.move(tmp, mPortFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        Thread thread = new Thread(this::serve, "RilDaemon " + name);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!mServer.isClosed()) {
            try (Socket client = mServer.accept()) {
                synchronized (this) {
                    mClient = client;
                }
                DataInputStream in = new DataInputStream(client.getInputStream());
                for (;;) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    Parcel p = Parcel.obtain();
                    p.unmarshall(frame, 0, frame.length);
                    p.setDataPosition(0);
                    p.readInt(); // request: the app sends only OEM_HOOK_RAW
                    int serial = p.readInt();
                    byte[] data = p.createByteArray();
                    p.recycle();
                    answer(serial, data);
                }
            } catch (IOException closed) {
                // the app or a caller closed the connection; wait for the next one
            }
        }
    }

    private synchronized void answer(int serial, byte[] data) throws IOException {
        mReceived.add(data);
        notifyAll();
        Parcel p = Parcel.obtain();
        p.writeInt(0);
        p.writeInt(serial);
        p.writeInt(mError);
        if (mError == 0) {
            p.writeByteArray(data);
        }
        byte[] frame = p.marshall();
        p.recycle();
        if (mHolding) {
            mHeld.add(frame);
        } else {
            write(frame);
        }
    }

    private synchronized void write(byte[] frame) throws IOException {
        DataOutputStream out = new DataOutputStream(mClient.getOutputStream());
        out.writeInt(frame.length);
        out.write(frame);
    }

    /** Answers the requests that follow with this error instead of their bytes. */
    public synchronized void setError(int error) {
        mError = error;
    }

    /** Holds the answers from now on (true), or sends the held ones and stops holding (false). */
    public synchronized void hold(boolean holding) throws IOException {
        mHolding = holding;
        if (!holding) {
            for (byte[] frame : mHeld) {
                write(frame);
            }
            mHeld.clear();
        }
    }

    /** Sends the unsolicited frame (int 1, code, then the string) to the connected app. */
    public synchronized void pushUnsolicited(int code, String value) throws IOException {
        Parcel p = Parcel.obtain();
        p.writeInt(1);
        p.writeInt(code);
        p.writeString(value);
        write(p.marshall());
        p.recycle();
    }

    /** Closes the app's connection, as a daemon that goes away does. */
    public synchronized void disconnect() throws IOException {
        mClient.close();
    }

    /** Waits up to timeoutMillis until count requests came in, and returns those received. */
    public synchronized List<byte[]> awaitReceived(int count, long timeoutMillis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (mReceived.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(mReceived);
    }

    @Override
    public void close() throws IOException {
        Files.deleteIfExists(mPortFile);
        mServer.close();
        synchronized (this) {
            if (mClient != null) {
                mClient.close();
            }
        }
    }
}
