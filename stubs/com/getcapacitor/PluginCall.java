// Stand-in for Capacitor's PluginCall (the host that loads the plugins; no Maven artifact of it is served).
// As with the JavaScript promise that it answers, the first answer is the one that counts.
package com.getcapacitor;

public class PluginCall {
    private final JSObject data;
    private boolean answered;
    private JSObject result;
    private String errorMessage;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name) {
        return data.has(name) ? data.optString(name) : null;
    }

    public Integer getInt(String name) {
        return data.has(name) ? data.optInt(name) : null;
    }

    public void resolve(JSObject data) {
        if (!answered) {
            answered = true;
            result = data;
        }
    }

    public void success(JSObject data) {
        resolve(data);
    }

    public void error(String message, Exception exception) {
        if (!answered) {
            answered = true;
            errorMessage = message;
        }
    }

    /** The resolved data, or null while unanswered or rejected. */
    public JSObject getResult() {
        return result;
    }

    /** The rejection's message, or null while unanswered or resolved. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
