/*
 * Checked exception that gathers validation messages keyed by input name; callers add entries with
 * addMessage and read them back through getErrorMessages.
 */
package jp.welvovan.karte.utils.exception;

import java.util.HashMap;
import java.util.Map;

public class ValidationException extends Throwable {

	protected HashMap<String, String> messageMap = new HashMap<String, String>();

	public ValidationException() {
		super();
	}

	public ValidationException(String message) {
		// Stored under "unknown", not passed to super, so getMessage() returns null.
		messageMap.put("unknown", message);
	}

	public ValidationException(Throwable cause) {
		super(cause);
	}

	public void addMessage(String inputName, String message) {
		// A repeated input name replaces its earlier message.
		messageMap.put(inputName, message);
	}

	public Map<String, String> getErrorMessages() {
		return messageMap;
	}
}
