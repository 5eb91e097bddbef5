/*
 * Robolectric tests of the Html59539 web screen, covering what it loads on launch and how its
 * WebViewClient, download listener, back key, refresh item and WebChromeClient behave. Each test
 * builds the activity through setup, reads the WebView's shadow for what was loaded, reloaded or
 * gone back to, and reads the activity's shadow for any intent it started. Link handling is
 * exercised by calling the installed client's shouldOverrideUrlLoading directly, so no page is
 * really rendered. Turning on checkActivities lets the fallback tests see what happens when no app
 * resolves an intent.
 */
package com.mivorio.dev612866.app666909;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Html59539Test {

    /**
     * Both pages live in the same asset folder, so a named page "/page.html" is expected to
     * resolve to SECOND_PAGE.
     */
    private static final String START_PAGE = "file:///android_asset/Html59539/index.html";
    private static final String SECOND_PAGE = "file:///android_asset/Html59539/page.html";

    /**
     * setup drives the activity through create, start, resume and visible, so the WebView and its
     * clients exist before any test reads them.
     */
    private Html59539 open(Intent intent) {
        return Robolectric.buildActivity(Html59539.class, intent).setup().get();
    }

    /**
     * The shadow records the last loaded URL, reload and goBack counts, and the client, chrome
     * client and download listener set on the view.
     */
    private static ShadowWebView web(Html59539 activity) {
        return shadowOf(activity.webView);
    }

    /**
     * Acts as if the page followed a link; true means the activity's client handled the URL itself
     * instead of letting the view load it.
     */
    private static boolean follow(Html59539 activity, String url) {
        return web(activity).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
    }

    @Test
    public void opensTheStartPageTheNamedPageOrItsSavedHistory() {
        assertEquals(START_PAGE, web(open(null)).getLastLoadedUrl());

        Intent named = new Intent().putExtra("com.mivorio.dev612866.app666909.NAVIGATION_PAGE", "/page.html");
        assertEquals(SECOND_PAGE, web(open(named)).getLastLoadedUrl());

        // recreate saves the instance state and builds a new activity, so two restored entries
        // with SECOND_PAGE current show the history was restored instead of the start page being
        // loaded afresh.
        ActivityController<Html59539> controller = Robolectric.buildActivity(Html59539.class).setup();
        web(controller.get()).pushEntryToHistory(START_PAGE);
        web(controller.get()).pushEntryToHistory(SECOND_PAGE);
        controller.recreate();
        WebView restored = controller.get().webView;
        assertEquals(2, restored.copyBackForwardList().getSize());
        assertEquals(SECOND_PAGE, restored.copyBackForwardList().getCurrentItem().getUrl());
    }

    @Test
    public void linksLoadInTheViewOrGoToTheAppThatTakesThem() throws Exception {
        Html59539 activity = open(null);
        assertTrue(follow(activity, SECOND_PAGE));
        assertEquals(SECOND_PAGE, web(activity).getLastLoadedUrl());
        assertTrue(follow(activity, "https://example.com/chords"));
        assertEquals("https://example.com/chords", web(activity).getLastLoadedUrl());
        // about:blank is claimed (true) but not loaded, so the last URL stays on the https page.
        assertTrue(follow(activity, "about:blank"));
        assertEquals("https://example.com/chords", web(activity).getLastLoadedUrl());

        // A tel: link opens the dialer with ACTION_DIAL and the same Uri, while the other schemes
        // in the loop go out as ACTION_VIEW.
        assertTrue(follow(activity, "tel:5551234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5551234"), dial.getData());
        for (String url : new String[] { "mailto:a@example.com", "geo:0,0?q=music", "market://details?id=x", "vnd.youtube:abc" }) {
            assertTrue(follow(activity, url));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(url), view.getData());
        }

        // intent: URLs are parsed as intent URIs; toUri(0) is compared because Intent has no value
        // equality.
        String intentUrl = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
        assertTrue(follow(activity, intentUrl));
        assertEquals(Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME).toUri(0),
                shadowOf(activity).getNextStartedActivity().toUri(0));
    }

    @Test
    public void linksWithNoAppToTakeThemFallBack() {
        Html59539 activity = open(null);
        // With checkActivities on, starting an intent that no installed activity takes fails
        // instead of just being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // With no dialer, a toast is shown and the view stays on the start page, while mailto:
        // falls back to loading in the view and starts nothing.
        assertTrue(follow(activity, "tel:5551234"));
        assertEquals(activity.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(START_PAGE, web(activity).getLastLoadedUrl());

        assertTrue(follow(activity, "mailto:a@example.com"));
        assertEquals("mailto:a@example.com", web(activity).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backWalksTheHistoryAndRefreshReloadsWithASpinner() {
        Html59539 activity = open(null);
        // Running the queued main-thread work lets the options menu be built so refreshItem is
        // set.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.refreshItem);
        WebViewClient client = web(activity).getWebViewClient();
        // A page start puts an action view (the spinner) on the refresh item; the finish clears
        // it.
        client.onPageStarted(activity.webView, SECOND_PAGE, null);
        assertNotNull(activity.refreshItem.getActionView());
        client.onPageFinished(activity.webView, SECOND_PAGE);
        assertNull(activity.refreshItem.getActionView());

        assertTrue(activity.onOptionsItemSelected(activity.refreshItem));
        assertEquals(1, web(activity).getReloadInvocations());

        // With history the back key calls goBack and the activity stays; without it goBack stays
        // at 1 and the activity finishes.
        web(activity).setCanGoBack(true);
        pressBack(activity);
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web(activity).setCanGoBack(false);
        pressBack(activity);
        assertEquals(1, web(activity).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends the full key press, down then up, as a hardware back key would.
     */
    private static void pressBack(Html59539 activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void downloadsGoToAnAppForTheirTypeElseToTheBrowser() {
        Html59539 activity = open(null);
        String url = "https://example.com/chords.pdf";
        // A download first goes out as ACTION_VIEW carrying the URL and its MIME type.
        web(activity).getDownloadListener().onDownloadStart(url, "agent", null, "application/pdf", 100);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse(url), viewer.getData());
        assertEquals("application/pdf", viewer.getType());

        // The filter has a scheme but no data type, so it matches only an untyped intent: the
        // typed PDF intent now fails and the retry with the bare URL is what reaches this browser,
        // hence the null type.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        web(activity).getDownloadListener().onDownloadStart(url, "agent", null, "application/pdf", 100);
        Intent browsed = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(url), browsed.getData());
        assertNull(browsed.getType());
    }

    @Test
    public void geolocationIsDeniedAndStorageQuotaDoubles() {
        Html59539 activity = open(null);
        WebChromeClient chrome = web(activity).getWebChromeClient();
        // Arrays hold the callback's arguments because the lambda can capture only effectively
        // final locals.
        final Object[] answer = new Object[2];
        chrome.onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> {
            answer[0] = origin;
            answer[1] = allow;
        });
        assertEquals("https://example.com", answer[0]);
        assertEquals(false, answer[1]);
        // Geolocation is answered with allow false and no runtime permission request is made.
        assertTrue(shadowOf(activity).getLastRequestedPermission() == null);

        final long[] quota = new long[1];
        // The estimated size of 5,000,000 is doubled to the 10,000,000 handed to the quota
        // updater.
        chrome.onExceededDatabaseQuota(SECOND_PAGE, "db", 0, 5000000, 50000000, newQuota -> quota[0] = newQuota);
        assertEquals(10000000, quota[0]);
    }
}
