/*
 * Robolectric tests of the eKYC screen. A subscriber is fetched by customer id, ID and address
 * proof images are attached from the gallery or the camera, and they are uploaded or updated
 * against the server. Each test then checks the dialogs, the proof names the fragment keeps and
 * the bytes the server returns. Photo picks are simulated: answer registers a host activity for
 * the pick or capture intent, presses the source button, finds the intent started for a result and
 * returns the file. choose adds a wait until the fragment's proof name changes, which marks the
 * upload as done. Images are written with ImageIO into the app cache directory.
 */
package com.selbera.dpcollection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;

import app.collection.ui.EkycFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.Objects;

import javax.imageio.ImageIO;

public class EkycTest extends AgentTestBase {

    @Test
    public void uploadsGalleryAndCameraProofsForNewSubscriber() throws IOException {
        DummyActivity ekyc = menu(signIn(), R.id.action_ekyc);
        EkycFragment fragment = fetch(ekyc, "1001");
        // A subscriber without proofs shows "Upload"; once proofs exist, the same button reads
        // "Update", as the 1002 test checks.
        assertEquals("Upload", ((Button) ekyc.findViewById(R.id.btUpdate)).getText().toString());
        File idProof = jpeg("id.jpg");
        File addressProof = jpeg("address.jpg");

        ekyc.findViewById(R.id.btIdProof).performClick();
        // The first proof tap asks for permissions, and the picker dialog opens only after the
        // grant reaches the activity callback; later tests grant them before tapping.
        grantRequestedPermissions(ekyc);
        choose(ekyc, false, idProof);
        ekyc.findViewById(R.id.btAddressProof).performClick();
        choose(ekyc, true, addressProof);
        ekyc.findViewById(R.id.btUpdate).performClick();

        waitForDialog(ekyc.getString(R.string.success_upload_ekyc));
        fetch(ekyc, "1001");
        assertTrue(fragment.subscriber.isUpdatable());
        // The downloaded bytes equal the file sent, so a 64x48 JPEG is uploaded unchanged.
        assertArrayEquals(Files.readAllBytes(idProof.toPath()), download(fragment.subscriber.getDocumentUrl("IDPROOF")));
        assertArrayEquals(Files.readAllBytes(addressProof.toPath()), download(fragment.subscriber.getDocumentUrl("ADDRESSPROOF")));
    }

    @Test
    public void updatableSubscriberPutsOnlyTheChangedProof() throws IOException {
        DummyActivity ekyc = menu(signIn(), R.id.action_ekyc);
        EkycFragment fragment = fetch(ekyc, "1002");
        grantStorageAndCamera();
        attach(ekyc, R.id.btIdProof, jpeg("id.jpg"));
        attach(ekyc, R.id.btAddressProof, jpeg("address.jpg"));
        ekyc.findViewById(R.id.btUpdate).performClick();
        waitForDialog(ekyc.getString(R.string.success_upload_ekyc));

        fetch(ekyc, "1002");
        assertEquals("Update", ((Button) ekyc.findViewById(R.id.btUpdate)).getText().toString());
        ekyc.findViewById(R.id.btUpdate).performClick();
        // Pressing Update with no proof changed gives error_no_update and sends nothing.
        waitForDialog(ekyc.getString(R.string.error_no_update)).dismiss();
        ekyc.findViewById(R.id.ivIdProof).performClick();
        // Lets the tap's fragment transaction run before the full-image fragment is looked up.
        waitFor(() -> true);
        EkycFragment.FullImageFragment full = (EkycFragment.FullImageFragment) ekyc.getSupportFragmentManager()
                .findFragmentByTag(EkycFragment.FullImageFragment.getTagName());
        assertEquals(server.url() + "/files/doc1.jpg", full.imagePath);
        full.dismiss();

        attach(ekyc, R.id.btAddressProof, jpeg("new-address.jpg"));
        ekyc.findViewById(R.id.btUpdate).performClick();
        waitForDialog(ekyc.getString(R.string.success_update_ekyc));
        fetch(ekyc, "1002");
        // Only the changed address proof is sent: the ID proof keeps doc1 while the address gets
        // doc3, the server's next name after the first two uploads.
        assertEquals(server.url() + "/files/doc1.jpg", fragment.subscriber.getDocumentUrl("IDPROOF"));
        assertEquals(server.url() + "/files/doc3.jpg", fragment.subscriber.getDocumentUrl("ADDRESSPROOF"));
    }

    @Test
    public void uploadRenewsAnExpiredSession() throws IOException {
        DummyActivity ekyc = menu(signIn(), R.id.action_ekyc);
        EkycFragment fragment = fetch(ekyc, "1003");
        grantStorageAndCamera();
        // Sessions are dropped before the upload, and the upload still ends with doc1.jpg, so it
        // renews the session and carries on.
        server.expireSessions();
        attach(ekyc, R.id.btIdProof, jpeg("id.jpg"));
        assertEquals("doc1.jpg", fragment.idProofName);
    }

    @Test
    public void largePhotoIsShrunkBeforeUpload() throws IOException {
        DummyActivity ekyc = menu(signIn(), R.id.action_ekyc);
        EkycFragment fragment = fetch(ekyc, "1003");
        grantStorageAndCamera();
        attach(ekyc, R.id.btIdProof, image("large.jpg", 2000, 1500));
        BufferedImage uploaded = ImageIO.read(new URL(server.url() + "/files/" + fragment.idProofName));
        // The 2000x1500 photo is scaled to width 1080 with its ratio kept: 1080 / 2000 = 0.54, and
        // 1500 × 0.54 = 810.
        assertEquals(1080, uploaded.getWidth());
        assertEquals(810, uploaded.getHeight());
    }

    @Test
    public void missingPhotoAfterALargeOneIsNotFilledWithTheEarlierImage() throws IOException {
        DummyActivity ekyc = menu(signIn(), R.id.action_ekyc);
        fetch(ekyc, "1003");
        grantStorageAndCamera();
        attach(ekyc, R.id.btIdProof, image("large.jpg", 2000, 1500));
        File missing = new File(app.getCacheDir(), "missing.jpg");
        ekyc.findViewById(R.id.btAddressProof).performClick();
        // answer is called without choose because a refused pick leaves the proof name unchanged,
        // so choose's wait would never end.
        answer(ekyc, false, missing);
        waitForDialog(app.getString(R.string.error_file_cant_upload));
        // The missing file is still absent afterwards, so the scaled image from the earlier large
        // photo was not written in its place.
        assertFalse(missing.exists());
    }

    @Test
    public void refusesNonJpegOversizedAndIncompleteUploads() throws IOException {
        DummyActivity ekyc = menu(signIn(), R.id.action_ekyc);
        EkycFragment fragment = fetch(ekyc, "1001");
        grantStorageAndCamera();
        File png = image("id.png", 64, 48);
        File large = new File(app.getCacheDir(), "large.jpg");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            // 5 × 1024 × 1024 + 1 = 5,242,881 bytes, one byte over the 5 MB limit that the error
            // message is formatted with.
            file.setLength(5 * 1024 * 1024 + 1);
        }

        ekyc.findViewById(R.id.btIdProof).performClick();
        answer(ekyc, false, png);
        waitForDialog(ekyc.getString(R.string.error_file_supported));
        ekyc.findViewById(R.id.btIdProof).performClick();
        answer(ekyc, false, large);
        waitForDialog(String.format(ekyc.getString(R.string.error_file_size_exceeded), 5)).dismiss();
        // Neither the PNG nor the oversized file set an ID proof name.
        assertNull(fragment.idProofName);

        attach(ekyc, R.id.btIdProof, jpeg("id.jpg"));
        // With only the ID proof attached, the upload is incomplete and error_upload_ekyc is
        // shown.
        ekyc.findViewById(R.id.btUpdate).performClick();
        waitForDialog(ekyc.getString(R.string.error_upload_ekyc));
    }

    @Test
    public void emptyCustomerIdShowsError() {
        DummyActivity ekyc = menu(signIn(), R.id.action_ekyc);
        ekyc.findViewById(R.id.btSubmit).performClick();
        waitForDialog(ekyc.getString(R.string.error_cusomterid));
    }

    private static EkycFragment fetch(DummyActivity ekyc, String customerId) {
        EkycFragment fragment = (EkycFragment) ekyc.getSupportFragmentManager().findFragmentById(R.id.container);
        ((EditText) ekyc.findViewById(R.id.etCustomerId)).setText(customerId);
        ekyc.findViewById(R.id.btSubmit).performClick();
        // subscriber is replaced on each fetch and only read once it is not null.
        waitFor(() -> fragment.subscriber != null);
        return fragment;
    }

    private void grantRequestedPermissions(DummyActivity ekyc) {
        ShadowActivity.PermissionsRequest request = shadowOf(ekyc).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // new int[n] is all zeros, which equals PERMISSION_GRANTED, so every requested permission
        // is reported as granted.
        ekyc.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    private void grantStorageAndCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the proof button and takes the JPEG from the gallery. */
    private void attach(DummyActivity ekyc, int button, File jpeg) {
        ekyc.findViewById(button).performClick();
        choose(ekyc, false, jpeg);
    }

    /** Picks the source in the open dialog and waits until the upload names the proof. */
    private void choose(DummyActivity ekyc, boolean camera, File jpeg) {
        EkycFragment fragment = (EkycFragment) ekyc.getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment's pending request code is read as the ID proof when it equals 101 and as
        // the address proof otherwise.
        boolean idProof = fragment.mPendingRequst == 101;
        String before = idProof ? fragment.idProofName : fragment.addressProofName;
        answer(ekyc, camera, jpeg);
        // The upload is taken as done when the matching proof name differs from its value before
        // the pick.
        waitFor(() -> !Objects.equals(before, idProof ? fragment.idProofName : fragment.addressProofName));
    }

    /** Picks the source in the open dialog; the host's gallery or camera answers with the file. */
    private void answer(DummyActivity ekyc, boolean camera, File file) {
        String action = camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK;
        ResolveInfo host = new ResolveInfo();
        host.activityInfo = new ActivityInfo();
        host.activityInfo.packageName = "host";
        host.activityInfo.name = "host.Photo";
        // The gallery intent carries the images content URI and the camera intent none, matching
        // what the dialog starts, so each resolves to the registered host.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(camera ? new Intent(action)
                : new Intent(action, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), host);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(camera ? DialogInterface.BUTTON_NEGATIVE
                : DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        ShadowActivity.IntentForResult request = shadowOf(ekyc).getNextStartedActivityForResult();
        // Earlier activities started for a result are skipped until the one with the chosen action
        // is reached.
        while (!action.equals(request.intent.getAction())) {
            request = shadowOf(ekyc).getNextStartedActivityForResult();
        }
        Intent result = new Intent();
        if (camera) {
            EkycFragment fragment = (EkycFragment) ekyc.getSupportFragmentManager().findFragmentById(R.id.container);
            // The camera intent must carry an output URI from the app's file provider; the image
            // is copied into the fragment's cameraFile because the capture result carries no data.
            // Files.copy without options refuses an existing target.
            Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
            assertEquals("com.selbera.dpcollection.provider", output.getAuthority());
            try {
                Files.copy(file.toPath(), fragment.cameraFile.toPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            // A gallery result names the picked file through its data URI.
            result.setData(Uri.fromFile(file));
        }
        shadowOf(ekyc).receiveResult(request.intent, Activity.RESULT_OK, result);
        waitFor(() -> true);
    }

    private File jpeg(String name) throws IOException {
        return image(name, 64, 48);
    }

    private File image(String name, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), name);
        // The format comes from the text after the first dot: "id.png" is written as PNG and
        // "large.jpg" as JPG; the pixels are left at their zero value.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), name.substring(name.indexOf('.') + 1), file);
        return file;
    }

    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
