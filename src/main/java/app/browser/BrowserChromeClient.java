/*
 * Connects a WebView's browser-side callbacks to Android UI: JavaScript alert and confirm dialogs,
 * a file chooser that can also offer a capture intent, a progress bar, fullscreen video, and
 * runtime permission checks for page resources and geolocation. The constructor receives the
 * context, settings, activity, progress bar and video container, and the handlers read them
 * directly. The video methods cast context to WebActivity, so it must be that activity. Several
 * public fields keep a callback or request after a handler returns, while a permission prompt or
 * chooser is still open.
 */
package app.browser;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import app.codec.StringDecoder;
import base.compat.util.PermissionRequester;
import base.compat.util.WindowUtil;
import app.common.text.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.browser.main.WebActivity;

public class BrowserChromeClient extends WebChromeClient {

    public Context context;
    public ConfigLoader settings;
    public WebActivity activity;
    /**
     * Set when a page asks for the matched resource in onPermissionRequest, before any prompt, so
     * the request stays reachable after the asynchronous runtime request finishes.
     */
    public PermissionRequest pendingPermissionRequest;

    public ProgressBar progressBar;

    public FrameLayout videoContainer;
    /**
     * Non-null exactly while a fullscreen view is attached to videoContainer; onShowCustomView
     * uses it to refuse a second view, and onHideCustomView uses it to skip work when nothing is
     * shown.
     */
    public View customView;
    public CustomViewCallback customViewCallback;

    // Pour le choix de fichier
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Built from a fixed prefix plus the absolute path of the temp file made for a capture; it is
     * replaced on each chooser call that creates a file.
     */
    public String imageFilePath;

    // Pour la géolocalisation
    public GeolocationPermissions.Callback geoCallback;
    /**
     * Paired with geoCallback; both are set together, and only when the geolocation prompt must
     * wait for a runtime permission.
     */
    public String origin;

    public BrowserChromeClient(Context context, ConfigLoader settings, WebActivity activity,
                              ProgressBar progressBar, FrameLayout videoContainer) {
        this.context = context;
        this.settings = settings;
        this.activity = activity;
        this.progressBar = progressBar;
        this.videoContainer = videoContainer;
    }

    // ====================== HELPERS ======================
    public static void confirmResult(JsResult result) {
        // confirm() releases the page script that is blocked on the dialog.
        result.confirm();
    }

    public static AlertDialog createDialog(AlertDialog.Builder builder) {
        return builder.create();
    }

    public static AlertDialog.Builder setDialogMessage(AlertDialog.Builder builder, CharSequence message) {
        return builder.setMessage(message);
    }

    public static ComponentName resolveActivityComponent(Intent intent, PackageManager packageManager) {
        // Returns null when no installed activity can handle the intent; the file chooser attaches
        // a target file only when this is non-null.
        return intent.resolveActivity(packageManager);
    }

    public static String extraKeyName(String value) {
        return StringDecoder.decodeXorBase64(value);
    }

    public static AlertDialog.Builder setTitleText(AlertDialog.Builder builder, CharSequence title) {
        return builder.setTitle(title);
    }

    public static void removeFromLayout(FrameLayout layout, View view) {
        layout.removeView(view);
    }

    public static AlertDialog.Builder setPositiveAction(AlertDialog.Builder builder, CharSequence text,
                                                        DialogInterface.OnClickListener listener) {
        return builder.setPositiveButton(text, listener);
    }

    public static String actionName(String value) {
        return StringDecoder.decodeXorBase64(value);
    }

    public static Intent addIntentCategory(Intent intent, String category) {
        return intent.addCategory(category);
    }

    // Runs WebChromeClient's own onHideCustomView
    public static void callSuperHideCustomView(WebChromeClient client) {
        ((BrowserChromeClient) client).superHideCustomView();
    }

    /**
     * Callers compare the result against PackageManager.PERMISSION_GRANTED.
     */
    public static int checkPermissionState(Context context, String permission) {
        return PermissionRequester.checkPermission(context, permission);
    }

    public static AlertDialog.Builder setTitleLabel(AlertDialog.Builder builder, CharSequence title) {
        return builder.setTitle(title);
    }

    public static void addToLayout(FrameLayout layout, View view) {
        layout.addView(view);
    }

    public static Intent setIntentType(Intent intent, String type) {
        return intent.setType(type);
    }

    public static String stringResource(String value) {
        return StringDecoder.decodeXorBase64(value);
    }

    // ====================== JAVASCRIPT ALERTS ======================
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The title and the button label are both chosen by settings.sslPinning, as in the other
        // dialogs here.
        String title = !settings.sslPinning ? StringDecoder.decodeXorBase64("") : StringDecoder.decodeXorBase64("");
        String buttonText = !settings.sslPinning ? StringDecoder.decodeXorBase64("") : StringDecoder.decodeXorBase64("");
        AlertDialog.Builder builder = setTitleText(new AlertDialog.Builder(context), title);
        builder.setMessage(message)
            .setPositiveButton(buttonText, new NoOpClickListener(this))
            .create()
            .show();
        // The result is confirmed right after show(), not from the button, so the script resumes
        // at once while the dialog stays on screen; returning true tells the WebView not to show
        // its own dialog.
        confirmResult(result);
        return true;
    }

    // ====================== JAVASCRIPT CONFIRM ======================
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        String title = !settings.sslPinning ? StringDecoder.decodeXorBase64("") : StringDecoder.decodeXorBase64("");
        String confirmText = !settings.sslPinning ? StringDecoder.decodeXorBase64("") : StringDecoder.decodeXorBase64("");
        String cancelText = !settings.sslPinning ? StringDecoder.decodeXorBase64("") : StringDecoder.decodeXorBase64("");
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message);
        // Unlike onJsAlert, the JsResult is handed to the button listeners, so the page stays
        // blocked until the user picks one.
        createDialog(setPositiveAction(builder, confirmText, new JsConfirmClickListener(this, result))
            .setNegativeButton(cancelText, new JsCancelClickListener(this, result)))
            .show();
        return true;
    }

    // ====================== FILE CHOOSER ======================
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
        // Only one chooser request may be pending: an earlier callback is answered with null,
        // which the WebView treats as cancelled, before the new one is stored.
        if (filePathCallback != null) filePathCallback.onReceiveValue(null);
        filePathCallback = callback;

        // Runtime permissions exist only from API 23, so below it the check is skipped. If either
        // permission is missing, both are requested together with code 1, and the chooser opens
        // without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String firstPermission = StringDecoder.decodeXorBase64("");
            int firstState = checkPermissionState(activity, firstPermission);
            String secondPermission = StringDecoder.decodeXorBase64("");
            if (firstState != PackageManager.PERMISSION_GRANTED || 
                PermissionRequester.checkPermission(activity, secondPermission) != PackageManager.PERMISSION_GRANTED) {
                PermissionRequester.requestPermissions(activity, new String[]{
                    firstPermission,
                    secondPermission
                }, 1);
            }
        }

        Intent imageIntent = new Intent(StringDecoder.decodeXorBase64(""));
        if (resolveActivityComponent(imageIntent, activity.getPackageManager()) != null) {
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException ex) { }

            // createImageFile can throw; the exception is ignored and the intent is nulled, so
            // only the content picker is offered.
            if (imageFile != null) {
                imageFilePath = StringUtil.builderOf(StringDecoder.decodeXorBase64(""))
                        .append(imageFile.getAbsolutePath()).toString();
                imageIntent.putExtra(StringDecoder.decodeXorBase64(""), imageFilePath);
                // FileProvider is given the package name as its authority, so a provider with that
                // authority must be declared, or getUriForFile throws IllegalArgumentException.
                Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName(), imageFile);
                imageIntent.putExtra(StringDecoder.decodeXorBase64(""), imageUri);
            } else {
                imageIntent = null;
            }
        }

        Intent contentIntent = new Intent(StringDecoder.decodeXorBase64(""));
        addIntentCategory(contentIntent, StringDecoder.decodeXorBase64(""));
        setIntentType(contentIntent, StringDecoder.decodeXorBase64(""));

        // Extra intents are passed as an array, which is empty when there is no capture intent;
        // for example, a failed createImageFile yields new Intent[0].
        Intent[] intentArray = (imageIntent != null) ? new Intent[]{imageIntent} : new Intent[0];

        // Wraps the content picker and the extra intents built above into one intent.
        Intent wrapperIntent = new Intent(actionName(""));
        wrapperIntent.putExtra(extraKeyName(""), contentIntent);
        wrapperIntent.putExtra(StringDecoder.decodeXorBase64(""), StringDecoder.decodeXorBase64(""));
        wrapperIntent.putExtra(StringDecoder.decodeXorBase64(""), intentArray);

        // The result returns to the activity with request code 1. Because returning true tells the
        // WebView that the client will answer, filePathCallback stays pending until it is answered
        // there.
        activity.startActivityForResult(wrapperIntent, 1);
        return true;
    }

    public final File createImageFile() throws IOException {
        // createTempFile adds its own random digits after the prefix, so names stay distinct even
        // when the formatted date repeats.
        String timeStamp = new SimpleDateFormat(StringDecoder.decodeXorBase64("")).format(new Date());
        String imageFileName = StringUtil.formatFileName(StringDecoder.decodeXorBase64(""), timeStamp, stringResource(""));
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the empty file at once; it throws IOException if storageDir cannot be written,
        // and IllegalArgumentException if the prefix is shorter than three characters.
        return File.createTempFile(imageFileName, StringDecoder.decodeXorBase64(""), storageDir);
    }

    // ====================== PROGRESS ======================
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The bar is made visible only when progressBarEnabled is set and the bar is GONE; for
        // example, 30 while GONE shows it and 100 hides it again. When the setting is off, the
        // value is still set on the hidden bar.
        if (newProgress < 100 && progressBar.getVisibility() == View.GONE && settings.progressBarEnabled) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(newProgress);
        if (newProgress == 100) progressBar.setVisibility(View.GONE);
    }

    // ====================== VIDEO FULLSCREEN ======================
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second custom view, arriving while one is shown, is refused by reporting it hidden
        // immediately; the first view stays.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        videoContainer.setVisibility(View.VISIBLE);
        addToLayout(videoContainer, customView);
        // Kept so onHideCustomView can tell the WebView that the view was dismissed.
        customViewCallback = callback;

        // The cast requires context to be a WebActivity, otherwise it throws ClassCastException.
        WebActivity act = (WebActivity) context;
        WindowUtil.setFullscreen(context, true, settings.forceHttps);
        // Orientation is forced to landscape for the video; onHideCustomView restores it from
        // settings.
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onHideCustomView() {
        // Super runs first, even when no view is shown.
        callSuperHideCustomView(this);
        // The guard makes repeated hide calls harmless once the first call has cleared customView.
        if (customView != null) {
            videoContainer.setVisibility(View.GONE);
            customView.setVisibility(View.GONE);
            removeFromLayout(videoContainer, customView);
            // Tells the WebView that fullscreen ended; customView is cleared afterwards so a new
            // onShowCustomView is accepted.
            customViewCallback.onCustomViewHidden();
            customView = null;

            WebActivity act = (WebActivity) context;
            // Fullscreen is left on when settings ask for it, and orientation returns to the
            // configured one, so ending a video restores the normal window.
            if (!settings.fullscreen) {
                WindowUtil.setFullscreen(context, false, false);
            }
            if (!settings.landscape) {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    // ====================== PERMISSION REQUEST ======================
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Every resource is checked, but only one equal to the decoded name triggers handling;
        // other resources are neither granted nor denied here.
        for (String resource : request.getResources()) {
            if (resource.equals(StringDecoder.decodeXorBase64(""))) {
                pendingPermissionRequest = request;
                String permission = StringDecoder.decodeXorBase64("");
                if (PermissionRequester.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    // shouldShowRequestPermissionRationale is false before the first ask and after
                    // the user declined further asks. In those cases, and below API 23, the system
                    // request with code 101 goes out directly; otherwise an explanatory dialog
                    // comes first.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || 
                        !activity.shouldShowRequestPermissionRationale(permission)) {
                        PermissionRequester.requestPermissions(activity, new String[]{permission}, 101);
                    } else {
                        AlertDialog.Builder dialog = setTitleLabel(new AlertDialog.Builder(context), StringDecoder.decodeXorBase64(""));
                        AlertDialog.Builder messageDialog = setDialogMessage(dialog, StringDecoder.decodeXorBase64(""));
                        AlertDialog.Builder builder = messageDialog
                            .setPositiveButton(StringDecoder.decodeXorBase64(""), new PermissionClickListener(this));
                            
                        AlertDialog.Builder negativeDialog = builder.setNegativeButton(StringDecoder.decodeXorBase64(""), new ToastClickListener(this));

                        negativeDialog.create().show();
                    }
                } else {
                    // When the permission is already held, every resource in the request is
                    // granted, not only the matched one.
                    request.grant(request.getResources());
                }
            }
        }
    }

    // ====================== GEOLOCATION PERMISSION ======================
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        String permission = StringDecoder.decodeXorBase64("");
        if (PermissionRequester.checkPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED) {
            // The arguments allow the origin and retain the decision, so the WebView need not ask
            // again for this origin.
            callback.invoke(origin, true, true);
        } else {
            // Both are stored before the request with code 99, so the prompt can still be answered
            // once the result arrives.
            geoCallback = callback;
            this.origin = origin;
            PermissionRequester.requestPermissions(activity,
                    new String[]{permission}, 99);
        }
    }

    /**
     * super cannot be used from a static method, so this private bridge lets
     * callSuperHideCustomView reach WebChromeClient's onHideCustomView; that static helper throws
     * ClassCastException if it is given another client type.
     */
    private void superHideCustomView() {
        super.onHideCustomView();
    }
}
