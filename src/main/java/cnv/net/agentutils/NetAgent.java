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
	 * 蓝牙已连接：开始从通道接收，每次收到的数据作为一次通知
	 */
	public void onConnected(final INetBlueTooth channel) {
		mChannel = channel;
		channel.reset();
		new Thread("net-agent-recv") {
			@Override
			public void run() {
				while (mChannel == channel && channel.isConnected()) {
					int n = channel.recv(mBuffer, 1000);
					onTransferListener l = mListener;
					if (n > 0 && l != null) {
						l.onNotify(0, ++mSentenceId, 0, 0, 200, 0, n, n, 100, Arrays.copyOf(mBuffer, n));
					}
				}
			}
		}.start();
	}

	/**
	 * 把请求的数据发给车机
	 * @return 0 成功，-1 未连接或发送不完整
	 */
	public int request(NetRequest request, Object extra) {
		INetBlueTooth ch = mChannel;
		if (ch == null || !ch.isConnected() || request.getData() == null) {
			return -1;
		}
		CldLog.d("NetAgent", "request " + request);
		byte[] data = Arrays.copyOf(request.getData(), request.getLengthOfData());
		return ch.send(data, request.getTimeout()) == data.length ? 0 : -1;
	}
}
