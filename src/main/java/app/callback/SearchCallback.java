/*
 * Nested search listener gets a JSON array result, a warning or a request error with its status,
 * or a status message.
 */
package app.callback;

import org.json.JSONArray;

public interface SearchCallback {

    interface SearchListener {

        void onSearchResult(JSONArray result);

        void onSearchWarning(int status, String message);

        void onRequestError(int status, String message);

        void onStatus(String message);
    }
}
