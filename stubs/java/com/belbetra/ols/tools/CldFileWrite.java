// Stand-in for the ols SDK's text file writer (writes a text to the given file, UTF-8).
package com.belbetra.ols.tools;

import java.io.FileOutputStream;
import java.io.IOException;

public class CldFileWrite {
	private final String path;

	public CldFileWrite(String path) {
		this.path = path;
	}

	public void write(String text) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
