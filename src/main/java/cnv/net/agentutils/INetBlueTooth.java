package cnv.net.agentutils;

/**
 * 网络代理使用的蓝牙通道
 */
public interface INetBlueTooth {

	boolean isConnected();

	/** @return 收到的字节数，超时为-1 */
	int recv(byte[] buffer, int timeout);

	/** @return 发出的字节数 */
	int send(byte[] buffer, int timeout);

	/** @return 1 有数据，0 无数据，-1 超时 */
	int wait(int timeout);

	/** 清空收发缓冲 */
	void reset();
}
