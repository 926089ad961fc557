/*
 * Carries data between the app and the far end of a Bluetooth channel. init must come first: it
 * sizes the receive buffer and stores the listener. onConnected then starts a thread that gathers
 * bytes and hands each complete sentence to the listener. request sends bytes on the same channel.
 * Replacing or clearing the shared channel field ends the receive thread.
 */
package cnv.net.agentutils;

import com.belbetra.log.CldLog;

import java.util.Arrays;

/**
 * 网络代理：经蓝牙通道与车机收发数据，收到的数据通过onTransferListener.onNotify通知
 */
public class NetAgent {

	public static abstract class onTransferListener {
		public abstract void onNotify(int notifyType, int sentenceId, int event, int stage, int statuscode,
				int errorcode, int totalsize, int completesize, int completepercent, byte[] data);

		public abstract boolean onAgentGetParams(int type, Object params, int sessionID);

		public abstract boolean onHttpGetParams(int type, Object params, int sessionID);
	}

	private static final NetAgent mInstance = new NetAgent();
	private onTransferListener mListener = null;
	private byte[] mBuffer = null;
	private volatile INetBlueTooth mChannel = null;
	private int mSentenceId = 0;

	public static NetAgent getInstance() {
		return mInstance;
	}

	/**
	 * @param bufSize 接收缓冲大小(字节)
	 */
	public void init(int bufSize, onTransferListener listener) {
		mBuffer = new byte[bufSize];
		mListener = listener;
		mListener.onAgentGetParams(100, null, 0);
	}

	public void uninit() {
		mChannel = null;
		mListener = null;
	}

	/**
	 * 蓝牙已连接：开始从通道接收，收到的每条数据(长度见包头)作为一次通知
	 */
	public void onConnected(final INetBlueTooth channel) {
		mChannel = channel;
		channel.reset();
		new Thread("net-agent-recv") {
			@Override
			public void run() {
				byte[] got = new byte[0];
				// Relies on init having run; otherwise mBuffer is null.
				byte[] buf = new byte[mBuffer.length];
				// Ends when another channel connects, uninit clears the channel, or the channel
				// drops, each checked after recv returns.
				while (mChannel == channel && channel.isConnected()) {
					int n = channel.recv(buf, 1000);
					// Read once per round, so a concurrent uninit cannot null it between the check
					// and the calls.
					onTransferListener l = mListener;
					if (n > 0 && l != null) {
						got = Arrays.copyOf(got, got.length + n);
						System.arraycopy(buf, 0, got, got.length - n, n);
						// one notification per sentence: its head's bytes 4-7 hold its whole length
						// (little-endian); what has no such length is handed on as it came
						for (int len; got.length >= 8 && got.length >= (len = sentenceLength(got));) {
							l.onNotify(0, ++mSentenceId, 0, 0, 200, 0, len, len, 100, Arrays.copyOf(got, len));
							got = Arrays.copyOfRange(got, len, got.length);
						}
					}
				}
			}
		}.start();
	}

	private static int sentenceLength(byte[] b) {
		long len = (b[4] & 0xFFL) | (b[5] & 0xFFL) << 8 | (b[6] & 0xFFL) << 16 | (b[7] & 0xFFL) << 24;
		// Example: bytes 4-7 of 30 00 00 00 (hex) give 48, so 48 bytes form one sentence and the
		// rest waits. A length under 24 gives the whole buffer, which is then delivered at once.
		return len < 24 ? b.length : (int) Math.min(len, Integer.MAX_VALUE);
	}

	/**
	 * 把请求的数据发给车机
	 * @return 0 成功，-1 未连接或发送不完整
	 */
	public int request(NetRequest request, Object extra) {
		// Reads the volatile channel once, so the checks and the send use the same channel.
		INetBlueTooth ch = mChannel;
		if (ch == null || !ch.isConnected() || request.getData() == null) {
			return -1;
		}
		CldLog.d("NetAgent", "request " + request);
		// Sends exactly getLengthOfData bytes; a length beyond the array is padded with zero
		// bytes.
		byte[] data = Arrays.copyOf(request.getData(), request.getLengthOfData());
		return ch.send(data, request.getTimeout()) == data.length ? 0 : -1;
	}
}
