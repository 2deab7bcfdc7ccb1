// Stands in for SMSSDK's cn.smssdk.EventHandler (a sign-in service, not on Maven Central): told the
// result of each SMSSDK event.
package cn.smssdk;

public class EventHandler {

	/**
	 * event: SMSSDK.EVENT_*; result: SMSSDK.RESULT_COMPLETE or RESULT_ERROR; data: the result's data,
	 * a Throwable on an error.
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
