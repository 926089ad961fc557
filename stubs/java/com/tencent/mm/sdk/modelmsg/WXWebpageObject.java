// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): no WeChat client is present, nothing is sent.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
