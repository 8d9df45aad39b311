package com.velvanor.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MiscUtil {

	/** Reads the whole stream; a negative maxLength means no limit. */
	public static byte[] bytesWithContentsOfInputStream(InputStream in) throws IOException {
		return bytesWithContentsOfInputStream(in, -1);
	}

	/** Reads the whole stream and closes it; a body longer than maxLength throws IOException. */
	public static byte[] bytesWithContentsOfInputStream(InputStream in, long maxLength) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				if (maxLength >= 0 && out.size() + n > maxLength) throw new IOException("too long");
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
