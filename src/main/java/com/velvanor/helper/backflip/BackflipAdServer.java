// placeholder until net lands
package com.velvanor.helper.backflip;

public interface BackflipAdServer {
	public interface Task {
	}

	public interface Error {
		String getDescription();
		Exception getException();
	}

	public interface ResultListener {
		void onError(Task task, Error error);
		void onSuccess(Task task, Advertisement ad);
	}

	Task startLoading(ResultListener listener);
	boolean cancelLoading(Task task);
}
