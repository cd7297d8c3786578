/*
 * Nested listener gets a JSON array result or an error status and message.
 */
package app.callback;

import org.json.JSONArray;

public interface ApiCallback {

    interface ApiListener {

        void onResult(JSONArray result);

        void onError(int status, String message);
    }
}
