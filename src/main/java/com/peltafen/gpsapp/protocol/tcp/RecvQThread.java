package com.peltafen.gpsapp.protocol.tcp;

import android.net.NetworkInfo;

import com.peltafen.gpsapp.config.Configuration;
import com.peltafen.gpsapp.utils.LogFile;

/**
 * ! Thread gửi và nhận dữ liệu TCP
 * 
 */
public class RecvQThread extends Thread {
	/**
	 * killRecvQThread clears this, so the next getInstance builds a new thread; a Thread can run
	 * only once.
	 */
	private static RecvQThread instance;
	// Đối tượng nhận dữ liệu phải thực thi interface OnMessageReceived
	private OnMessageReceived onMessageReceived;
	// co dung thread
	private volatile boolean theDestroy = false;
	private boolean isConnected;
	private IKeepAliveTcp iKeepAlive;

	private RecvQThread() {
		theDestroy = false;
	}

	public static RecvQThread getInstance() {
		if (instance == null) {
			synchronized (RecvQThread.class) {
				if (instance == null) {
					instance = new RecvQThread();
				}
			}
		}
		return instance;
	}

	/**
	 * Khởi chạy kết nối gửi và nhận tin
	 * 
	 * @param onMessageReceived
	 *            Đối tượng nhận dữ liệu phải thực thi interface OnMessageReceived
	 */
	public synchronized boolean start(OnMessageReceived onMessageReceived, IKeepAliveTcp iKeepAlive) {
		LogFile.e("RecvQThread Trạng thái thread: " + getState());
		this.onMessageReceived = onMessageReceived;
		this.iKeepAlive = iKeepAlive;
		try {
			// This calls Thread.start directly and skips the null check in start(). A second call
			// throws IllegalThreadStateException, which disconnects and returns false.
			super.start();
			return true;
		} catch (Exception e) {
			TCPManager.getInstance().disconnect();
			return false;
		}
	}

	@Override
	public synchronized void start() throws IllegalThreadStateException {
		LogFile.e("RecvQThread start ===============");
		if (onMessageReceived == null) {
			throw new IllegalArgumentException(
					"Yêu cầu thiết lập lại đối tượng nhận dữ liệu hoặc gọi hàm start(OnMessageReceived)");
		}
		super.start();
	}

	@Override
	public void run() {
		BAMessage message = null;
		try {
			// Each pass reconnects if needed, sends one queued message or a keep-alive, reads
			// whatever is available, then sleeps 200 ms.
			while (!theDestroy) {
				try {
					if (!isConnected) {
						NetAddress netAddress = Configuration.getTcpNetAddress();
						isConnected = TCPManager.reconnect(netAddress.getIpAddress(), netAddress.getPort());
					}
					if (!isConnected) {
						// A failed reconnect ends the thread.
						break;
					}
					message = TCPManager.getInstance().dequeue();
					if (message != null) {
						message = TCPManager.getInstance().sendMessage(message);
					} else if (iKeepAlive != null) {
						iKeepAlive.onKeepAlive();
					}
					// Kiem tra tinh nhan dang cho
					int length = TCPManager.getInstance().available();
					if (length > 0) {
						byte[] data = new byte[length];// Tao mang luu tin nhan
						TCPManager.getInstance().mResponse.read(data);
						onMessageReceived.messageReceived(data);
					}
				} catch (Exception e) {
					LogFile.e("Lỗi khi gửi và nhận từ server:", e);
					// A failure in one pass is reported as CONNECTING with the last message, and
					// the loop continues.
					onMessageReceived.onConnectionState(NetworkInfo.State.CONNECTING, message);
				}
				sleep(TCPConstant.TIME_LOOP_WAITING_DATA);//Cho vi? tri sleep giam tai cho phan xu ly
			}
		} catch (InterruptedException e) {// Ngat thread khi sleep
			LogFile.e("TCP Client: Ngắt thread khi sleep", e);
		} catch (Exception e) {
			LogFile.e("TCP Client: Lỗi xảy ra", e);
		} finally {
			theDestroy = true;
		}
		// Runs once the loop ends for any reason, then drops both listeners.
		if (onMessageReceived != null) {
			onMessageReceived.onFinishReceived();
		}
		onMessageReceived = null;
		iKeepAlive = null;
	}

	public void killRecvQThread() {
		LogFile.e("killRecvQThread............................");
		theDestroy = true;
		interrupt();
		instance = null;
	}

	public void setMessageReceivedListener(OnMessageReceived onMessageReceived) {
		this.onMessageReceived = onMessageReceived;
	}

	public void setIKeepAlive(IKeepAliveTcp iKeepAlive) {
		this.iKeepAlive = iKeepAlive;
	}

}
