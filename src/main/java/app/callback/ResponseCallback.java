/*
 * Nested listener gets a JSON array result, an error or a warning with its status, or a plain
 * message.
 */
package app.callback;

import org.json.JSONArray;

public interface ResponseCallback {

    interface ResponseListener {

        void onResult(JSONArray result);

        void onError(int status, String message);

        void onWarning(int status, String message);

        void onMessage(String message);
    }
}
