/*
 * Streams lines from an HTTP push endpoint and dispatches each parsed message to callbacks held in
 * the configuration. prepare allocates a channel, connect opens the stream on the caller's thread,
 * and comet hands the open stream to one daemon worker. The fields conn, in, status, worker and
 * drop change only under the object lock. A worker stops once the worker field no longer names it,
 * which is how release, prepare and the stop calls retire it.
 */
package com.ixberen.icomet;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixberen.icomet.message.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * icomet 长连接客户端：连接推送流，单个线程逐行读取消息，断线后按 DELAY 重连并从 channel.seq 续传。
 * 服务器每半秒发一个空行保活，读线程借此检查停止/重连标志；READ_TIMEOUT 内收不到任何数据视为断线。
 */
public class ICometClient {

	public static final int STATE_NEW = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_COMET = 3;
	public static final int STATE_DISCONNECTED = 4;
	private static final int READ_TIMEOUT = 10000;
	private static ICometClient instance;

	/** 第 n 次重连（从 0 数）前等待 DELAY[min(n, 最后一个)] 秒 */
	private int[] DELAY = { 1, 2, 5, 10 };

	private final Gson gson = new Gson();
	private ICometConf conf;
	private Channel channel;
	/**
	 * READY after prepare, CONNECTED after open, COMET while the worker reads, DISCONNECTED after
	 * a drop, and NEW again after stopConnect, which open and myReconnect treat as stopped.
	 */
	private int status = STATE_NEW;
	private HttpURLConnection conn;
	private BufferedReader in;
	/** 读流/重连线程，最多一个 */
	private Thread worker;
	/** myReconnect 要求读线程断开后重连 */
	private boolean drop;

	public static synchronized ICometClient getInstance() {
		if (instance == null) {
			instance = new ICometClient();
		}
		return instance;
	}

	public synchronized int currStatus() {
		return status;
	}

	public synchronized void prepare(ICometConf c) {
		release();
		conf = c;
		// Kept across reconnects, so the seq saved by handle carries into each new URL.
		channel = c.channelAllocator.allocate();
		status = STATE_READY;
	}

	/** 建立连接（阻塞），结果通过 IConnCallback 回调 */
	public void connect() {
		ICometConf c;
		synchronized (this) {
			c = conf;
		}
		// open(null) only succeeds while no worker exists, because open requires worker to equal
		// the owner passed in.
		if (c != null && open(null)) {
			c.iConnCallback.onSuccess();
		}
	}

	/** 在自己的线程里读取推送流；已有读线程时什么都不做 */
	public synchronized void comet() {
		// in stays null until connect succeeds, so calling comet first does nothing.
		if (worker == null && in != null) {
			startWorker(false);
		}
	}

	/** 停止读取并关闭当前连接，之后可用 myReconnect 恢复 */
	public synchronized void stopComet() {
		release();
		if (status != STATE_NEW) {
			status = STATE_READY;
		}
	}

	public void stopConnect() {
		ICometConf c;
		synchronized (this) {
			release();
			c = status != STATE_NEW ? conf : null;
			status = STATE_NEW;
		}
		if (c != null) {
			c.iConnCallback.onStop();
		}
	}

	/** 断开并重新连接 */
	public synchronized void myReconnect() {
		if (status == STATE_NEW) {
			return;
		}
		// A running worker closes its own connection: drop ends its read loop at the next line,
		// and it then takes the normal reconnect path.
		if (worker != null) {
			drop = true;
			return;
		}
		release();
		status = STATE_DISCONNECTED;
		startWorker(true);
	}

	/** 调用时须持有锁。读线程已在读（STATE_COMET）时由它自己关闭连接（跨线程关闭会被读操作阻塞） */
	private void release() {
		if ((worker == null || status != STATE_COMET) && conn != null) {
			conn.disconnect();
		}
		// Clearing worker retires any running worker, and notifyAll wakes one waiting in reconnect
		// so it notices at once.
		worker = null;
		conn = null;
		in = null;
		notifyAll();
	}

	private void startWorker(final boolean reconnectFirst) {
		worker = new Thread("icomet") {
			@Override
			public void run() {
				work(reconnectFirst);
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	private boolean open(Thread owner) {
		ICometConf c;
		Channel ch;
		synchronized (this) {
			if (worker != owner || status == STATE_NEW) {
				return false;
			}
			c = conf;
			ch = channel;
		}
		HttpURLConnection hc = null;
		try {
			hc = (HttpURLConnection) new URL(c.host + ":" + c.port + "/" + c.url + "?cname=" + enc(ch.cname)
					+ "&seq=" + ch.seq + "&token=" + enc(ch.token)).openConnection();
			hc.setConnectTimeout(READ_TIMEOUT);
			hc.setReadTimeout(READ_TIMEOUT);
			if (hc.getResponseCode() != 200) {
				throw new IOException("HTTP " + hc.getResponseCode());
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(hc.getInputStream(), "UTF-8"));
			synchronized (this) {
				// Checked again after the blocking connect, since prepare, a stop or a newer
				// worker may have run meanwhile; in that case the new connection is dropped.
				if (conf != c || worker != owner || status == STATE_NEW) {
					hc.disconnect();
					return false;
				}
				if (conn != null) {
					conn.disconnect();
				}
				conn = hc;
				in = r;
				drop = false;
				status = STATE_CONNECTED;
			}
			return true;
		} catch (IOException e) {
			if (hc != null) {
				hc.disconnect();
			}
			// Called outside the lock, and from reconnect once per failed attempt.
			c.iConnCallback.onFail(e.toString());
			return false;
		}
	}

	private void work(boolean down) {
		Thread me = Thread.currentThread();
		while (true) {
			if (down && !reconnect(me)) {
				return;
			}
			down = true;
			HttpURLConnection hc;
			BufferedReader r;
			ICometConf c;
			synchronized (this) {
				if (worker != me) {
					return;
				}
				hc = conn;
				r = in;
				c = conf;
				status = STATE_COMET;
			}
			try {
				String line;
				while ((line = r.readLine()) != null) {
					synchronized (this) {
						// Checked only after a line arrives, so a stop or drop takes effect at the
						// next line or on read timeout.
						if (worker != me || drop) {
							break;
						}
					}
					if (line.trim().length() > 0) {
						handle(c, line);
					}
				}
			} catch (IOException e) {
				// 读超时或连接断开，按断线处理
			}
			hc.disconnect();
			synchronized (this) {
				if (worker != me) {
					return;
				}
				conn = null;
				in = null;
				status = STATE_DISCONNECTED;
			}
			c.iConnCallback.onDisconnect();
		}
	}

	private boolean reconnect(Thread me) {
		for (int n = 0; ; n++) {
			ICometConf c;
			synchronized (this) {
				if (worker != me) {
					return false;
				}
				c = conf;
			}
			if (c.iConnCallback.onReconnect(n + 1)) {
				// 回调返回 true 表示放弃重连
				synchronized (this) {
					if (worker == me) {
						worker = null;
					}
				}
				return false;
			}
			synchronized (this) {
				long end = System.currentTimeMillis() + DELAY[Math.min(n, DELAY.length - 1)] * 1000L;
				long w;
				// wait releases the lock so the stop calls can run; the remaining time is
				// recomputed because notifyAll or a spurious wakeup ends wait early.
				while (worker == me && (w = end - System.currentTimeMillis()) > 0) {
					try {
						wait(w);
					} catch (InterruptedException e) {
						worker = null;
						return false;
					}
				}
			}
			if (open(me)) {
				c.iConnCallback.onReconnectSuccess(n + 1);
				return true;
			}
		}
	}

	private void handle(ICometConf c, String line) {
		Message m;
		try {
			m = gson.fromJson(line, Message.class);
		} catch (JsonParseException e) {
			m = null;
		}
		// Unparsable lines, lines without a type, and data lines without content all go to
		// onMsgFormatError.
		if (m == null || m.type == null || Message.TYPE_DATA.equals(m.type) && m.content == null) {
			c.iCometCallback.onMsgFormatError();
		} else if (Message.TYPE_DATA.equals(m.type)) {
			synchronized (this) {
				// Saved before dispatch, so the next open asks for this seq.
				channel.seq = m.seq;
			}
			c.iCometCallback.onDataMsgArrived(m.content);
		} else if (Message.TYPE_ERROR.equals(m.type)) {
			c.iCometCallback.onErrorMsgArrived(m);
		} else {
			c.iCometCallback.onMsgArrived(m);
		}
	}

	private static String enc(String s) throws UnsupportedEncodingException {
		return s == null ? "" : URLEncoder.encode(s, "UTF-8");
	}
}
