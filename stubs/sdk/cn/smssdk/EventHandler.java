// Stand-in for Mob SMSSDK's EventHandler: registered with SMSSDK.registerEventHandler, it is told the
// outcome of each request on a background thread.
package cn.smssdk;

public class EventHandler {

	/**
	 * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE or SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE
	 * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
	 * @param data   on success the event's data; on error a Throwable whose message is JSON with
	 *               "status" (the SDK's error code) and "detail"
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
