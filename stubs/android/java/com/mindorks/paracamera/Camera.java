// Stand-in for the com.mindorks paracamera library, which no registry here serves: asks the
// system camera app (MediaStore.ACTION_IMAGE_CAPTURE) to write a photo to a named file, then
// decodes that file, turned upright from its EXIF orientation and scaled down to the image height.
package com.mindorks.paracamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Camera {
    public static final int REQUEST_TAKE_PHOTO = 1;

    private final Activity mActivity;
    private final boolean mResetOrientation;
    private final int mRequestCode;
    private final String mDirectory;
    private final String mName;
    private final boolean mPng;
    private final int mCompression;
    private final int mImageHeight;

    private Camera(Builder b, Activity activity) {
        mActivity = activity;
        mResetOrientation = b.mResetOrientation;
        mRequestCode = b.mRequestCode;
        mDirectory = b.mDirectory;
        mName = b.mName != null ? b.mName : "IMG_" + System.currentTimeMillis();
        mPng = "png".equalsIgnoreCase(b.mFormat);
        mCompression = b.mCompression;
        mImageHeight = b.mImageHeight;
    }

    /** Starts the camera app for the photo file; IllegalAccessException when that cannot be done. */
    public void takePicture() throws IllegalAccessException {
        if (mActivity == null) {
            throw new IllegalAccessException("Camera was built without an activity");
        }
        File file = photoFile();
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalAccessException("Cannot create " + dir);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            mActivity.startActivityForResult(intent, mRequestCode);
        } catch (RuntimeException e) { // no camera app, or file:// Uris refused by StrictMode
            throw new IllegalAccessException("Cannot start the camera: " + e);
        }
    }

    /** The photo taken, upright and at most the image height tall, or null if there is none. */
    public Bitmap getCameraBitmap() {
        if (mActivity == null) {
            return null;
        }
        File file = photoFile();
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        String path = file.getPath();
        int degrees = mResetOrientation ? exifDegrees(path) : 0;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int height = degrees % 180 == 0 ? bounds.outHeight : bounds.outWidth;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (mImageHeight > 0 && height / (options.inSampleSize * 2) >= mImageHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        boolean changed = options.inSampleSize > 1;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            changed = true;
        }
        if (mImageHeight > 0 && bitmap.getHeight() > mImageHeight) {
            int width = Math.max(1, Math.round(bitmap.getWidth() * (float) mImageHeight / bitmap.getHeight()));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, mImageHeight, true);
            changed = true;
        }
        if (changed) { // keep the file in step with the bitmap handed out
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(mPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, mCompression, out);
            } catch (IOException ignored) {
                // the bitmap is still returned
            }
        }
        return bitmap;
    }

    private File photoFile() {
        File base = mActivity.getExternalFilesDir(null);
        if (base == null) {
            base = mActivity.getFilesDir();
        }
        return new File(new File(base, mDirectory), mName + (mPng ? ".png" : ".jpg"));
    }

    private static int exifDegrees(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static class Builder {
        private boolean mResetOrientation;
        private int mRequestCode = REQUEST_TAKE_PHOTO;
        private String mDirectory = "camera";
        private String mName;
        private String mFormat = "jpeg";
        private int mCompression = 75;
        private int mImageHeight;

        public Builder resetToCorrectOrientation(boolean reset) { mResetOrientation = reset; return this; }
        public Builder setTakePhotoRequestCode(int requestCode) { mRequestCode = requestCode; return this; }
        public Builder setDirectory(String directory) { mDirectory = directory; return this; }
        public Builder setName(String name) { mName = name; return this; }
        public Builder setImageFormat(String format) { mFormat = format; return this; }
        public Builder setCompression(int compression) { mCompression = Math.max(0, Math.min(100, compression)); return this; }
        public Builder setImageHeight(int height) { mImageHeight = height; return this; }
        public Camera build(Activity activity) { return new Camera(this, activity); }
    }
}
