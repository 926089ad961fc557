// Stand-in for the ols config SDK's configuration protocol beans (bluetooth device items).
package com.belbetra.ols.env.config.parse;

public class ProtGetConfig {
	public static class ProtConfigItem {
		public static class ProtItem {
			public static class CldBlueToothItem {
				public String name;
				public int pack_size;
				public String pwd;
				public float sleep;
				public int speed;
				public int os;
			}
		}
	}
}
