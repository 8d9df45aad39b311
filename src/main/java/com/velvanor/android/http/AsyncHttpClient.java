/*
 * Runs one Apache HttpClient request on an AsyncTask and delivers its events as listener callbacks
 * on the main thread. Attributes is a builder, and setup() copies its settings into a new client
 * while filling in defaults. start() launches one AsyncHttpTask, which executes the request in the
 * background, wraps each event (response, data slice, upload progress, failure, finish) in a
 * Runnable and publishes it, so AsyncTask runs it on the UI thread. The body is read in fixed-size
 * slices, and each full or final slice is handed over as a new array. Cancelling before start
 * blocks start; cancelling after start cancels the task and drops the final callback.
 */
package com.velvanor.android.http;

import android.os.AsyncTask;

import com.velvanor.android.AsyncTaskUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AsyncHttpClient {
	/**
	 * Boxed fields let setup() tell an unset value from a set one. The copy constructor copies
	 * references, so the listeners and the client are shared.
	 */
	public static class Attributes {
		private HttpClient client;
		private Integer sliceSize;
		private OnFailureListener onFailure;
		private OnFinishLoadingListener onFinishLoading;
		private OnReceiveResponseListener onReceiveResponse;
		private OnReceiveDataListener onReceiveData;
		private Integer uploadProgressBlockSize;
		private OnUploadProgressListener onUploadProgress;
		private Executor executor;

		public Attributes() {

		}

		public Attributes(Attributes base) {
			this.client = base.client;
			this.sliceSize = base.sliceSize;
			this.onFailure = base.onFailure;
			this.onFinishLoading = base.onFinishLoading;
			this.onReceiveResponse = base.onReceiveResponse;
			this.onReceiveData = base.onReceiveData;
			this.uploadProgressBlockSize = base.uploadProgressBlockSize;
			this.onUploadProgress = base.onUploadProgress;
			this.executor = base.executor;
		}

		public Attributes sliceSize(int sliceSize) {
			this.sliceSize = sliceSize;
			return this;
		}

		public Attributes httpClient(HttpClient client) {
			this.client = client;
			return this;
		}

		public Attributes onFailure(OnFailureListener onFailure) {
			this.onFailure = onFailure;
			return this;
		}

		public Attributes onFinishLoading(OnFinishLoadingListener onFinishLoading) {
			this.onFinishLoading = onFinishLoading;
			return this;
		}

		public Attributes onReceiveResponse(OnReceiveResponseListener onReceiveResponse) {
			this.onReceiveResponse = onReceiveResponse;
			return this;
		}

		public Attributes onReceiveData(OnReceiveDataListener onReceiveData) {
			this.onReceiveData = onReceiveData;
			return this;
		}

		/**
		 * Registers one object for four callbacks; upload progress must still be set on its own.
		 */
		public Attributes dataDelegate(DataDelegate dataDelegate) {
			return this.onFailure(dataDelegate)
					.onFinishLoading(dataDelegate)
					.onReceiveResponse(dataDelegate)
					.onReceiveData(dataDelegate);
		}

		public Attributes uploadProgressBlockSize(int blockSize) {
			this.uploadProgressBlockSize = blockSize;
			return this;
		}

		public Attributes onUploadProgress(OnUploadProgressListener onUploadProgress) {
			this.onUploadProgress = onUploadProgress;
			return this;
		}

		public Attributes executor(Executor executor) {
			this.executor = executor;
			return this;
		}

		/**
		 * Defaults: a new DefaultHttpClient, a slice size of 4096 when unset or not positive, and
		 * an upload block of 1024 only when unset, so a zero or negative block is kept and reports
		 * on every positive write.
		 */
		private void setup(AsyncHttpClient asyncClient) {
			asyncClient.client = (this.client == null) ? new DefaultHttpClient() : this.client;
			asyncClient.sliceSize = (this.sliceSize == null || this.sliceSize <= 0) ? 4096 : this.sliceSize;
			asyncClient.onFailure = this.onFailure;
			asyncClient.onFinishLoading = this.onFinishLoading;
			asyncClient.onReceiveResponse = this.onReceiveResponse;
			asyncClient.onReceiveData = this.onReceiveData;
			asyncClient.uploadProgressBlockSize = (this.uploadProgressBlockSize == null) ? 1024 : this.uploadProgressBlockSize;
			asyncClient.onUploadProgress = this.onUploadProgress;
			asyncClient.executor = this.executor;
		}
	}

	public static interface OnFinishLoadingListener {
		public void onFinishLoading(AsyncHttpClient client);
	}

	public static interface OnFailureListener {
		public void onFailure(AsyncHttpClient client, Exception e);
	}

	public static interface OnReceiveResponseListener {
		public void onReceiveResponse(AsyncHttpClient client, HttpResponse response);
	}

	public static interface OnReceiveDataListener {
		public void onReceiveData(AsyncHttpClient client, byte[] data);
	}

	/**
	 * A composite delegate for all data-reception related callbacks.
	 */
	public static interface DataDelegate
	extends OnFinishLoadingListener, OnFailureListener, OnReceiveResponseListener,
	OnReceiveDataListener {
	}

	public static interface OnUploadProgressListener {
		public void onUploadProgress(long bytesWritten,
				long totalBytesWritten,
				long totalBytesExpectedToWrite);
	}

	private HttpUriRequest request;
	private HttpClient client;
	private AsyncHttpTask asyncTask;
	private int sliceSize = 4096;
	private OnFailureListener onFailure;
	private OnFinishLoadingListener onFinishLoading;
	private OnReceiveResponseListener onReceiveResponse;
	private OnReceiveDataListener onReceiveData;
	private OnUploadProgressListener onUploadProgress;
	private int uploadProgressBlockSize = 1024;
	private boolean isCancelled = false;
	private Executor executor;

	private AsyncHttpClient() {
	}

	/**
	 * A null request fails here rather than later in the background thread.
	 */
	public AsyncHttpClient(HttpUriRequest request, Attributes _attrs) {
		if (request == null) throw new NullPointerException();
		this.request = request;
		if (_attrs != null) {
			_attrs.setup(this);
		}
	}

	public AsyncHttpClient(HttpUriRequest request) {
		this(request, null);
	}

	public HttpUriRequest getRequest() {
		return this.request;
	}

	/**
	 * Returns AsyncTask's cancel result once started. Before start, only the first cancel
	 * succeeds, and it only marks the object so that start() is skipped.
	 */
	public boolean cancel() {
		boolean success = true;
		if (this.asyncTask != null) {
			// let the AsyncHttpTask cancel its execution
			success = this.asyncTask.cancel(true);
		} else if (this.isCancelled) {
			// asyncTask has not started yet
			// we only allow one cancellation for this object
			success = false;
		} else {
			this.isCancelled = true;
		}
		return success;
	}

	/**
	 * start performing the request.
	 * The call returns immediately after submitting
	 * the request to an asynchronous task.
	 */
	public void start() {
		// Repeated calls, and calls after an early cancel, are silently ignored.
		if (this.asyncTask != null) {
			// the request is already running
		} else if (this.isCancelled) {
			// the request has been cancelled
		} else {
			assert this.request != null;
			assert this.client != null;
			assert this.sliceSize > 0;
			assert this.asyncTask == null;
			this.asyncTask = new AsyncHttpTask();
			// Upload progress is hooked in only when a listener exists and the request carries an
			// entity; the task itself receives the byte counts.
			if (this.onUploadProgress != null &&
					this.request instanceof HttpEntityEnclosingRequestBase) {
				HttpRequestUploadProgress.monitorRequest(
						(HttpEntityEnclosingRequestBase)this.request,
						this.asyncTask);
			}
			AsyncTaskUtil.execute(this.executor, this.asyncTask, new AsyncHttpClient[] { this });
		}
	}

	private static class AsyncHttpTask
	extends AsyncTask<AsyncHttpClient, Runnable, Runnable>
	implements HttpRequestUploadProgress.Listener {
		/**
		 * Set in doInBackground; the published runnables read it later on the UI thread.
		 */
		private AsyncHttpClient client;
		/**
		 * Bytes written since the last upload progress report.
		 */
		private long totalBytesWrittenInBlock;

		@Override
		protected Runnable doInBackground(AsyncHttpClient... params) {
			this.client = params[0];
			HttpResponse resp;
			try {
				// Any exception from execute, runtime ones included, becomes an onFailure
				// callback.
				resp = this.client.client.execute(this.client.request);
			} catch (Exception e) {
				return this.onFailureRunnable(e);
			}
			assert resp != null;
			Runnable runnable;
			// If cancelled while waiting, the entity is consumed and null is returned, so no
			// completion callback runs.
			if (this.isCancelled()) {
				EntityUtils.consumeQuietly(resp.getEntity());
				runnable = this.didCancelRunnable();
			} else {
				// Published before the body is read, so the response callback always comes before
				// any data callback.
				this.publishProgress(this.onReceiveResponseRunnable(resp));
				try {
					runnable = this.readBody(resp);
				} catch (IOException e) {
					EntityUtils.consumeQuietly(resp.getEntity());
					runnable = this.onFailureRunnable(e);
				}
			}
			return runnable;
		}

		/**
		 * Short reads accumulate until a slice is full. With a slice of 4096 and a 10000-byte
		 * body, two 4096-byte slices go out, then 1808 bytes at end of stream. A read of 0 just
		 * loops again.
		 */
		private Runnable readBody(HttpResponse resp) throws IOException {
			HttpEntity ent = resp.getEntity();
			if (ent != null) {
				InputStream input = ent.getContent();
				byte[] buffer = new byte[this.client.sliceSize];
				int offset = 0;
				while (true) {
					if (this.isCancelled()) {
						this.safeClose(input);
						return this.didCancelRunnable();
					}
					int n = input.read(buffer, offset, buffer.length - offset);
					if (n > 0) {
						offset += n;
					}
					assert offset >= 0 && offset <= buffer.length;
					// At end of stream an empty buffer sends nothing, so an empty body gives only
					// the finish callback.
					if (n == -1 && offset > 0 ||
							offset == buffer.length) {
						this.notifyReceivingData(buffer, offset);
						offset = 0;
					}
					if (n == -1) break;
				}
				this.safeClose(input);
				return this.didFinishLoadingRunnable();
			} else {
				return this.didFinishLoadingRunnable();
			}
		}

		private void safeClose(Closeable stream) {
			try {stream.close();} catch (IOException e) {}
		}

		/**
		 * The copy is needed because the buffer is refilled while the UI thread still holds
		 * earlier slices.
		 */
		private void notifyReceivingData(byte[] buffer, int length) {
			byte[] data = new byte[length];
			System.arraycopy(buffer, 0, data, 0, length);
			this.publishProgress(onReceiveDataRunnable(data));
		}

		@Override
		protected void onProgressUpdate(Runnable... progress) {
			// Each publishProgress call here passes exactly one runnable.
			Runnable runnable = progress[0];
			runnable.run();
		}

		@Override
		protected void onPostExecute(Runnable result) {
			// Null marks cancellation. AsyncTask also skips onPostExecute once the task is
			// cancelled.
			if (result != null) {
				result.run();
			}
		}

		@Override
		protected void onCancelled() {
		}

		private Runnable onFailureRunnable(final Exception e) {
			return new Runnable() {
				public void run() {
					if (AsyncHttpTask.this.client.onFailure != null) {
						AsyncHttpTask.this.client.onFailure.onFailure(AsyncHttpTask.this.client, e);
					}
				}
			};
		}

		private Runnable onReceiveResponseRunnable(final HttpResponse response) {
			return new Runnable() {
				public void run() {
					if (AsyncHttpTask.this.client.onReceiveResponse != null) {
						AsyncHttpTask.this.client.onReceiveResponse.onReceiveResponse(AsyncHttpTask.this.client, response);
					}
				}
			};
		}

		private Runnable onReceiveDataRunnable(final byte[] data) {
			return new Runnable() {
				public void run() {
					if (AsyncHttpTask.this.client.onReceiveData != null) {
						AsyncHttpTask.this.client.onReceiveData.onReceiveData(AsyncHttpTask.this.client, data);
					}
				}
			};
		}

		private Runnable didCancelRunnable() {
			return null;
		}

		private Runnable didFinishLoadingRunnable() {
			return new Runnable() {
				public void run() {
					if (AsyncHttpTask.this.client.onFinishLoading != null) {
						AsyncHttpTask.this.client.onFinishLoading.onFinishLoading(AsyncHttpTask.this.client);
					}
				}
			};
		}

		//#mark ---- HttpRequestUploadProgress.Listener interface

		public void onUploadProgress(final long bytesWritten,
				final long totalBytesWritten,
				final long totalBytesExpectedToWite) {
			// Bytes pile up until a block is reached; a negative count flushes what is pending.
			// With a block of 1024, writes of 600 and 600 produce one report of 1200, and a later
			// -1 with nothing pending reports nothing.
			if (bytesWritten > 0) {
				this.totalBytesWrittenInBlock += bytesWritten;
			}
			if ((bytesWritten < 0 && this.totalBytesWrittenInBlock > 0) ||
					this.totalBytesWrittenInBlock >= this.client.uploadProgressBlockSize) {
				this.publishProgress(onUploadProgressRunnable(this.totalBytesWrittenInBlock,
						totalBytesWritten,
						totalBytesExpectedToWite));
				this.totalBytesWrittenInBlock = 0L;
			}
		}

		private Runnable onUploadProgressRunnable(final long bytesWritten,
				final long totalBytesWritten,
				final long totalBytesExpectedToWite) {
			return new Runnable() {
				public void run() {
					if (AsyncHttpTask.this.client.onUploadProgress != null) {
						AsyncHttpTask.this.client.onUploadProgress.onUploadProgress(
								bytesWritten, totalBytesWritten, totalBytesExpectedToWite);
					}
				}
			};
		}
	}



}
