// placeholder until update lands
package com.velvanor.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MiscUtil {
	public static byte[] bytesWithContentsOfInputStream(InputStream in, long maxLength) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			if (out.size() + n > maxLength) throw new IOException("too long");
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
