/*
 * Opens SelfServeActivity on a help url, takes the WebChromeClient set on its web view, and grants
 * the app only the camera permission. It then sends two camera-and-microphone permission requests,
 * one from the loaded url's site and one from another site, and records in order what each request
 * was answered with.
 */
package com.lorvinor.customer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A help page asking for the camera and microphone: only the site the screen loaded gets them, and only those the
 * app holds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SelfServeWebPermissionTest {

    @Test
    public void onlyTheHelpSiteGetsTheCameraTheAppHolds() {
        Application app = ApplicationProvider.getApplicationContext();
        Intent intent = new Intent(app, SelfServeActivity.class).putExtra("url", "https://help.example/self_serve/v1/?page=myrides/");
        SelfServeActivity help = Robolectric.buildActivity(SelfServeActivity.class, intent).setup().get();
        WebChromeClient chrome = shadowOf((WebView) help.findViewById(R.id.webViewSelfServe)).getWebChromeClient();
        // Only CAMERA is granted, so RECORD_AUDIO stays missing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        List<String> answers = new ArrayList<>();
        for (String origin : new String[] {"https://help.example/", "https://other.example/"}) {
            // The anonymous request records its grant or deny call into answers, one entry per
            // request, in the order the requests are sent.
            chrome.onPermissionRequest(new PermissionRequest() {
                @Override public Uri getOrigin() { return Uri.parse(origin); }
                @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
                @Override public void grant(String[] resources) { answers.add(Arrays.toString(resources)); }
                @Override public void deny() { answers.add("denied"); }
            });
        }
        // Expected: the help site is granted video capture alone, since the app lacks the
        // microphone, and the other site is denied outright.
        assertEquals(Arrays.asList("[" + PermissionRequest.RESOURCE_VIDEO_CAPTURE + "]", "denied"), answers);
    }
}
