/*
 * Implements the login callback with an empty error handler and a success handler that delegates
 * to notImplemented.
 */
package app.agent.api;

public class StubRequest implements LoginRequest.LoginCallback {



    public interface Listener {

    }

    public void notImplemented() {
        throw null;
    }

    @Override
    public void onLoginSuccess() {
        notImplemented();
    }

    @Override
    public void onLoginError(int errorCode, String errorMessage) {
    }



}
