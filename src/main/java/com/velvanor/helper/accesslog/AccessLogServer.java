package com.velvanor.helper.accesslog;

/**
 * An access log server which is accessed asynchronously.
 */
public interface AccessLogServer {

	/**
	 * An access started by {@link AccessLogServer#access}.
	 */
	public interface Task {
	}

	/**
	 * Receives the result of an access on the UI thread.
	 */
	public interface ResultListener {
		void onSuccess(Task task, String result);
		void onError(Task task, Error error);
	}

	public interface Error {
		String getDescription();
		Exception getException();
	}

	Task access(ResultListener resultListener);
}
