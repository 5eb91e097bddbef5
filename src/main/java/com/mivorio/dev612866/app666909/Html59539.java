/*
 * Shows web content in a WebView inside the app's toolbar activity. The content is, in order of
 * preference, a bundled asset page named by an intent extra, a restored session, or a default page
 * from resources. PageClient decides where each clicked link opens (dialer, external app, browser
 * or the view itself) and drives the refresh spinner through the shared loading flag and
 * refreshItem. ChromeClient answers storage-quota and geolocation prompts. A geolocation prompt
 * that needs a runtime permission is parked in pendingGeoCallback/pendingGeoOrigin until
 * onRequestPermissionsResult answers it.
 */
package com.mivorio.dev612866.app666909;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html59539 extends MivorioActivity {

	/**
	 * Static, so every instance shares one helper; it is used only by isParentReachable.
	 */
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
	WebView webView;
	/**
	 * -1 marks the theme as not yet resolved; onCreate resolves it once from AppConfig.
	 */
	int themeId = -1;
	private int savedState = -1;
	/**
	 * Fixed at false, so shouldOverrideUrlLoading takes its in-view branch instead of handing
	 * links to the browser.
	 */
	private boolean externalLinks = false;
	private boolean loading = false;
	/**
	 * While false, the WebView setting stays off and every geolocation prompt is denied at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives all four zoom-related WebSettings in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Set only while a location permission request is outstanding; onRequestPermissionsResult
	 * answers and clears both fields.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	
	//calls a no-argument WebView method by name, ignoring failures
	private void callWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// Reflection lets onResume/onPause forward to the WebView's own lifecycle methods
				// by name; if the lookup or call fails, nothing happens.
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException nsme) {
			} catch (IllegalAccessException ille) {
			} catch (InvocationTargetException e) {
			}
		}		
	}
	
	private final class PageClient extends WebViewClient {
		/**
		 * The last url this client routed; an about:blank navigation reloads it instead of showing
		 * a blank page.
		 */
		String lastUrl = "";

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView not to load the url itself; most branches below
			// load it explicitly with view.loadUrl and then return true.
			boolean returnValue = false;
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				String scheme = null;
				if (uri != null) {
					scheme = uri.getScheme();
				}
				// Checked before any scheme handling, so a url that handleIntentUrl accepts is
				// consumed here and never reaches the branches below.
				if (DeviceChecks.isExternalUrl(url) && DeviceChecks.handleIntentUrl(Html59539.this, url)) {
					return true;
				}
				if (scheme != null) {
					//special handling for tel:, mailto:, geo:, market: and vnd.youtube: uri's
					if (scheme.equals("tel")) {
						try {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception e) {
							// Still returns true, so a tel: url is never loaded in the view, even
							// when no dialer exists.
							Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
							return true;
						}
					} else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
						try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(intent);
								lastUrl = url;
								return true;
						} catch (Exception e){
							// With no app for mailto/geo/market, the url is loaded in the view
							// rather than dropped.
							view.loadUrl(url);
							lastUrl = url;
							return true;
						}
					} else if (scheme.equals("vnd.youtube")) {
						//special handling for YouTube
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception e){
							view.loadUrl(url);
							lastUrl = url;
							return true;
						}
					}
				}
			} 
			if (externalLinks) {
				//open links externally, except for internal asset files
				try {
					boolean internalFile = URLUtil.isAssetUrl(url);
					if (!internalFile) {
						try {
							DeviceChecks.openInBrowser(view.getContext(), url);
							returnValue = true;
							lastUrl = url;
						} catch (ActivityNotFoundException e) {
							//if an external application isn't available to handle the url normal webview behaviour
							//will be allowed.
							view.loadUrl(url);
							lastUrl = url;
							returnValue = true;
						}
					} else {
						//if it's an internal file don't open externally. Instead
						//fall through to the normal handler
						view.loadUrl(url);
						lastUrl = url;
						returnValue = true;
					}
				} catch (Exception e) {
					view.loadUrl(url);
					lastUrl = url;
					returnValue = true;
				}
			} else {
				// This one asset url returns false, letting the WebView load it by its default
				// handling.
				if (!url.equals("file:///android_asset/webkit/")) {
					if (!url.equals("about:blank")) {
						view.loadUrl(url);
						lastUrl = url;
					} else {
						// lastUrl is not updated here, so repeated about:blank navigations keep
						// returning to the same page.
						view.loadUrl(lastUrl);
					}
					returnValue = true;
				}
			}
			return returnValue;
		} 

		@Override
		public final void onLoadResource(WebView view, String url) {
		} 

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		} 

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		} 

		@Override
		public final void onPageFinished(WebView view, String url) {
			// Clears the flag that onCreateOptionsMenu reads and removes the spinner; cookies are
			// then flushed to persistent storage.
			loading = false;
			if (refreshItem != null) {
				MenuItemCompat.setActionView(refreshItem, (View) null);
			}
			CookieSyncManager.getInstance().sync();
		} 

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			loading = true;
			// loading stays set so that a menu created after the page started still shows the
			// spinner.
			showRefreshProgress();
		} 
	} 

	private final class ChromeClient extends WebChromeClient {

		public ChromeClient() {
			super();
		}

		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
            // Doubles the site's own estimate, e.g. an estimated 5 MB database is granted a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }
		
		@Override
		public final void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
			//app supports geolocation and it is enabled: check permission or request if needed
			if (geolocationEnabled) { 
				if (ContextCompat.checkSelfPermission(Html59539.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					// Parked so the answer can be delivered after the asynchronous permission
					// request completes.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							Html59539.this, Manifest.permission.ACCESS_FINE_LOCATION)) {	
						String theMessage = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener theDialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which){
								case DialogInterface.BUTTON_POSITIVE:
									// Request code 1 must match the location case in
									// onRequestPermissionsResult.
									ActivityCompat.requestPermissions(Html59539.this, 
											new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 
											1);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									// Declining the rationale denies the origin without asking the
									// system.
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
								}
							}
						};
						DialogInterface.OnCancelListener theCancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);								
							}							
						};
						AlertDialog.Builder theBuilder = new AlertDialog.Builder(Html59539.this)
							.setMessage(theMessage)
							.setPositiveButton(android.R.string.ok, theDialogClickListener)
							.setNegativeButton(android.R.string.cancel, theDialogClickListener);
						theBuilder.setOnCancelListener(theCancelListener);
						theBuilder.create().show();
					} else {
						ActivityCompat.requestPermissions(Html59539.this, 
								new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 
								1);						
					}
				} else {
					// Permission already held: allow, with retain false so the decision is not
					// remembered.
					callback.invoke(origin, true, false);
				}
			} else { //geolocation disabled: deny
				callback.invoke(origin, false, false);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode){
		case 1: //location
			if (pendingGeoCallback != null && pendingGeoOrigin != null) {
				boolean result = false;
				// An empty grantResults array, as when the request is interrupted, counts as
				// denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					result = true;
				}
				pendingGeoCallback.invoke(pendingGeoOrigin, result, false);
				// Cleared so a later request code 1 with nothing pending falls through to the base
				// class.
				pendingGeoCallback = null;
				pendingGeoOrigin = null;
				break;
			}
			//nothing pending: let the base class handle it
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}

	@Override
	public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isParentReachable(this, "material");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the back/forward history that onCreate restores when no asset page is requested.
		webView.saveState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		// Cookie syncing runs only between onResume and onPause.
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}		

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void setContentView() {		
		setContentView(R.layout.webview_main);
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (themeId == -1) {
			themeId = AppConfig.getThemeId(this);
		}
		setToolbarTitle(R.string.Html59539_activity_title);

		// Must run before any CookieSyncManager.getInstance() call in the lifecycle and page
		// callbacks.
		CookieSyncManager.createInstance(this);    

		//assign event handlers
		webView = (WebView) findViewById(R.id.webView1);  	
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageClient());

		WebSettings wvSettings = webView.getSettings();
		
		wvSettings.setJavaScriptEnabled(true);
		wvSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		wvSettings.setLightTouchEnabled(true);
		wvSettings.setDatabaseEnabled(true); 
		// Databases go under the app's private data directory, built from the package name.
		wvSettings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		wvSettings.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ) {
			wvSettings.setPluginState(WebSettings.PluginState.ON);
		}
		wvSettings.setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		wvSettings.setDisplayZoomControls(false);
		wvSettings.setSupportZoom(zoomEnabled);
		wvSettings.setLoadWithOverviewMode(zoomEnabled);
		wvSettings.setUseWideViewPort(zoomEnabled);			
		
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                // A download is handed to an app for its mime type; if none exists, the url opens
                // in the browser.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
            	try {
            		startActivity(intent);            		
            	} catch (ActivityNotFoundException e) {
        			DeviceChecks.openInBrowser(webView.getContext(), url);
        		}  
            }
        });
        
		//load the webpage into webView 
        String internalPageName = "";
        Intent intent = getIntent();	            
        if (intent != null) { 
        	internalPageName = intent.getStringExtra("com.mivorio.dev612866.app666909.NAVIGATION_PAGE");
        }
        // An explicit page in the intent wins over saved state, so a recreated activity with the
        // extra reloads that page and drops its restored history.
        if (internalPageName != null && !internalPageName.equals("")) {
        	internalPageName = "file:///android_asset/" + "Html59539" + internalPageName;        	
            webView.loadUrl(internalPageName);
        } else if (savedInstanceState != null) {
        	webView.restoreState(savedInstanceState);
        } else {
        	webView.loadUrl(getString(R.string.Html59539_webview_content));
        }   
        
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.DEFAULT);
		
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();		
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView's history first; only at its start does the activity handle the
		// key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}	
		return super.onKeyDown(keyCode, event);
	}	

	MenuItem refreshItem;
	
	protected final void showRefreshProgress() {
		if(refreshItem != null) {
			// Swaps the refresh icon for an indeterminate progress view until onPageFinished
			// clears it.
			MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu); 
		refreshItem = menu.findItem(R.id.refresh);
		// Covers a page that began loading before the menu existed.
		if (loading) { showRefreshProgress(); }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			// Reload
			if (webView != null) {
				// The reload triggers onPageStarted, which shows the spinner again.
				webView.reload();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
}
