package com.android.ks.orange.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.net.HttpClientManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * App-wide helpers: number formats, strings, validation, toasts, loading dialogs, screen and
 * keyboard, wake lock, and bitmaps.
 */
public class AppUtils {

    /** Whole numbers, e.g. calories and scores: 12.6 gives "13". */
    public static DecimalFormat integerFormat = new DecimalFormat("#0", DecimalFormatSymbols.getInstance(Locale.US));
    /** One decimal, e.g. speed: 9.96 gives "10.0". */
    public static DecimalFormat oneDecimalFormat = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US));
    /** Two decimals, e.g. distance in km: 2.5 gives "2.50". */
    public static DecimalFormat twoDecimalFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Random RANDOM = new Random();

    private static Toast singleToast;
    private static PowerManager.WakeLock wakeLock;

    private static Context appContext() {
        return KSApplication.getContext();
    }

    // ------------------------------------------------------------------ strings and validation

    public static String getStringById(int resId) {
        return appContext().getString(resId);
    }

    /** UTF-8 form encoding; null gives "". */
    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes. This is how every password is sent: login, the
     * third-party login, registration, reset and change all hash with it, so they match.
     */
    public static String md5(String s) {
        if (s == null) {
            s = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Mainland mobile numbers: 11 digits starting with 13 to 19. */
    public static boolean isMobileNumber(String s) {
        return s != null && MOBILE.matcher(s.trim()).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /** QQ numbers: 5 to 11 digits, not starting with 0. */
    public static boolean isQqNumber(String s) {
        return s != null && QQ.matcher(s.trim()).matches();
    }

    /** "mm:ss", or "h:mm:ss" from one hour up; negative input counts as 0. */
    public static String formatDuration(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** 1 when first is later than second, -1 when earlier, 0 when equal. */
    public static int compareDates(long first, long second) {
        return first > second ? 1 : (first < second ? -1 : 0);
    }

    /** The device language as an ISO 639 code, e.g. "zh" or "en". */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static double randomDouble(double min, double max) {
        return min + RANDOM.nextDouble() * (max - min);
    }

    // ------------------------------------------------------------------ toasts

    /**
     * Shows a short toast through one shared Toast, so a new message replaces the one on screen
     * instead of queueing behind it. Safe to call from any thread.
     */
    public static void showSingleToast(final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showSingleToast(message);
                }
            });
            return;
        }
        if (singleToast == null) {
            singleToast = Toast.makeText(appContext(), message, Toast.LENGTH_SHORT);
        } else {
            singleToast.setText(message);
            singleToast.setDuration(Toast.LENGTH_SHORT);
        }
        singleToast.show();
    }

    public static void showToastRes(int resId) {
        showSingleToast(getStringById(resId));
    }

    // ------------------------------------------------------------------ dialogs

    /**
     * Shows an indeterminate ProgressDialog over a dimmed screen. message may be null; onCancel
     * (may be null) runs when a cancelable dialog is cancelled. A finishing activity gets the
     * dialog back unshown.
     */
    public static ProgressDialog showLoadingDialog(Context context, boolean cancelable, String message,
            DialogInterface.OnCancelListener onCancel) {
        return createLoadingDialog(context, cancelable, message, onCancel, true);
    }

    /** The same as showLoadingDialog, but the screen behind is not dimmed. */
    public static ProgressDialog showNoBgLoadingDialog(Context context, boolean cancelable, String message,
            DialogInterface.OnCancelListener onCancel) {
        return createLoadingDialog(context, cancelable, message, onCancel, false);
    }

    private static ProgressDialog createLoadingDialog(Context context, boolean cancelable, String message,
            DialogInterface.OnCancelListener onCancel, boolean dim) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(onCancel);
        if (message != null) {
            dialog.setMessage(message);
        }
        if (!dim && dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /** Dismisses the dialog if it is showing; null and already detached dialogs are ignored. */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window was already removed with the activity
            }
        }
    }

    /** The context wrapped in the platform's light dialog theme (Material, or Holo before 21). */
    public static Context getThemedContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new ContextThemeWrapper(context, android.R.style.Theme_Material_Light);
        }
        return new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);
    }

    // ------------------------------------------------------------------ device, screen and views

    public static boolean isNetworkAvailable(Context context) {
        return HttpClientManager.isNetworkAvailable(context);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** True when the real display is larger than the area given to apps, i.e. a bar takes the rest. */
    public static boolean hasNavigationBar(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    /** {left, top, right, bottom} of the view on screen, in pixels. */
    public static int[] getViewBounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new int[]{location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()};
    }

    /**
     * The angle in degrees, 0 to 90, between the horizontal and the line from one point to the
     * other; which side the second point lies on is left to the caller.
     */
    public static int getAngle(Point from, Point to) {
        double dx = Math.abs(to.x - from.x);
        double dy = Math.abs(to.y - from.y);
        if (dx == 0 && dy == 0) {
            return 0;
        }
        return (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
    }

    /**
     * Shows the soft keyboard on the screen in front (context may be the application context):
     * right away when a text field has focus, and again whenever that window gets focus.
     */
    public static void showSoftKeyboard(Context context) {
        Activity activity = context instanceof Activity ? (Activity) context : ActivityStack.top();
        if (activity == null) {
            return;
        }
        int mode = activity.getWindow().getAttributes().softInputMode;
        activity.getWindow().setSoftInputMode((mode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Closes the soft keyboard of the screen in front (context may be the application context).
     * Callers use it before they leave a screen opened with showSoftKeyboard.
     */
    public static void hideSoftKeyboard(Context context) {
        Activity activity = context instanceof Activity ? (Activity) context : ActivityStack.top();
        if (activity == null) {
            return;
        }
        int mode = activity.getWindow().getAttributes().softInputMode;
        activity.getWindow().setSoftInputMode((mode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Lets through letters (Chinese included) and digits only, e.g. for nicknames and device names. */
    public static void setAlphanumericFilter(EditText editText) {
        addFilter(editText, new CodePointFilter() {
            @Override
            boolean accept(int cp) {
                return Character.isLetterOrDigit(cp);
            }
        });
    }

    /** Lets through letters, digits, spaces and punctuation, dropping emoji and other symbols. */
    public static void setSentenceFilter(EditText editText) {
        addFilter(editText, new CodePointFilter() {
            @Override
            boolean accept(int cp) {
                if (Character.isLetterOrDigit(cp) || Character.isWhitespace(cp) || Character.isSpaceChar(cp)) {
                    return true;
                }
                switch (Character.getType(cp)) {
                    case Character.CONNECTOR_PUNCTUATION:
                    case Character.DASH_PUNCTUATION:
                    case Character.START_PUNCTUATION:
                    case Character.END_PUNCTUATION:
                    case Character.INITIAL_QUOTE_PUNCTUATION:
                    case Character.FINAL_QUOTE_PUNCTUATION:
                    case Character.OTHER_PUNCTUATION:
                    case Character.MATH_SYMBOL:
                    case Character.CURRENCY_SYMBOL:
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /** Keeps the filters already on the field and adds this one after them. */
    private static void addFilter(EditText editText, InputFilter filter) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }

    private abstract static class CodePointFilter implements InputFilter {
        abstract boolean accept(int codePoint);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder(end - start);
            boolean changed = false;
            for (int i = start; i < end; ) {
                int cp = Character.codePointAt(source, i);
                int len = Character.charCount(cp);
                if (accept(cp)) {
                    kept.append(source, i, i + len);
                } else {
                    changed = true;
                }
                i += len;
            }
            // null keeps the input as typed
            return changed ? kept.toString() : null;
        }
    }

    /** Keeps the screen on and bright until releaseWakeLock; a second call keeps the one lock. */
    @SuppressLint("WakelockTimeout")
    @SuppressWarnings("deprecation")
    public static synchronized void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return;
            }
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "orange:sport");
            wakeLock.setReferenceCounted(false);
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public static synchronized void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /** Cancels the timer; null (a timer never started) is ignored. */
    public static void cancelTimer(TickTimer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The file path behind a gallery Uri: file Uris, MediaStore Uris and the documents provider's
     * media and downloads Uris. Null when the provider exposes no path.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.providers.media.documents".equals(authority)) {
                String[] parts = docId.split(":");
                Uri base;
                if ("video".equals(parts[0])) {
                    base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(parts[0])) {
                    base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                return queryDataColumn(context, base, MediaStore.MediaColumns._ID + "=?",
                        new String[]{parts.length > 1 ? parts[1] : parts[0]});
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri content = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                    return queryDataColumn(context, content, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            DebugLog.logError("getPathFromUri: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ bitmaps

    /**
     * Decodes a drawable resource at the smallest power-of-two reduction that still covers
     * reqWidth x reqHeight, so large images are not loaded whole.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * The avatar used on the map and in lists: the bitmap centre-cropped into a circle of size
     * pixels with a white ring round it. Null in, null out.
     */
    public static Bitmap createPointHead(int size, Bitmap source, Context context) {
        if (source == null || size <= 0) {
            return source;
        }
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        float ring = Math.max(1f, 2f * context.getResources().getDisplayMetrics().density);
        float radius = size / 2f;

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = size / (float) Math.min(source.getWidth(), source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((size - source.getWidth() * scale) / 2f, (size - source.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawCircle(radius, radius, radius - ring / 2f, paint);

        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(ring);
        border.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius - ring / 2f, border);
        return out;
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A bitmap drawable's own bitmap, or the drawable drawn at its intrinsic size (1 px at least). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Install support for AppUpgradeService, which hands the downloaded APK to the package
     * installer as a file:// Uri. Makes each given file, and the folders above it, readable by other apps, so the installer
     * can open the APK. Returns false when a file could not
     * be made readable, or when (API 26 and up) the user has not allowed this app to install
     * packages, in which case the installer asks first.
     */
    public static boolean prepareInstall(Context context, String[] paths) {
        boolean ready = true;
        if (paths != null) {
            for (String path : paths) {
                File file = new File(path);
                ready &= file.exists() && file.setReadable(true, false);
                for (File dir = file.getParentFile(); dir != null && dir.canWrite(); dir = dir.getParentFile()) {
                    dir.setExecutable(true, false);
                    dir.setReadable(true, false);
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null) {
            ready &= context.getPackageManager().canRequestPackageInstalls();
        }
        return ready;
    }
}
