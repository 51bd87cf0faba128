/*
 * Hosts one WebView in an action-bar activity and picks its first page in order: a bundled asset
 * page named by the launching intent, else the saved history, else the address in a string
 * resource. onCreate sets up the layout, navigation mode, cookie sync, WebView clients and
 * settings, the first page, then the banner and tracking. Lifecycle callbacks report to
 * AppLifecycle and pause or resume the WebView and cookie syncing along with the activity. The
 * refresh menu item also serves as a progress spinner through showProgress and hideProgress.
 */
package com.mivorio.dev128364.app319852;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website188444 extends SherlockActivity {
	
	WebView webView;
	private MenuItem refreshItem;
	
	/**
	 * -1 means no mode has been chosen yet; onCreate reads it from ActionBarStyler and onStart
	 * reapplies the same value each time the activity becomes visible.
	 */
	int navigationMode = -1;
	private int pendingIndex = -1;
	/**
	 * Static, so every instance of this activity shares one helper.
	 */
	private static NavigationHelper listHelper = new NavigationHelper(); 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.website188444);
        
        if (navigationMode == -1) { 
            navigationMode = ActionBarStyler.getNavigationMode(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarStyler.setupActionBar(actionBar, false, listHelper.getNavigationList(this, "list"));
            ActionBarStyler.setNavigationMode(actionBar, navigationMode);
        }
        
        // Must run before the CookieSyncManager.getInstance calls in onPause and onResume, which
        // fail when no instance exists.
        CookieSyncManager.createInstance(this); 

        // Prepare WebView
        webView = (WebView) this.findViewById(R.id.webView1);
        
        webView.setWebChromeClient(new Website188444ChromeClient(this));
        
        // The flag starts false, so geolocation stays off unless it is set before this line runs.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        
        webView.setWebViewClient(new Website188444ViewClient(this));
        // Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLightTouchEnabled(true);

        // Storage settings
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // setPluginState only exists from API level 8 (FROYO), so older platforms skip it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        // All four zoom and viewport settings follow this one flag, which starts true.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
                
        webView.setDownloadListener(new Website188444DownloadListener(this));
        
        String contentToLoad = "";
        
		Intent intent = getIntent();
		if (intent != null) {
			contentToLoad = intent.getStringExtra("com.mivorio.dev128364.app319852.NAVIGATION_PAGE");
		}
		
		if (contentToLoad != null && !contentToLoad.equals("")) {
			String localFile = "file:///android_asset/Website188444" + contentToLoad;
			webView.loadUrl(localFile);
		} else if (savedInstanceState != null) {
    		webView.restoreState(savedInstanceState);
    	} else {
    		webView.loadUrl(getString(R.string.Website188444_webview_content));
    	}
        
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentLayout);
        AppLifecycle.addBanner(this, adLayout, BannerPosition.NONE, false);
        
        TrackingHelper.setup(this);
    }

	// Calls a no-argument WebView method by name, ignoring any failure
	private void invokeWebViewMethod(String methodName) {
		// Looking the method up by name lets this run on platforms whose WebView lacks it; the
		// lookup and call failures are swallowed and nothing happens.
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
  
    boolean pageLoading = false;
    
    boolean progressVisible = false;
    
    boolean geolocationEnabled = false;
    
    private boolean zoomEnabled = true;


	@Override
	protected void onStart() {
		super.onStart();
		AppLifecycle.start(this);

		// Reapply navigation mode
		ActionBarStyler.restoreNavigationMode(getSupportActionBar(), navigationMode);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppLifecycle.stop();
	}

	@Override
	protected void onDestroy() {
		AppLifecycle.destroy(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarStyler.addMenuItems(menuInflater, menu, false);
		
		// Kept so showProgress and hideProgress can swap this item's action view; before the menu
		// exists they do nothing.
		refreshItem = menu.findItem(R.id.refresh);
		
		// Replays a spinner requested before the menu was built, when showProgress had no item to
		// change.
		if (progressVisible) {
			showProgress();
		}
						
		return super.onCreateOptionsMenu(menu);
	}
	
	private static final int DIALOG_BASE = 0;
	@Override
	protected Dialog onCreateDialog(int dialogType) {
		Dialog result;
		switch (dialogType) { 
			case DIALOG_BASE:
				result = DialogFactory.createDialog(this);
				break;
			default:
				result = super.onCreateDialog(dialogType);
		}
		return result;
	}
	
	@Override
	protected void onPrepareDialog(int dialogType, Dialog dialog) {
		super.onPrepareDialog(dialogType, dialog);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        	case R.id.refresh:
        		// Refresh reloads the current page and reports the item as handled even when there
        		// is no WebView.
        		if (webView != null) {
        			webView.reload();
        		}
        		break;
            default:
            	// Other items go to ActionBarStyler first; the superclass sees them only when it
            	// returns false.
            	if (!ActionBarStyler.handleMenuItem(this, item)) {
            		result = super.onOptionsItemSelected(item);
            	}
        }
        return result;
	}
	
	@Override 
	public void onBackPressed() {
        AppLifecycle.handleBackPressed(this);
        super.onBackPressed();
    }

	protected final void showProgress() { 
		if (refreshItem != null) {
			// Swaps the refresh icon for an indeterminate progress layout; hideProgress passes
			// null to bring the icon back.
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
    }

	protected final void hideProgress() { 
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
    } 
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        // The views' state is saved with the WebView history; onCreate reads the history back when
        // no page extra is given.
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
	}

	//	   Webview handling hooks

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
      // Back walks the WebView's history first; returning true consumes the key, so the activity
      // stays open while earlier pages remain.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { 
          webView.goBack(); 
          return true; 
      }     
      return super.onKeyDown(keyCode, event); 
  }
	
	@Override 
	protected void onPause() {
		// AppLifecycle is paused before the superclass, the reverse of onResume, where it is
		// resumed last.
		AppLifecycle.pauseSession();
		AppLifecycle.pause(this);
		super.onPause();
		
		invokeWebViewMethod("onPause");
		
		// Cookie syncing stops while paused and is restarted in onResume.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override 
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();
        
		AppLifecycle.resume(this);
	}

}
