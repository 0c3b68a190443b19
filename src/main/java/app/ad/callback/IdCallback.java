/*
 * Callback contract that hands back a Long id or a failure message.
 */
package app.ad.callback;

public interface IdCallback {
	void onSuccess(Long id);
	void onFailure(String msg);
}
