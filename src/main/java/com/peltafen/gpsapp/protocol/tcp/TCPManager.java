/*
 * Holds one process-wide TCP connection to a server. reconnect resolves the host, opens a socket
 * with a connect timeout and wraps its streams. The sendMessage overloads write and flush packets,
 * while readers poll available() and read mResponse directly. A Vector of BAMessage objects sits
 * beside the socket and is cleared on connect and on close, so queued items do not outlive a
 * connection. All instance methods lock on the instance, and a send IOException clears the
 * connected flag but leaves the streams open until close or reconnect.
 */
package com.peltafen.gpsapp.protocol.tcp;

import android.util.Log;

import com.peltafen.gpsapp.exception.FTExceptions;
import com.peltafen.gpsapp.utils.LogFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Vector;

public class TCPManager {

    private static final String TAG = "TCPManager";
    /**
     * Shared instance; delInstance and disconnect reset it to null, so the next getInstance builds
     * a fresh manager with no socket and an empty queue.
     */
    private static TCPManager instance = null;
    private Socket mSocket;
    private DataOutputStream mRequest;
    /**
     * Public so readers consume response bytes directly; null until connect succeeds and again
     * after close.
     */
    public DataInputStream mResponse;
    private Vector<BAMessage> myQueue = null;
    /**
     * Taken from the socket after connect; cleared by close, disconnect and any IOException raised
     * while sending.
     */
    private boolean isConnected = false;

    private TCPManager() {
        myQueue = new Vector<BAMessage>();
        isConnected = false;
    }

    /**
     * Lazily creates the shared manager with double-checked locking on the class object.
     */
    public static TCPManager getInstance() {
        if (instance == null) {
            synchronized (TCPManager.class) {
                if (instance == null) {
                    LogFile.e("TCPManager getInstance: " + instance);
                    instance = new TCPManager();
                }
            }
        }

        return instance;
    }

    public static void delInstance() {
        instance = null;
    }

    /**
     * Returns the same message once packetize output is written and flushed. Returns null for a
     * null message or when an IllegalArgumentException is raised. Throws IOException when no
     * output stream exists yet.
     */
    public synchronized BAMessage sendMessage(BAMessage message) throws Exception {
        if (mRequest == null) {
            LogFile.e("sendMessage mRequest ==== null");
            throw new IOException("Lỗi mất kết nối với server");
        }

        if (message == null) {
            return null;
        }

        try {
            mRequest.write(message.packetize());
            mRequest.flush();
            LogFile.e("SendMessage:" + message.messageType);
            LogFile.printMessage(message);
            return message;
        } catch (IllegalArgumentException ex) {
            LogFile.e("", ex);
            return null;
        } catch (IOException ex) {
            // Mark the link down before rethrowing so isConnected() and available() reflect the
            // failure.
            isConnected = false;
            throw ex;
        }
    }

    /**
     * Raw-byte variant: true after writing and flushing, false for null input, IOException when no
     * stream exists.
     */
    public synchronized boolean sendMessage(byte[] bBytes) throws Exception {
        if (mRequest == null) {
            throw new IOException("Lỗi mất kết nối với server");
        }

        if (bBytes == null) {
            return false;
        }
        try {
            mRequest.write(bBytes);
            mRequest.flush();
            return true;
        } catch (IOException ex) {
            isConnected = false;
            throw ex;
        }
    }

    /**
     * Also drops the shared instance, so later getInstance calls start over, while references held
     * elsewhere still point at this closed manager.
     */
    public synchronized void disconnect() {
        LogFile.e("disconnect với server...");
        isConnected = false;
        try {
            close();
            instance = null;
        } catch (Exception ex) {
            LogFile.e("Lỗi xảy ra khi disconnect với server...", ex);
        }
    }

    /**
     * Closes output, then input, then socket, nulling each so a second call skips them, then
     * clears the queue. An exception skips the remaining steps and is only logged.
     */
    public synchronized void close() {
        LogFile.e("close với server...");
        isConnected = false;
        try {
            if (mRequest != null) {
                mRequest.close();
                mRequest = null;
            }
            if (mResponse != null) {
                mResponse.close();
                mResponse = null;
            }
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            emptyQueue();
        } catch (Exception ex) {
            LogFile.e("Lỗi xảy ra khi disconnect với server...", ex);
        }
    }

    private synchronized boolean connect(String ip, int port) {
        try {
            LogFile.e("TCP Client: đợi kết nối...");
            InetAddress ipAddress = InetAddress.getByName(ip);
            SocketAddress socketAddress = new InetSocketAddress(ipAddress, port);

            mSocket = new Socket();
            mSocket.connect(socketAddress, TCPConstant.TIMEOUT_CONNECT);
            mSocket.setKeepAlive(true);
            mRequest = new DataOutputStream(mSocket.getOutputStream());
            mResponse = new DataInputStream(mSocket.getInputStream());

            isConnected = mSocket.isConnected();
            emptyQueue();
            LogFile.e("TCP Client: kết nối với server: " + isConnected);
        } catch (Exception exc) {
            // On failure disconnect also nulls the shared instance, and the cleared flag makes
            // this return false.
            disconnect();
            LogFile.e("TCP Client: kết nối không thành công", exc);
        }

        return isConnected;
    }

    /**
     * Locks on the class like getInstance. Disconnecting first nulls the instance, so getInstance
     * builds a new manager before connecting.
     */
    public static synchronized boolean reconnect(String ip, int port) {
        LogFile.e("TCP Client reconnect: " + ip + ":" + port);
        if (instance != null) {
            instance.disconnect();
        }

        instance = getInstance();
        return instance.connect(ip, port);
    }

    public static synchronized boolean reconnect(NetAddress netAddress) {
        if (netAddress == null) {
            return false;
        }

        return reconnect(netAddress.getIpAddress(), netAddress.getPort());
    }

    public synchronized boolean isConnected() {
        return isConnected;
    }

    /**
     * Bytes readable without blocking, or 0 when not connected, streams are absent or available
     * throws.
     */
    public synchronized int available() {
        try {
            if (mResponse != null && isConnected()) {
                return mResponse.available();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        return 0;
    }

    /**
     * Removes the oldest queued message from index 0, or returns null when the queue is empty.
     */
    public synchronized BAMessage dequeue() throws FTExceptions {
        if (!isQueueEmpty()) {
            return myQueue.remove(0);
        }
        return null;
    }

    public synchronized void enqueue(BAMessage bbMessage) {
        this.myQueue.add(bbMessage);
    }

    public synchronized boolean isQueueEmpty() {
        return myQueue.isEmpty();
    }

    public synchronized void emptyQueue() {
        myQueue.clear();
    }
}
