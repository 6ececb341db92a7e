package com.sellevia.mtabustracker;

/**
 * Called on the main thread from onPostExecute. The copy task always passes request type 1.
 */
public interface CallBackGetSearchDataTask {
	/**
	 * Interface return value when async get search routes complete
	 * @param reqType   Type of request
	 * @param isSuccess result
	 */
	public void onCompleted(int reqType, boolean isSuccess);
}
