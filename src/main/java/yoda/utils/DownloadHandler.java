package yoda.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Hands files that a web page offers for download to the system download manager, which saves
 * them in Downloads and shows its own notification.
 */
public class DownloadHandler implements DownloadListener {

    private final WeakReference<Fragment> fragmentRef;
    private final WeakReference<Activity> activityRef;

    public DownloadHandler(Fragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.activityRef = new WeakReference<>(null);
    }

    public DownloadHandler(Activity activity) {
        this.fragmentRef = new WeakReference<>(null);
        this.activityRef = new WeakReference<>(activity);
    }

    private Context getContext() {
        Fragment fragment = fragmentRef.get();
        if (fragment != null) {
            return fragment.getContext();
        }
        return activityRef.get();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                long contentLength) {
        Context context = getContext();
        if (context == null || url == null) {
            return;
        }
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimeType);
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                request.addRequestHeader("cookie", cookies);
            }
            request.addRequestHeader("User-Agent", userAgent);
            request.setTitle(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager != null) {
                manager.enqueue(request);
            }
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            Toast.makeText(context, fileName, Toast.LENGTH_SHORT).show();
        }
    }
}
