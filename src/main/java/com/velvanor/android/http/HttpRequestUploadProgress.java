/*
 * Reports upload progress of an HTTP request body by wrapping its entity so that writeTo streams
 * through a counting output stream. monitorRequest swaps a request's entity for the wrapper. Each
 * write goes to the real stream first and then calls the listener with the chunk size, the running
 * total and the entity's declared content length. Once the wrapped entity has written everything,
 * one more call with -1 as the chunk size marks the end.
 */
package com.velvanor.android.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.HttpEntityWrapper;

public class HttpRequestUploadProgress {

	public static interface Listener{
		public void onUploadProgress(long bytesWritten, long totalBytesWritten, long totalBytesExpectedToWrite);
	}

	public static HttpEntity wrapHttpEntity(HttpEntity base, Listener listener){
		return new MonitoredHttpEntityWrapper(base, listener);
	}
	
	public static void monitorRequest(HttpEntityEnclosingRequestBase request, Listener listener){
		// The wrapper must be installed before the request is executed, because progress is only
		// counted inside its writeTo.
		request.setEntity(wrapHttpEntity(request.getEntity(), listener));
	}	
	
	private static class MonitoredHttpEntityWrapper extends HttpEntityWrapper{
		private HttpRequestUploadProgress.Listener onProgressListener;
		public MonitoredHttpEntityWrapper(HttpEntity wrapped, HttpRequestUploadProgress.Listener listener) {
			super(wrapped);
			this.onProgressListener = listener;
		}
		@Override
		public void writeTo(OutputStream outstream) throws IOException {
			// The expected total comes from getContentLength(), which an entity reports as
			// negative when its length is unknown, so listeners must allow for -1 there.
			MonitoredOutputStream out = new MonitoredOutputStream(outstream, getContentLength(), onProgressListener);
			super.writeTo(out);
			// final notification, which also covers the case of 0 byte output.
			out.notifyProgress(-1);
		}
	}

	private static class MonitoredOutputStream extends FilterOutputStream{
		private long totalBytesExpectedToWrite = -1;
		private long totalBytesWritten;
		private HttpRequestUploadProgress.Listener onProgressListener;
		public MonitoredOutputStream(OutputStream wrapped, long expectedContentLength, HttpRequestUploadProgress.Listener listener) {
			super(wrapped);
			this.totalBytesExpectedToWrite = expectedContentLength;
			this.onProgressListener = listener;
		}
		
		@Override
		public void write(int oneByte) throws IOException {
			super.write(oneByte);
			addBytesWritten(1);
		}
		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			// This writes straight to the wrapped stream instead of calling super.write.
			// FilterOutputStream's array write loops over write(int), which would count every byte
			// twice and notify once per byte.
			out.write(buffer, offset, count);
			addBytesWritten(count);
		}
		private void addBytesWritten(int bytesWritten) {
			totalBytesWritten += bytesWritten;
			notifyProgress(bytesWritten);
		}
		void notifyProgress(int bytesWritten) {
			onProgressListener.onUploadProgress(bytesWritten, totalBytesWritten, totalBytesExpectedToWrite);
		}
	}
}
