/*
 * Lets the user pick a document or an image with the system picker, turns the chosen URI into a
 * local file, and opens an upload screen for it on top of this one. Each button sets pickSource
 * and calls launchPicker. The result comes back in onActivityResult under request code 9182.
 * There, content URIs are copied to a temp file by copyToTempFile, while file URIs are used as
 * they are. showUploadFragment then adds DocumentUploadFragment into the container saved by
 * onCreateView, so onCreateView must have run before a result arrives.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.PermissionHelper;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Allows choosing whether to attach a file or image with buttons.
 */
public class DocumentPickerFragment extends Fragment
{
    private Button addFileButton;
    private Button addImageButton;
    private ViewGroup container;
    /**
     * Holds the picker kind from the last button press; launchPicker reads it, including when a
     * permission result launches the picker again.
     */
    private PickSource pickSource;

    private void bindViews(View rootView)
    {
        addFileButton = (Button) rootView.findViewById(R.id.addFileButton);
        addImageButton = (Button) rootView.findViewById(R.id.addImageButton);
    }

    private void setClickListeners()
    {
        addFileButton.setOnClickListener(view -> this.onAddFileClicked(view));
        addImageButton.setOnClickListener(view -> this.onAddImageClicked(view));
    }

    private enum PickSource
    {
        FILE(0),
        IMAGE(1);

        int code;
        PickSource(int code) {
            this.code = code;
        }
    }

    private void launchPicker()
    {
        String title;
        Intent intent;
        if (this.pickSource == PickSource.FILE) {
            // only pick files that can be opened
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            title = "Choose a file";
        } else {
            intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            title = "Select Picture";
        }
        // Request code 9182 must match the check in onActivityResult, or the picked item is
        // ignored.
        startActivityForResult(Intent.createChooser(intent, title), 9182);
    }

    /**
     * Given a Uri from the file/image picker and an InputStream from it, copy its content
     * into a temporary file.
     */
    private File copyToTempFile(Uri fileUri, InputStream inputStream) throws IOException
    {
        ContentResolver contentResolver = getContext().getContentResolver();
        // The temp name is "tmp", a random part and an extension looked up from the URI's MIME
        // type; image/jpeg, for example, gives a name ending in ".jpg".
        File tempFilePath = File.createTempFile("tmp", "."+MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(fileUri)));
        // The copy is kept while the process runs, so the upload screen can read it, and is
        // removed when the JVM exits.
        tempFilePath.deleteOnExit();
        try (FileOutputStream fos = new FileOutputStream(tempFilePath)) {
            // Copies 1024-byte chunks until read returns -1, writing only the bytes each read
            // filled, so a short last read adds no stale data. The caller closes inputStream; only
            // the output stream is closed here.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
        }
        return tempFilePath;
    }

    public static DocumentPickerFragment newInstance()
    {
        DocumentPickerFragment fragment = new DocumentPickerFragment();
        return fragment;
    }

    private void onAddFileClicked(View view)
    {
        this.pickSource = PickSource.FILE;
        this.launchPicker();
    }

    private void onAddImageClicked(View view)
    {
        this.pickSource = PickSource.IMAGE;
        this.launchPicker();
    }

    private void showUploadFragment(File attachmentFile)
    {
        // add the upload page over this one
        FragmentManager fragmentManager = getFragmentManager();
        // getFragmentManager gives null when the fragment is not attached, and then no upload
        // screen is shown.
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // add rather than replace keeps this picker underneath. The upload screen slides in
            // with bottom_up, and its pop animations are hold for this fragment and bottom_down
            // for the upload screen.
            transaction.setCustomAnimations(R.anim.bottom_up, R.anim.hold, R.anim.hold, R.anim.bottom_down)
                    .add(this.container.getId(), DocumentUploadFragment.newInstance(attachmentFile), DocumentUploadFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled picker usually returns null data, which skips everything; resultCode is not
        // checked.
        if (requestCode == 9182 && data != null) {
            Uri fileUri = data.getData();
            // Stays empty if the scheme is neither content nor file. A failed copy returns before
            // the upload screen is shown.
            String filePath = "";
            switch (fileUri.getScheme()) {
                case ContentResolver.SCHEME_CONTENT:
                    // A content URI has no file path to hand over, so its stream is copied into a
                    // temp file and that file's absolute path is used.
                    try {
                        ContentResolver contentResolver = getContext().getContentResolver();
                        try (InputStream inputStream = contentResolver.openInputStream(fileUri)) {
                            File tempFile = this.copyToTempFile(fileUri, inputStream);
                            filePath = tempFile.getAbsolutePath();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        return;
                    }
                    break;
                case ContentResolver.SCHEME_FILE:
                    // A file URI already names a local path, so no copy is made.
                    filePath = new File(fileUri.getPath()).getAbsolutePath();
                    break;
            }
            try {
                File attachmentFile = new File(filePath);
                this.showUploadFragment(attachmentFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // save the container so the upload fragment can be added to it
        this.container = container;
        View rootView = inflater.inflate(R.layout.fragment_document_add_face, container, false);
        this.bindViews(rootView);
        this.setClickListeners();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request code 1 relaunches the picker for whichever source was chosen last; a denial only
        // shows a toast.
        if (requestCode == 1) {
            if (PermissionHelper.isGranted(grantResults)) {
                this.launchPicker();
            } else {
                Toast.makeText(getContext(), "Can not open file viewer without read permission", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
