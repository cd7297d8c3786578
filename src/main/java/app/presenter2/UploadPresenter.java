/*
 * Connects a session view to a ProductPresenter: loadPlans fetches plans and upload submits the
 * chosen plans, each after showing a progress message. The ProductPresenter answers through the
 * search-listener callbacks, which dismiss progress and forward the data, a status message or a
 * failure. Every request and callback checks the view first and does nothing when it is null.
 */
package app.presenter2;

import android.content.Context;
import android.util.Log;

import app.callback.UploadContract;
import app.callback.SearchCallback.SearchListener;
import app.callback.SessionCallback;
import app.presenter.ProductPresenter;

import org.json.JSONArray;

public class UploadPresenter implements UploadContract, SearchListener {
  public SessionCallback view;
  public ProductPresenter uploader;

  public UploadPresenter(Context context, SessionCallback view) {
    this.view = view;
    uploader = new ProductPresenter(context, this);
  }

  public void loadPlans(String customerId, String activationType, String planType) {
    if (view != null) {
      view.onShowProgress("Fetching..");
      uploader.addProducts(customerId, activationType, planType);
    }
  }

  @Override
  public void onSearchWarning(int status, String failureMessage) {
    if (view != null) {
      view.onDismissProgress();
      view.onFailed(status, failureMessage);
    }
  }

  public void upload(JSONArray plans, String customerId, String activationType) {
    if (view != null) {
      view.onShowProgress("Activating...");
      uploader.submitProducts(plans, customerId, activationType);
    }
  }

  @Override
  public void onRequestError(int status, String failureMessage) {
    if (view != null) {
      view.onDismissProgress();
      // Failures and results are also written to the Android error log under this class's simple
      // name.
      Log.e(UploadPresenter.class.getSimpleName(), "failure" + failureMessage + "\t" + status);
      view.onWarning(status, failureMessage);
    }
  }

  @Override
  public void onSearchResult(JSONArray subscribers) {
    if (view != null) {
      view.onDismissProgress();
      Log.e(UploadPresenter.class.getSimpleName(), subscribers.toString());
      view.onData(subscribers);
    }
  }

  @Override
  public void onStatus(String message) {
    if (view != null) {
      view.onDismissProgress();
      view.onStatus(message);
    }
  }
}
