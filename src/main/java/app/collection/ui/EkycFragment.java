/*
 * Looks up a subscriber by customer id, shows their details, and lets the user attach an ID proof
 * and an address proof photo, each picked from the gallery or taken with the camera, uploaded, and
 * then submitted. The submit button runs fetchSubscriber, and onSubscriberReceived fills the form
 * and switches to detail mode. The proof buttons check permissions, open showPhotoDialog, then
 * launchPhotoIntent, and the result is validated, resized and uploaded in onActivityResult, with
 * onUploaded storing the path and name. The update button sends either a PUT of changed proofs
 * (updateEkyc) or a POST of both (uploadDocuments), depending on subscriber.isUpdatable(). Request
 * codes 101 and 102 tag the ID and address proof through the permission, activity result and
 * upload callbacks, and resetState clears the shared subscriber and proof fields.
 */
package app.collection.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.agent.api.EkycRequest;
import app.agent.api.FileUploader;
import app.agent.api.SubscriberRequest;
import app.expiry.AlertHelper;
import app.expiry.AppUtils;
import app.expiry.ImageResizer;
import app.expiry.ProgressHelper;
import app.model.Subscriber;

import com.selbera.dpcollection.R;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own buttons and as the callback target for the subscriber lookup,
 * the eKYC POST/PUT and the file upload, so every network result comes back into one of the
 * on*Result, on*Received or on*Error methods below.
 */
public class EkycFragment extends Fragment implements FileUploader.UploadListener,
        View.OnClickListener, SubscriberRequest.SubscriberCallback, EkycRequest.EkycCallback {
    /**
     * Static so the nested FullImageFragment can reach it; it holds whatever context onAttach(Context)
     * last received.
     */
    public static Context appContext;
    /**
     * The three request fields keep the last request started of each kind, so onDestroy can cancel
     * whichever ones were created.
     */
    public FileUploader fileUploader;
    public SubscriberRequest subscriberRequest;
    public EkycRequest ekycRequest;
    // UI components
    public EditText customerIdField, subscriberIdField,
            firstNameField, lastNameField, mobileField, emailField, address1Field, address2Field;
    /**
     * Wired to this fragment in setupListeners; onClick tells them apart by view id.
     */
    public Button submitButton, idProofButton, addressProofButton, cancelButton, updateButton;
    /**
     * Holds the subscriber details and proof controls; setEditable shows it in detail mode and
     * hides it in lookup mode.
     */
    public RelativeLayout partLayout;
    public ImageView idProofImage, addressProofImage;
    public ScrollView scrollView;
    // variables
    public File cameraFile, imageFile;
    /**
     * A *Url field holds either the remote document URL loaded in updateViews or, after an upload,
     * the local file path; a *Name field holds the name returned by the uploader and is the value
     * sent in request bodies.
     */
    public String idProofUrl, addressProofUrl, idProofName, addressProofName;
    /**
     * The order matters: onRequestPermissionsResult reads grantResults[0] as the camera result and
     * grantResults[1] as the read-storage result.
     */
    public String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public String tag = EkycFragment.class.getSimpleName();
    public Subscriber subscriber = null;
    /**
     * Set to 101 or 102 before the permission check, so that after a grant
     * onRequestPermissionsResult reopens the dialog for the right proof; 0 means nothing is
     * pending.
     */
    public int mPendingRequst = 0;
    /**
     * Must match the case 200 handled in onRequestPermissionsResult.
     */
    public int permCode = 200;
    /**
     * 1 means the last intent was the gallery picker and 2 means the camera; onActivityResult
     * reads the result according to this value.
     */
    public int photoMode = 1;

    /**
     * Lets the static nested FullImageFragment load images with the context held by appContext.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Static entry used by the anonymous dialog listeners in showPhotoDialog; source 1 is the
     * gallery and 2 is the camera.
     */
    public static void launchPhotoSource(EkycFragment fragment, int source, int requestCode) {
        fragment.launchPhotoIntent(source, requestCode);
    }

    /**
     * Posts a first-time eKYC and needs both proofs. It uses the subscriber's device id as
     * "customerno", together with both uploaded names. If the device id is invalid it shows
     * error_can_no; if either name is missing it shows error_upload_ekyc. It assumes subscriber is
     * non-null, which onClick checks before calling.
     */
    public final void uploadDocuments() {
        String customerNumber = subscriber.getDeviceId();
        if (AppUtils.isValidString(customerNumber)) {
            if (AppUtils.isValidString(idProofName) && AppUtils.isValidString(addressProofName)) {
                if (appContext != null) {
                    ProgressHelper.showProgress(appContext, appContext.getString(R.string.pg_uploading_doc));
                }
                // For example, with device id "D1", an ID proof named "a.jpg" and an address proof
                // named "b.jpg", the body is
                // {"customerno":"D1","idproof":"a.jpg","addrproof":"b.jpg"}.
                JSONObject object = new JSONObject();
                try {
                    object.put("customerno", customerNumber);
                    object.put("idproof", idProofName);
                    object.put("addrproof", addressProofName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 103 is the request code for the POST; the result comes back in onPostResult or
                // onPostError.
                ekycRequest = new EkycRequest(appContext, this, object,
                        103);
                ekycRequest.postEkyc();
            } else {
                if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
                    AlertHelper.showMessageDialog(appContext, appContext.getString(R.string.error), appContext.getString(R.string.error_upload_ekyc));
                }
            }
        } else {
            if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
                AlertHelper.showMessageDialog(appContext, appContext.getString(R.string.error), appContext.getString(R.string.error_can_no));
            }
        }
    }

    /**
     * Besides hiding any dialog and progress, this cancels the lookup, upload and eKYC requests
     * that were created during the fragment's life.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed only while the host activity is still alive and not finishing.
        if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
            AlertHelper.dismissDialog();
            ProgressHelper.hideProgress();
        }
        if (subscriberRequest != null) {
            subscriberRequest.cancelRequest();
        }
        if (fileUploader != null) {
            fileUploader.cancel();
        }
        if (ekycRequest != null) {
            ekycRequest.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // appContext is static, so each attach of any instance overwrites it for all instances and
        // for FullImageFragment.
        appContext = context;
    }

    @Override
    public void onSubscriberReceived(JSONObject response) {
        if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
            ProgressHelper.hideProgress();
        }
        // Builds the model straight from the lookup response; updateViews then reads every field
        // from it.
        subscriber = new Subscriber(response);
        if (subscriber != null) {
            updateViews();
        }
        // Switches to detail mode: the customer id is locked, and the details and proof controls
        // are shown.
        setEditable(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * After a successful POST, this returns to lookup mode, which also clears the customer id
     * field.
     */
    @Override
    public void onPostResult(JSONObject response) {
        if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
            ProgressHelper.hideProgress();
            AlertHelper.showMessageDialog(appContext, appContext.getString(R.string.success), appContext.getString(R.string.success_upload_ekyc));
            setEditable(false);
        }
    }

    @Override
    public void onUploadError(int errorCode, String errorMessage) {
        if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
            ProgressHelper.hideProgress();
            AlertHelper.showMessageDialog(appContext, appContext.getString(R.string.error), errorMessage);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
            ProgressHelper.hideProgress();
        }
    }

    /**
     * Clears the subscriber and proof state so a failed lookup leaves no previous subscriber
     * behind for the update button.
     */
    @Override
    public void onSubscriberError(int errorCode, String errorMsg) {
        if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
            ProgressHelper.hideProgress();
        }
        AlertHelper.showMessageDialog(appContext, appContext.getString(R.string.error), errorMsg);
        resetState();
    }

    /**
     * Switches between two modes. With true (detail mode), the customer id field cannot take focus
     * and uses the "off" background, submit is hidden, partLayout is shown, and the proof images
     * show the dummy placeholder only for an updatable subscriber. With false (lookup mode), the
     * customer id is cleared and can be edited again, submit is shown, partLayout is hidden, and
     * both images are cleared with resource 0.
     */
    public final void setEditable(boolean isEdit) {
        // set customer id
        if (!isEdit)
            customerIdField.setText("");
        customerIdField.setFocusable(!isEdit);
        customerIdField.setFocusableInTouchMode(!isEdit);
        customerIdField.setBackgroundResource(isEdit ? R.drawable.editbox_background_off :
                R.drawable.editbox_background);
        // set submit button on off
        submitButton.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        // set part layout visibility
        partLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // image template dynamically
        idProofImage.setImageResource(isEdit && subscriber != null && subscriber.isUpdatable() ? R.drawable.dummy_image
                : 0);
        // Uses the same condition as the ID proof image, so both placeholders always appear or
        // disappear together.
        addressProofImage.setImageResource(isEdit && subscriber != null && subscriber.isUpdatable() ?
                R.drawable.dummy_image : 0);
    }

    /**
     * Failure of the PUT started in updateEkyc; state is left as it is, so the user can retry.
     */
    @Override
    public void onPutError(int errorCode, String errorMsg) {
        if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
            ProgressHelper.hideProgress();
            AlertHelper.showMessageDialog(appContext, appContext.getString(R.string.error), errorMsg);
        }
    }

    /**
     * Opens the full-screen viewer with a remote URL or a local file path, whichever the *Url
     * field currently holds.
     */
    public final void showFullImage(String url) {
        FullImageFragment dialog = FullImageFragment.newInstance(url);
        dialog.show(getFragmentManager(), FullImageFragment.getTagName());
    }

    /**
     * Hides the keyboard first for every click, then routes by view id.
     */
    @Override
    public void onClick(View v) {
        AppUtils.hideKeyboard(appContext);
        switch (v.getId()) {
            case R.id.btSubmit:
                // State is reset before a new lookup so proofs from the previous subscriber cannot
                // be sent with the new one.
                resetState();
                fetchSubscriber();
                break;
            case R.id.btIdProof:
                mPendingRequst = 101;
                // Below Android M, permissions are granted at install, so the dialog opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            androidx.core.content.ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            androidx.core.content.ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        showPhotoDialog(101);
                    } else {
                        // Requesting through the fragment sends the answer to this fragment's
                        // onRequestPermissionsResult, which uses mPendingRequst to continue.
                        requestPermissions(permissions, permCode);
                    }
                } else {
                    showPhotoDialog(101);
                }
                break;
            case R.id.btAddressProof:
                // Same flow as the ID proof branch, but tagged 102 so the upload is stored as the
                // address proof.
                mPendingRequst = 102;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            androidx.core.content.ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            androidx.core.content.ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        showPhotoDialog(102);
                    } else {
                        requestPermissions(permissions, permCode);
                    }
                } else {
                    showPhotoDialog(102);
                }
                break;
            case R.id.btCancel:
                // Drops the loaded subscriber and returns to lookup mode without any network call.
                resetState();
                setEditable(false);
                break;
            case R.id.ivIdProof:
                // A null URL means no document was loaded or uploaded yet, so tapping the image
                // does nothing.
                if (idProofUrl != null) {
                    showFullImage(idProofUrl);
                }
                break;
            case R.id.ivAddressProof:
                if (addressProofUrl != null) {
                    showFullImage(addressProofUrl);
                }
                break;
            case R.id.btUpdate:
                // An updatable subscriber already has documents, so only changed proofs are PUT;
                // otherwise both proofs are POSTed. With no subscriber loaded, the click does
                // nothing.
                if (subscriber != null && subscriber.isUpdatable()) {
                    updateEkyc();
                } else if (subscriber != null && !subscriber.isUpdatable()) {
                    uploadDocuments();
                }
                break;
            default:
                AppUtils.hideKeyboard(appContext);
                break;
        }
    }

    @Override
    public void onPostError(int errorCode, String errorMsg) {
        if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
            ProgressHelper.hideProgress();
            AlertHelper.showMessageDialog(appContext, appContext.getString(R.string.error), errorMsg);
        }
    }

    public final void setupListeners() {
        submitButton.setOnClickListener(this);
        idProofButton.setOnClickListener(this);
        addressProofButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        idProofImage.setOnClickListener(this);
        addressProofImage.setOnClickListener(this);
    }

    /**
     * Called only with a non-null subscriber. The button reads "update" or "upload" to match the
     * action that onClick will take for btUpdate.
     */
    public final void updateViews() {
        updateButton.setText(subscriber.isUpdatable() ? R.string.update : R.string.upload);
        subscriberIdField.setText(subscriber.getSubscriberId());
        firstNameField.setText(subscriber.getFirstName());
        lastNameField.setText(subscriber.getLastName());
        mobileField.setText(subscriber.getMobilePhone());
        emailField.setText(subscriber.getEmail());
        address1Field.setText(subscriber.getAddrLine1());
        address2Field.setText(subscriber.getAddrLine2());
        // Existing documents are shown only for an updatable subscriber. Storing the remote URLs
        // in the *Url fields is what lets updateEkyc later detect which proof was replaced.
        if (subscriber.isUpdatable()) {
            String url = subscriber.getDocumentUrl("IDPROOF");
            if (AppUtils.isValidString(url)) {
                idProofUrl = url;
                com.bumptech.glide.Glide
                        .with(appContext)
                        .load(url)
                        .placeholder(R.drawable.dummy_image)
                        .into(idProofImage);
            }
            url = subscriber.getDocumentUrl("ADDRESSPROOF");
            if (AppUtils.isValidString(url)) {
                addressProofUrl = url;
                com.bumptech.glide.Glide
                        .with(appContext)
                        .load(url)
                        .placeholder(R.drawable.dummy_image)
                        .into(addressProofImage);
            }
        }
        // Brings the view back to the top so the newly filled details are visible.
        scrollView.scrollTo(0, scrollView.getTop());
    }

    /**
     * Starts the lookup with the trimmed customer id; a blank id shows error_cusomterid and sends
     * nothing. The progress dialog is hidden again in onSubscriberReceived or onSubscriberError.
     */
    public final void fetchSubscriber() {
        String customerId = customerIdField.getText().toString().trim();
        if (AppUtils.isValidString(customerId)) {
            if (appContext != null) {
                ProgressHelper.showProgress(appContext, appContext.getString(R.string.pg_fetching));
            }
            subscriberRequest = new SubscriberRequest(appContext, this,
                    customerIdField.getText().toString().trim());
            subscriberRequest.fetchSubscriber();
        } else {
            if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
                AlertHelper.showMessageDialog(appContext, appContext.getString(R.string.error), appContext.getString(R.string.error_cusomterid));
            }
        }
    }

    /**
     * Clears only the model and the proof fields; the views keep their text until updateViews or
     * setEditable changes them.
     */
    public final void resetState() {
        subscriber = null;
        addressProofUrl = null;
        addressProofName = null;
        idProofName = null;
        idProofUrl = null;
    }

    /**
     * Sends a PUT only for proofs that changed. For example, if only the address proof was picked
     * again, addressProofUrl becomes the local path and differs from the document URL, so the body
     * is {"customerno":…,"addrproof":name}. If neither proof changed, it shows error_no_update and
     * sends nothing.
     */
    public final void updateEkyc() {
        String customerNumber = subscriber.getDeviceId();
        JSONObject object;
        try {
            object = new JSONObject();
            if (AppUtils.isValidString(customerNumber)) {
                object.put("customerno", customerNumber);
                // A proof is sent only when its URL no longer matches the one the subscriber came
                // with. onUploaded replaces the URL with the local file path, so only a proof
                // picked again since loading is sent.
                if (AppUtils.isValidString(idProofUrl) && subscriber != null && !subscriber.getDocumentUrl("IDPROOF").equals(idProofUrl)) {
                    object.put("idproof", idProofName);
                }
                if (AppUtils.isValidString(addressProofUrl) && subscriber != null && !subscriber.getDocumentUrl("ADDRESSPROOF").equals(addressProofUrl)) {
                    object.put("addrproof", addressProofName);
                }
                // Needs at least one changed proof; "customerno" alone is not sent.
                if (object.has("idproof") || object.has("addrproof")) {
                    if (appContext != null) {
                        ProgressHelper.showProgress(appContext, appContext.getString(R.string.pg_updating_doc));
                    }
                    // 104 is the request code for the PUT; the result comes back in onPutResult or
                    // onPutError.
                    ekycRequest = new EkycRequest(appContext, this, object,
                            104);
                    ekycRequest.putEkyc();
                } else {
                    if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
                        AlertHelper.showMessageDialog(appContext, appContext.getString(R.string.error), appContext.getString(R.string.error_no_update));
                    }
                }
            } else {
                if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
                    AlertHelper.showMessageDialog(appContext, appContext.getString(R.string.error), appContext.getString(R.string.error_can_no));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ekyc, container, false);
        // The views must be bound here, before any callback or click handler touches the view
        // fields.
        bindViews(view);
        return view;
    }

    /**
     * Looks up every view from the inflated layout, then attaches the click listeners, which needs
     * the buttons and images to be bound already.
     */
    public final void bindViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.sv);
        partLayout = (RelativeLayout) view.findViewById(R.id.rltPart);
        customerIdField = (EditText) view.findViewById(R.id.etCustomerId);
        subscriberIdField = (EditText) view.findViewById(R.id.etSubscriberId);
        firstNameField = (EditText) view.findViewById(R.id.etFirstName);
        lastNameField = (EditText) view.findViewById(R.id.etLastName);
        mobileField = (EditText) view.findViewById(R.id.etMobile);
        emailField = (EditText) view.findViewById(R.id.etEmail);
        address1Field = (EditText) view.findViewById(R.id.etAddress1);
        address2Field = (EditText) view.findViewById(R.id.etAddress2);
        submitButton = (Button) view.findViewById(R.id.btSubmit);
        idProofButton = (Button) view.findViewById(R.id.btIdProof);
        addressProofButton = (Button) view.findViewById(R.id.btAddressProof);
        cancelButton = (Button) view.findViewById(R.id.btCancel);
        updateButton = (Button) view.findViewById(R.id.btUpdate);
        idProofImage = (ImageView) view.findViewById(R.id.ivIdProof);
        addressProofImage = (ImageView) view.findViewById(R.id.ivAddressProof);
        setupListeners();
    }

    /**
     * Any requestCode other than 101 is stored as the address proof, so 102 and any unexpected
     * code both land there.
     */
    @Override
    public void onUploaded(String filePath, String fileName, int requestCode) {
        if (requestCode == 101) {
            // The local file path goes into the *Url field, which drives the preview and the
            // change check in updateEkyc. The fileName returned by the uploader goes into the *Name
            // field, which is what the request body carries.
            idProofUrl = filePath;
            idProofName = fileName;
        } else {
            addressProofUrl = filePath;
            addressProofName = fileName;
        }
        // Shows the uploaded local file in the matching image view, with the placeholder while it
        // loads.
        if (appContext != null) {
            ProgressHelper.hideProgress();
            com.bumptech.glide.Glide
                    .with(appContext)
                    .load(filePath)
                    .placeholder(R.drawable.dummy_image)
                    .into(requestCode == 101 ? idProofImage : addressProofImage);
        }
    }

    /**
     * Shown only while the activity is alive. The positive button picks from the gallery (source
     * 1) and the negative button takes a photo (source 2). Both keep the requestCode so the result
     * is tied to the right proof.
     */
    public void showPhotoDialog(final int requestCode) {
        if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
            new AlertDialog.Builder(appContext)
                    .setTitle(appContext.getString(R.string.select_mode))
                    .setPositiveButton(R.string.pick_photo,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    launchPhotoSource(EkycFragment.this, 1, requestCode);
                                }
                            })
                    .setNegativeButton(R.string.take_photo,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    launchPhotoSource(EkycFragment.this, 2, requestCode);
                                }
                            }).show();
        }
    }

    /**
     * Only RESULT_OK is handled; a cancelled pick or capture is ignored. requestCode is the 101 or
     * 102 passed to startActivityForResult, and it is forwarded to the uploader.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            try {
                System.gc();
                Log.d(tag, "data=" + data);
                String path = "";
                Log.d(tag, "PHOTO_MODE=" + photoMode + "\t requestCode =" + requestCode);
                // photoMode is set by launchPhotoIntent just before starting an intent, so the
                // last source launched decides how this result is read. 1 reads a path from the
                // returned Uri; 2 uses cameraFile.
                if (photoMode == 1 || photoMode == 2) {
                    if (photoMode == 1) {
                        // A gallery result without data leaves path as the empty string, which is
                        // not null, so it goes on to the file checks below.
                        if (data != null) {
                            Uri uri = data.getData();
                            path = getPathFromUri(uri);
                            // If the MediaStore query gives no cursor, the Uri's own path is used
                            // instead.
                            if (path == null) {
                                path = uri.getPath();
                            }
                        }
                    } else if (photoMode == 2) {
                        // The camera writes to the cameraFile prepared in launchPhotoIntent, so
                        // its absolute path is read here.
                        path = cameraFile.getAbsolutePath();
                    }
                    Log.d(tag, "Path=" + path);
                    if (path != null) {
                        File selectedFile = new File(path);
                        // The file must pass the image-type filter and then the size limit; either
                        // failure shows an error and stops before any upload.
                        if (!(new AppUtils.ImageFileFilter().accept(selectedFile))) {
                            if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
                                AlertHelper.showMessageDialog(appContext,
                                        appContext.getResources().getString(R.string.error),
                                        appContext.getString(R.string.error_file_supported));
                            }
                            return;
                        } else if (!AppUtils.isFileSizeWithin(selectedFile, 5)) {
                            if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
                                AlertHelper.showMessageDialog(appContext,
                                        appContext.getResources().getString(R.string.error),
                                        String.format(appContext.getString(R.string.error_file_size_exceeded), 5));
                            }
                            return;
                        }
                        // The resized copy is uploaded, not the picked original. The request code
                        // travels with the upload so onUploaded knows which proof it belongs
                        // to.
                        imageFile = ImageResizer.resizeImage(path);
                        if (appContext != null) {
                            ProgressHelper.showProgress(appContext, appContext.getString(R.string.pg_uploading_image));
                        }
                        fileUploader = new FileUploader(appContext, this,
                                imageFile, requestCode);
                        fileUploader.upload();
                        System.gc();
                    } else {
                        if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
                            AlertHelper.showMessageDialog(appContext, appContext.getString(R.string.error), appContext.getString(R.string.error_file_cant_upload));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After a successful PUT, this returns to lookup mode just as onPostResult does.
     */
    @Override
    public void onPutResult(JSONObject response) {
        if (appContext != null && getActivity() != null && !(getActivity().isFinishing())) {
            ProgressHelper.hideProgress();
            AlertHelper.showMessageDialog(appContext, appContext.getString(R.string.success), appContext.getString(R.string.success_update_ekyc));
            setEditable(false);
        }
    }

    /**
     * Starts the chosen source only if some activity can handle the intent; otherwise nothing
     * starts and photoMode keeps its previous value.
     */
    public final void launchPhotoIntent(int which, int requestCode) {
        System.gc();
        if (which == 1) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (photoPickerIntent.resolveActivity(appContext.getPackageManager()) != null) {
                photoMode = 1;
                startActivityForResult(photoPickerIntent, requestCode);
            }
        } else if (which == 2) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(appContext.getPackageManager()) != null) {
                // Photos go into an Images folder named after the app under external storage, and
                // the folder is created if it does not exist.
                String path = Environment.getExternalStorageDirectory() + "/" +
                        appContext.getString(R.string.app_name) + "/Images";
                File mediaStorageDir = new File(path);
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                // The current time in milliseconds makes each capture file name distinct, for
                // example image<millis>.jpg.
                cameraFile = new File(mediaStorageDir.getAbsolutePath() + "/image" + new Date().getTime() + ".jpg");
                photoMode = 2;
                // The camera receives a FileProvider content Uri for cameraFile, while this
                // fragment keeps the File itself so it can read the absolute path afterwards.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(appContext,
                        "com.selbera.dpcollection.provider", cameraFile));
                startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Resolves a MediaStore content Uri to a file path through its DATA column. It returns null
     * when the resolver returns no cursor, which makes onActivityResult fall back to
     * uri.getPath().
     */
    public String getPathFromUri(Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = appContext.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor == null) {
            return null;
        }
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        cursor.moveToFirst();
        String path = cursor.getString(columnIndex);
        // The cursor is closed before returning, so only the extracted string leaves this method.
        cursor.close();
        return path;
    }

    /**
     * Only the camera and read-storage results, at indexes 0 and 1 of the permissions array,
     * decide whether the photo dialog opens; the write result is not consulted there.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case 200:
                if (grantResults.length > 0) {
                    boolean cameraAccepted = grantResults[0]
                            == PackageManager.PERMISSION_GRANTED;
                    boolean readAccepted = grantResults[1]
                            == PackageManager.PERMISSION_GRANTED;
                    if (cameraAccepted && readAccepted) {
                        // Reopens the dialog for the proof whose button started the request; any
                        // other pending value opens nothing.
                        switch (mPendingRequst) {
                            case 102:
                                showPhotoDialog(102);
                                break;
                            case 101:
                                showPhotoDialog(101);
                                break;
                        }
                    } else {
                        boolean showCameraRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                        boolean showWriteRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        boolean showReadRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                        // When all three shouldShowRequestPermissionRationale results are false, the user
                        // is sent to settings; otherwise they are asked to allow access again.
                        if (!showCameraRationale && !showWriteRationale && !showReadRationale) {
                            Toast.makeText(appContext, "Permission denied so please Go to setting enable the  permissions", Toast.LENGTH_LONG).show();
                        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                            Toast.makeText(appContext, "Please allow the  permission", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Full-screen dialog that shows one image, loaded from the remote URL or local file path
     * passed to newInstance.
     */
    public static class FullImageFragment extends androidx.fragment.app.DialogFragment {
        public String imagePath;

        /**
         * The path is stored in the argument Bundle under "filepath", so it is restored with the
         * fragment's arguments when it is recreated.
         */
        public static FullImageFragment newInstance(String path) {
            FullImageFragment fragment = new FullImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("filepath", path);
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Used as the FragmentManager tag when showFullImage shows the dialog.
         */
        public static String getTagName() {
            return FullImageFragment.class.getSimpleName();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_fullscreen_image, container, false);
            if (getArguments() != null) {
                imagePath = getArguments().getString("filepath");
            }
            // Uses EkycFragment's static context, so it loads with whichever context was last
            // attached there.
            com.bumptech.glide.Glide
                    .with(EkycFragment.getAppContext())
                    .load(imagePath)
                    .placeholder(R.drawable.dummy_image)
                    .into((ImageView) view.findViewById(R.id.ivImage));
            return view;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The full-screen, no-title black theme is set in onCreate, before onCreateView builds
            // the dialog's view.
            setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        }

    }
}
