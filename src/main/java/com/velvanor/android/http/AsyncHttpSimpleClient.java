package com.velvanor.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * A wrapper implementation of AsyncHttpClient to achieve simple reading of the whole response text/binary.
 */
public class AsyncHttpSimpleClient 
implements AsyncHttpClient.DataDelegate, AsyncHttpClient.OnUploadProgressListener{

	/**
	 * Receives true on normal completion and also when shouldReadBodyForResponse declined the
	 * body; false after onFailure or a failed write.
	 */
	public interface OnFinishListener {
		/**
		 * called when finished fetching the whole data
		 * @param didComplete true if the client successfully finished the fetch; otherwise false.
		 */
		public void onFinish(AsyncHttpSimpleClient client, boolean didComplete);
	}
	
	public interface OnUploadProgressListener {
		/**
		 * called when onUploadProgress was called
		 * @param bytesWritten The number of bytes written since the last call of this method
		 * @param totalBytesWritten The number of bytes written so far
		 * @param totalBytesExpectedToWrite The entity size of the request
		 */
		public void onUploadProgress(AsyncHttpSimpleClient client, long bytesWritten, long totalBytesWritten, long totalBytesExpectedToWrite);
	}
	
	public static class MaximumBodySizeExceedException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * A negative value disables the size check in appendBytes; the public constructors pass their
	 * own limit instead.
	 */
	private long maximumBodySize=-1;
	private long totalBodySize;
	private OnFinishListener onFinishListener;
	private AsyncHttpClient asyncHttpClient;
	private HttpUriRequest request;
	private HttpResponse response;
	private AsyncHttpClient.Attributes clientAttributes;
	private OnUploadProgressListener onUploadProgressListener;
	boolean cancelled;

	private Exception failureReason;

	private OutputStream outputStream;
	
	
	private AsyncHttpSimpleClient(){
		this(null, null);
	}
	
	public AsyncHttpSimpleClient(HttpUriRequest request, OnFinishListener onFinishListener){
		// Default body limit is 4 * 1024 * 1024 = 4,194,304 bytes.
		this(request, 4 * 1024 * 1024, onFinishListener);
	}
	
	public AsyncHttpSimpleClient(AsyncHttpClient.Attributes attrs, HttpUriRequest request, OnFinishListener onFinishListener){
		this(request, onFinishListener);
		// prepareClientAttributes sets this client as delegate on the stored instance, so a new
		// instance is built here rather than keeping the caller's attrs object.
		clientAttributes = (attrs == null) ? null : new AsyncHttpClient.Attributes(attrs);
	}
	public AsyncHttpSimpleClient(HttpUriRequest request, long maximumBodySize,  OnFinishListener onFinishListener){
		this(request, maximumBodySize, null, onFinishListener);
	}
	
	public AsyncHttpSimpleClient(HttpUriRequest request, long maximumBodySize, OutputStream outputStream, OnFinishListener onFinishListener){
		this.request = request;
		this.maximumBodySize = maximumBodySize;
		this.outputStream = outputStream;
		this.onFinishListener = onFinishListener;
	}

	
	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		ensureNotStarted();
		this.outputStream = outputStream;
	}

	
	public OnUploadProgressListener getOnUploadProgressListener() {
		return onUploadProgressListener;
	}

	public void setOnUploadProgressListener(
			OnUploadProgressListener onUploadProgressListener) {
		ensureNotStarted();
		this.onUploadProgressListener = onUploadProgressListener;
	}

	public long getMaximumBodySize() {
		return maximumBodySize;
	}
	
	public void setMaximumBodySize(long maximumBodySize) {
		ensureNotStarted();
		this.maximumBodySize = maximumBodySize;
	}
	
	/**
	 * Settings are locked once start has created the AsyncHttpClient, because they are read only
	 * at start.
	 */
	private void ensureNotStarted() {
		if(asyncHttpClient != null)
			throw new IllegalStateException("the client has been started already");
	}

	/**
	 * A no-op after cancel or a previous start. Without a caller-supplied stream the body is
	 * buffered in memory so getBodyBytes can return it.
	 */
	public void start(){
		if(cancelled 
				|| asyncHttpClient != null)
			return;

		if(outputStream == null){
			outputStream = new ByteArrayOutputStream();
		}
		
		asyncHttpClient = startAsyncHttpClient(request, prepareClientAttributes());
	}
	
	/** Cancel the operation. */
	public void cancel(){
		if(cancelled)
			return;
		
		if(asyncHttpClient != null)
			asyncHttpClient.cancel();
		
		cancelled = true;
	}
	
	/**
	 * Override to decide the client can omit the response body.
	 * @param response the response for a request
	 * @return true if the client has to read response body for the request
	 */
	protected boolean shouldReadBodyForResponse(HttpResponse response) {
		return true;
	}
	
	protected AsyncHttpClient startAsyncHttpClient(HttpUriRequest request, AsyncHttpClient.Attributes attrs){
		AsyncHttpClient client = new AsyncHttpClient(request, attrs);
		client.start();
		return client;
	}
	
	protected AsyncHttpClient.Attributes prepareClientAttributes(){
		AsyncHttpClient.Attributes attrs = clientAttributes;
		if(attrs == null){
			attrs = new AsyncHttpClient.Attributes();
		}
		attrs.dataDelegate(this);
		// The upload progress callback is registered only if a listener was set before start.
		if(onUploadProgressListener != null)
			attrs.onUploadProgress(this);
		
		return attrs;
	}
	
	/**
	 * Returns an empty array when the body went to a caller-supplied stream that is not a
	 * ByteArrayOutputStream.
	 */
	public byte[] getBodyBytes(){
		OutputStream out = getOutputStream();
		
		return (out != null && out instanceof ByteArrayOutputStream) 
				? ((ByteArrayOutputStream)out).toByteArray() 
				: new byte[0];
	}
	
	/**
	 * 
	 * @return null if no response has been received yet
	 */
	public HttpResponse getResponse(){
		return response;
	}
	
	public Exception getException(){
		return failureReason;
	}

	///DataDelegate implementation
	
	private void onFinish(boolean didFinish){
		onFinishListener.onFinish(this, didFinish);
	}

	private void appendBytes(byte[] data) throws IOException, MaximumBodySizeExceedException{
		// The limit applies to the running total, and the check runs before the write. With a
		// 4,194,304-byte limit, a chunk bringing the total to 4,194,305 throws, so the stream
		// never holds more than the limit.
		if(maximumBodySize >= 0){
			totalBodySize += data.length;
			if(totalBodySize > maximumBodySize)
				throw new MaximumBodySizeExceedException();
		}
		
		getOutputStream().write(data);
	}

	@Override
	public void onFinishLoading(AsyncHttpClient client) {
		onFinish(true);
	}

	@Override
	public void onFailure(AsyncHttpClient client, Exception e) {
		failureReason = e;
		onFinish(false);
	}

	@Override
	public void onReceiveResponse(AsyncHttpClient client, HttpResponse response) {
		// HTTP response header has been received.
		// make sure an easy decision --- whether the client can omit the response body.
		this.response = response;
		// The response is stored first so the listener can inspect it. If the body is not wanted,
		// the transfer is cancelled and this still counts as success.
		boolean fetch = shouldReadBodyForResponse(response);
		if(!fetch){
			cancel();
			onFinish(true);
		}
	}

	@Override
	public void onReceiveData(AsyncHttpClient client, byte[] data) {
		// chunks posted before the cancel still arrive; they are dropped
		if(cancelled)
			return;
		try {
			appendBytes(data);
		} catch (Exception e) {
			failureReason = e;
			cancel();
			onFinish(false);
		}
	}

	@Override
	public void onUploadProgress(long bytesWritten, long totalBytesWritten,
			long totalBytesExpectedToWrite) {
		if(onUploadProgressListener != null)
			onUploadProgressListener.onUploadProgress(this, bytesWritten, totalBytesWritten, totalBytesExpectedToWrite);
	}
}
