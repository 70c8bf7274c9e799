package com.android.ks.orange.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.util.PermissionHelper;
import com.android.ks.orange.views.ActionBarHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * The "scan" screen, started for result 101 by FoundFragment and TreadmillActivity (extra "type" 1
 * = entered from a scan button). The camera previews into the screen's SurfaceView and each
 * preview frame (NV21) is read for a QR code. The first code found is returned with RESULT_OK in
 * the extra "result"; a web address is also opened in the browser, as codes printed for the app
 * point at pages. Cancel or Back returns RESULT_CANCELED. The camera is held only while the screen
 * is in front and its surface exists.
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String EXTRA_RESULT = "result";

    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder holder;
    private boolean hasSurface;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scan);
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        };
        new ActionBarHelper(this, cancel, null);
        findViewById(R.id.scan_cancel).setOnClickListener(cancel);
        holder = ((SurfaceView) findViewById(R.id.scan_preview)).getHolder();
        holder.addCallback(this);
        // Once answered, the screen resumes and opens the camera if it was granted.
        PermissionHelper.getInstance(this).requestPermission(this, Manifest.permission.CAMERA);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (isActive) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        releaseCamera();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return; // no back camera
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // No permission, or the camera is in use elsewhere.
            e.printStackTrace();
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Reads the frame's luminance plane (the first width*height bytes of NV21) for a QR code. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // no code in this frame: keep scanning
        } finally {
            reader.reset();
        }
        releaseCamera();
        onCode(result.getText());
    }

    private void onCode(String code) {
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, code);
        data.putExtra("type", getIntent().getIntExtra("type", 0));
        setResult(RESULT_OK, data);
        Uri uri = Uri.parse(code);
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    public void OnColorChanged(int color) {

    }
}
