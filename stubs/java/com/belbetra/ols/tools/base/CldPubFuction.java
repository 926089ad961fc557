// Stand-in for the ols SDK's public helpers (file to bytes).
package com.belbetra.ols.tools.base;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CldPubFuction {
	public static byte[] fileToByte(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return null;
		}
	}
}
