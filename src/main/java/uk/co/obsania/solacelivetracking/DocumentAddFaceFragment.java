package uk.co.obsania.solacelivetracking;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import uk.co.obsania.solacelivetracking.util.PermissionsUtilities;

/**
 * This is the first screen of the stack in the process of document uploading.
 *
 */
public class DocumentAddFaceFragment extends Fragment {

    public static final String TAG = "uk.co.obsania.solacelivetracking.DocumentAddFaceFragment";
    /**
     * Both buttons start their chooser with this code, so flag is what tells a file pick from an
     * image pick.
     */
    private static final int FILE_RESULT_CODE = 9182;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    private Button addFileButton;
    private Button addImageButton;

    private ViewGroup mContainer;

    public static final int FILE_SELECT = 100;

    public static final String PREFIX = "tmp";

    public static final String SUFFIX = ".tmp";

    /**
     * Records which chooser the user asked for. The values 0 and 1 are only returned by getValue.
     */
    private enum ViewFlag {
        FILE(0), IMAGE(1);

        int val;

        ViewFlag(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    };

    private ViewFlag flag;

    public static DocumentAddFaceFragment newInstance() {
        return new DocumentAddFaceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container is kept for the permission prompt and as the host for the next fragment.
        mContainer = container;

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_document_add_face, container, false);

        connectIds(view);
        setupListeners();

        return view;
    }

    private void connectIds(View view) {
        addFileButton = view.findViewById(R.id.addFileButton);
        addImageButton = view.findViewById(R.id.addImageButton);
    }

    private void setupListeners() {
        addFileButton.setOnClickListener(view -> {
            flag = ViewFlag.FILE;
            openFileViewer();
        });

        addImageButton.setOnClickListener(view -> {
            flag = ViewFlag.IMAGE;
            openFileViewer();
        });
    }

    /**
     * Below API 30, returns false and asks for READ_EXTERNAL_STORAGE when it is not yet granted;
     * the answer arrives in onRequestPermissionsResult. On every API level it also returns false
     * when external storage is not mounted.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request the permission
                PermissionsUtilities.requestRunTimePermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE,
                        getString(R.string.app_name) + " needs permission to select a file on your device to be uploaded", mContainer, READ_EXTERNAL_STORAGE_REQUEST_CODE);

                return false;
            }
        }

        if (!isExternalStorageReadable()) {
            Toast.makeText(getContext(), "External storage can not be read", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Opens a chooser to pick either any file or an image, depending on the current flag.
     */
    private void openFileViewer() {
        if (flag == ViewFlag.FILE) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "Choose a file"),FILE_RESULT_CODE);
        }
        else {
            // ACTION_GET_CONTENT restricted to images.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), FILE_RESULT_CODE);
        }
    }

    /**
     * Checks whether external data is readable.
     *
     * @return boolean if external data is readable
     */
    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case READ_EXTERNAL_STORAGE_REQUEST_CODE: {
                if (PermissionsUtilities.isRequestedPermissionNowGranted(grantResults)) {
                    // Reopens the chooser using the flag set by the button pressed before the
                    // request.
                    openFileViewer();
                } else {
                    Toast.makeText(getContext(), "Can not open file viewer without read permission", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        // Only handle the result of the file chooser started with FILE_RESULT_CODE.

        if (requestCode == FILE_RESULT_CODE && resultData != null) {
            Uri uri = resultData.getData();
            // Stays empty for any other scheme, and that empty path is still passed to the next
            // screen.
            String path = "";

            switch (uri.getScheme()) {
                case ContentResolver.SCHEME_FILE:
                    File file = new File(uri.getPath());
                    path = file.getAbsolutePath();
                    break;

                case ContentResolver.SCHEME_CONTENT:
                    // A content Uri has no usable file path, so its data is copied into a temp
                    // file.
                    try {
                        // Get the InputStream
                        try (InputStream is = getContext().getContentResolver().openInputStream(uri)) {
                            File f = streamToFile(uri, is);
                            path = f.getAbsolutePath();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                default:
                    break;
            }

            try {
                File targetData = new File(path);

                moveNextFragment(targetData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts an InputStream into a File object.
     *
     * @param uri Source Uri
     * @param in InputStream
     * @return File
     */
    private File streamToFile(Uri uri, InputStream in) throws IOException {
        ContentResolver cR = getContext().getContentResolver();
        // Builds the extension from the MIME type, for example "image/jpeg" gives ".jpg". An
        // unknown type makes the lookup return null, so string concatenation yields ".null".
        String extension = "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(cR.getType(uri));

        // Write the data to a temp file
        File tempFile = File.createTempFile(PREFIX, extension);
        // The temp file is removed only on a normal VM exit.
        tempFile.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(tempFile)) {
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        return tempFile;
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri The Uri to query.
     * @param selection (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            // Returns null when the query gives no cursor or no rows. getColumnIndexOrThrow throws
            // if _data is absent, and the finally block closes the cursor in every case.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            final int index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Adds the document upload fragment on top of the current fragment.
     *
     * @param file selected file from system
     */
    private void moveNextFragment(File file) {
        // Null when the fragment is not attached; the selected file is then dropped.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Set fragment custom transition animation
            transaction.setCustomAnimations(R.anim.bottom_up, R.anim.hold, R.anim.hold, R.anim.bottom_down);

            DocumentUploadFragment fragment = DocumentUploadFragment.newInstance(file);

            // Move onto the DocumentUploadFragment
            transaction.add(mContainer.getId(), fragment, DocumentUploadFragment.TAG).commit();
        }
    }
}
