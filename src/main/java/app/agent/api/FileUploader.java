/*
 * Sends one local file as a multipart POST to the server's agent file-upload endpoint and reports
 * the outcome through an UploadListener. upload builds the request on this instance's own
 * AsyncHttpClient and gives it the persistent cookie store, so the logged-in session is sent with
 * it. A reply holding an "error" key, any other HTTP failure, or a JSON error body ends in
 * onUploadError, while a plain reply hands the server-side name to onUploaded. On the
 * session-expired status the instance passes itself to SessionHandler as a RequestTask. Its
 * execute reruns upload, and its onError forwards to the listener.
 */
package app.agent.api;

import android.content.Context;
import android.util.Log;

import com.selbera.dpcollection.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import app.expiry.AlertHelper;
import app.expiry.AppUtils;
import app.expiry.ServerConfig;

public class FileUploader implements SessionHandler.RequestTask
{
    public Context context;
    public AsyncHttpClient client = new AsyncHttpClient();
    public UploadListener  listener;
    public String logTag = FileUploader.class.getSimpleName();
    public File file;
    /**
     * Passed back unchanged in onUploaded so the caller can tell which of several uploads
     * finished.
     */
    public int index;

    public FileUploader(Context context, UploadListener listener, File file, int index)
    {
        this.context  = context;
        this.listener = listener;
        this.file     = file;
        this.index    = index;
    }

    public void cancel()
    {
        // Requests are cancelled by the context they were started with, so there is nothing to
        // cancel without one.
        if(context == null)
            return;

        // Cancels every request this client started with the same context; true lets requests
        // already running be interrupted.
        client.cancelRequests(context, true);
    }

    public void upload()
    {
        if(context == null)
            return;

        // With no network the user sees a dialog and the listener is never called, so a caller
        // waiting on it gets no reply.
        if(!AppUtils.isNetworkAvailable(context))
        {
            AlertHelper.showErrorDialog(context);
            return;
        }

        String url = ServerConfig.getBaseUrl(context)+"/agent/v1/fileupload";
        // The cookie store is kept in shared preferences, so cookies saved by earlier requests,
        // such as the login session, go out with the upload.
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        client.setTimeout(context.getResources().getInteger(R.integer.timeout));
        RequestParams params = new RequestParams();

        try
        {
            // Throws FileNotFoundException when the file is missing, which becomes an error with
            // code 0 before any request is sent.
            params.put("uploadfile",file);
            params.put("compress", "YES");
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            listener.onUploadError(0, context.getString(R.string.error_file_cant_upload));
            return;
        }

        client.post(context,url,params,new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                // A successful HTTP reply can still be an error: the server signals it with an
                // "error" key carrying the code and a "reason" text.
                if(response.has("error"))
                {
                    String errorDescription = null;
                    int errorCode = 0;
                    // If "reason" is missing, the exception skips the code read, so the listener
                    // gets code 0 and a null message.
                    try
                    {
                        errorDescription = response.getString("reason");
                        if(response.has("error"))
                            errorCode = response.getInt("error");
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }

                    listener.onUploadError(errorCode, errorDescription);
                }
                else
                {
                    Log.d(logTag, response.toString());
                    try
                    {
                        // The "success" value is the name the server gave the stored file; it is
                        // passed on with the local path and index.
                        String name = response.getString("success");
                        String path = file.getAbsolutePath();
                        listener.onUploaded(path,name,index);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only the configured session-expired status starts a renewal; every other status
                // is reported to the listener as an error.
                if(statusCode == context.getResources().getInteger(R.integer.session_expired))
                {
                    // Session expired: log in again, then retry via execute
                    SessionHandler handler = new SessionHandler(context, FileUploader.this);
                    handler.renewSession();
                }
                else
                {
                    int code = statusCode;
                    String message = AppUtils.getErrorMessage(statusCode, context);
                    // A literal "responseBody" from getErrorMessage means the server's own text is
                    // shown, e.g. a failure with body "Quota exceeded" reaches the listener as
                    // code 0 with that text.
                    if(message.equals("responseBody"))
                    {
                        code = 0;
                        message = responseString;
                    }
                    listener.onUploadError(code, message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Reached when the failure body parses as JSON; its status and content are ignored
                // and a timeout message with code 0 is reported.
                listener.onUploadError(0, context.getString(R.string.connection_timeout));
            }
        });
    }

    public interface UploadListener
    {
        void onUploaded(String path,String fileName,int index);
        void onUploadError(int errorCode, String errorMessage);
    }

    @Override
    public void execute()
    {
        // Runs the whole upload again with the same file, index, client and listener.
        upload();
    }

    @Override
    public void onError(int errorCode, String errorMessage)
    {
        listener.onUploadError(errorCode, errorMessage);
    }
}
