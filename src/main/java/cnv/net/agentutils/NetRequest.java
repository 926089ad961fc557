/*
 * Holds the parameters of one request: integer codes, boolean flags, a timeout and a byte payload
 * with a separate length. Values arrive only through public setters. Only the timeout, the payload
 * and the length can be read back, and only from within this package. toString prints every field
 * except the payload bytes.
 */
package cnv.net.agentutils;

/**
 * 经网络代理发给车机的请求
 */
public class NetRequest {

	private int sourceId;
	private int type;
	private int code;
	private int protocol;
	private boolean flow;
	private boolean repeated;
	private int method;
	private int timeout;
	private boolean channel;
	private boolean fbflag;
	/**
	 * setData keeps the caller's array reference, so later changes the caller makes to that array
	 * show through getData.
	 */
	private byte[] data;
	/**
	 * Stored independently of data; nothing here derives it from data.length or checks it against
	 * data.length.
	 */
	private int lengthOfData;
	private int tpflag;

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public void setFlow(boolean flow) {
		this.flow = flow;
	}

	public void setRepeated(boolean repeated) {
		this.repeated = repeated;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setChannel(boolean channel) {
		this.channel = channel;
	}

	public void setFbflag(boolean fbflag) {
		this.fbflag = fbflag;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setLengthOfData(int lengthOfData) {
		this.lengthOfData = lengthOfData;
	}

	public void setTpflag(int tpflag) {
		this.tpflag = tpflag;
	}

	@Override
	public String toString() {
		return "NetRequest[sid=" + sourceId + ",type=" + type + ",code=" + code + ",protocol=" + protocol + ",flow="
				+ flow + ",repeated=" + repeated + ",method=" + method + ",timeout=" + timeout + ",channel=" + channel
				+ ",fbflag=" + fbflag + ",len=" + lengthOfData + ",tpflag=" + tpflag + "]";
	}

	int getTimeout() {
		return timeout;
	}

	byte[] getData() {
		return data;
	}

	int getLengthOfData() {
		return lengthOfData;
	}
}
