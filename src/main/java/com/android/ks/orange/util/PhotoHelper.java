package com.android.ks.orange.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Taking an avatar: a photo from the camera or the gallery, then the system crop screen, all
 * through intents whose results come back to the activity's onActivityResult.
 * <p>
 * Files live in the app's external files folder; other apps are given file:// Uris for them.
 */
public class PhotoHelper {

    private static final int CROP_SIZE = 640;

    private final Activity activity;
    /** The file createFile made: the camera writes into it. */
    private File photoFile;
    private String sourcePath;
    private Uri sourceUri;

    public PhotoHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The file dir/name under the app's external files folder (internal storage when there is
     * none), its folders created. It is where openCamera stores the photo.
     */
    public File createFile(String dir, String name) {
        File root = activity.getExternalFilesDir(null);
        if (root == null) {
            root = activity.getFilesDir();
        }
        File folder = new File(root, dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        photoFile = new File(folder, name.trim());
        return photoFile;
    }

    /** Starts the camera app to take a photo into the file from createFile. */
    public void openCamera(int requestCode) {
        if (photoFile == null) {
            createFile("photo", "photo.jpg");
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = uriFor(photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        grant(intent, output);
        start(intent, requestCode);
    }

    /** Starts the gallery to pick one image; the result's data Uri names it. */
    public void openGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, requestCode);
    }

    /** The picked image, by file path or by Uri (whichever the caller has; the Uri wins). */
    public void setSourceImage(String path, Uri uri) {
        this.sourcePath = path;
        this.sourceUri = uri;
    }

    /**
     * Starts the system crop screen for a square image and returns the file the crop is written
     * to. fromGallery crops the image given to setSourceImage; otherwise the camera photo.
     */
    public File startCrop(boolean fromGallery, int requestCode) {
        Uri source;
        if (fromGallery) {
            source = sourceUri != null ? sourceUri : mediaUriFor(sourcePath);
        } else {
            source = uriFor(photoFile);
        }
        File folder = photoFile != null ? photoFile.getParentFile() : activity.getExternalFilesDir(null);
        if (folder == null) {
            folder = activity.getFilesDir();
        }
        File cropFile = new File(folder, "crop_" + System.currentTimeMillis() + ".jpg");
        Uri output = uriFor(cropFile);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        grant(intent, source);
        grant(intent, output);
        start(intent, requestCode);
        return cropFile;
    }

    /** Forgets the picked source image. */
    public void release() {
        sourcePath = null;
        sourceUri = null;
    }

    /**
     * Scales the bitmap down, keeping its proportions, to fit maxWidth x maxHeight; one that
     * already fits is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        float scale = Math.min(maxWidth / (float) width, maxHeight / (float) height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    /**
     * Makes an avatar square by cutting the centre out of the longer side. A square bitmap (a
     * normal crop result) is returned as it is; an uncropped gallery image gets its centre.
     */
    public static Bitmap adjustBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == height) {
            return bitmap;
        }
        int side = Math.min(width, height);
        return Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            DebugLog.logError("PhotoHelper: no app for " + intent.getAction());
        }
    }

    /** Lets every app that can take the intent read and write the Uri. */
    private void grant(Intent intent, Uri uri) {
        if (uri == null) {
            return;
        }
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        intent.addFlags(flags);
        if (!"content".equals(uri.getScheme())) {
            return;
        }
        ClipData clip = intent.getClipData();
        if (clip == null) {
            intent.setClipData(ClipData.newRawUri("", uri));
        } else {
            clip.addItem(new ClipData.Item(uri));
        }
    }

    /** A Uri other apps can open for one of this app's files. */
    private Uri uriFor(File file) {
        return Uri.fromFile(file);
    }

    /** The MediaStore Uri of an image file the gallery returned by path, or a file Uri for it. */
    private Uri mediaUriFor(String path) {
        if (path == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                    new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            DebugLog.logError("PhotoHelper: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return Uri.fromFile(new File(path));
    }
}
