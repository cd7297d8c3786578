package app.agent.api;

import android.content.Context;

/**
 * Renews an expired session: logs in again silently with the stored credentials, then re-runs
 * the task that met the 401, or hands the login's failure to the task.
 */
public class SessionHandler implements LoginRequest.LoginCallback {

    /**
     * A request that can be run again once the session is renewed.
     */
    public interface RequestTask {
        void execute();

        void onError(int errorCode, String errorMessage);
    }

    private final RequestTask task;
    private final LoginRequest loginRequest;

    public SessionHandler(Context context, RequestTask task) {
        this.task = task;
        this.loginRequest = new LoginRequest(context, this);
    }

    public void renewSession() {
        loginRequest.requestLogin();
    }

    @Override
    public void onLoginSuccess() {
        task.execute();
    }

    @Override
    public void onLoginError(int errorCode, String errorMessage) {
        task.onError(errorCode, errorMessage);
    }
}
