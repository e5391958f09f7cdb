/*
 * Extends WebView with a fallback JavaScript bridge for Android versions before JELLY_BEAN_MR1, a
 * progress bar, fullscreen custom-view handling and a download hand-off. On older versions
 * addJavascriptInterface only records objects in jsInterfaces. buildInjectionScript turns them
 * into a javascript: URL that defines window objects whose methods call prompt with a JSON
 * description of the call. ScriptInjectingWebViewClient reloads that script on history updates,
 * resource loads and page finishes. On newer versions the platform bridge is used and nothing is
 * injected.
 */
package com.alrovel.druler.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alrovel.druler.R;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;


/**
 * 
 * 拦截Prompt从而完成java的布增加js对系
 * 
 *
 */
public class WebViewEx  extends WebView{






	/**
	 * This class extends the WebViewClient and allows us to intercept the page load to inject
	 * JavaScript.
	 * 内置的WbeView的client把拦截控制为浏览器
	 *
	 */
	public class ScriptInjectingWebViewClient extends WebViewClient {
		/**
		 * Re-injecting on history updates, resource loads and page finish covers navigations that
		 * replace the page's window objects; with the native bridge each call does nothing.
		 */
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			reinjectOnPageEvent(view);
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			reinjectOnPageEvent(view);
			super.onLoadResource(view, url);
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			reinjectOnPageEvent(view);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
				String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

	}
	 /**
	  * Non-null only while a custom view is shown; it wraps that view and is attached to the
	  * activity's decor view.
	  */
	 private FrameLayout customViewContainer;
	 private WebChromeClient.CustomViewCallback customViewCallback;
	 protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
	            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
	    );
	 public String pageUrl;
	/**
	 * Consumes every touch so input does not reach the content underneath while fullscreen.
	 */
	static class FullscreenContainer extends FrameLayout {
	      @Override
		public boolean onTouchEvent(MotionEvent evt) { return true; }
	      public FullscreenContainer(Context ctx) {
	          super(ctx);
	          setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
	      }
	  }


	/**
	 * Name-to-object registrations for the injected bridge, filled only below JELLY_BEAN_MR1.
	 */
	private HashMap<String, Object> jsInterfaces = new HashMap<String, Object>();

	/**
	 * Cached bridge script; reinjectJs builds it when empty, and removeJavascriptInterface clears
	 * it.
	 */
	private  String injectedScript = null;

	private ProgressBar progressBar;


	/**
	 * Appends a guarded definition of window.<interfaceName>: if it already exists only a console
	 * message is logged, otherwise each public method becomes a function forwarding its arguments
	 * through prompt. Example: name app with String foo(String,int) yields foo:function(arg0,arg1)
	 * { return prompt('health-cloud:'+JSON.stringify({obj:'app',func:'foo',args:[arg0,arg1]})); },
	 * and a void method leaves out return.
	 */
	private void appendInterfaceScript(String interfaceName, Object interfaceObject, StringBuilder sbJavaScriptResult) {

		if ((TextUtils.isEmpty(interfaceName)) || (interfaceObject == null) || (sbJavaScriptResult == null)) {
			return;
		}

		// getMethods lists public methods including inherited ones, hence the Object filter below;
		// overloads share a name and become repeated keys, of which the last one wins in the
		// object literal.
		Class<? extends Object> objectClass = interfaceObject.getClass();

		sbJavaScriptResult.append("if(typeof(window."); sbJavaScriptResult.append(interfaceName); sbJavaScriptResult.append(")" + "!='undefined')" + "{");
		sbJavaScriptResult.append("    console.log('window." + interfaceName + "_js_interface_name is exist!!');");
		sbJavaScriptResult.append("}else {");
		sbJavaScriptResult.append("    window."); sbJavaScriptResult.append(interfaceName); sbJavaScriptResult.append( "={");

		//遍历对象中全部方法
		for (Method method : objectClass.getMethods()) {

			String methodName = method.getName();

			//过滤Object类中的方法
			if (isReservedMethod(methodName)) {
				continue;
			}

			sbJavaScriptResult.append("        "); sbJavaScriptResult.append(methodName);
			sbJavaScriptResult.append(":function(");

			// Parameters are named arg0 to argN-1 from the count alone; their Java types are not
			// carried into the script.
			int argsCount = method.getParameterTypes().length;

			//把方法参数加入到JavaScript中.
			if (argsCount > 0) {
				int max = argsCount - 1;
				for (int i = 0; i < max; i++) {
					sbJavaScriptResult.append("arg").append(i).append(",");
				}
				sbJavaScriptResult.append("arg").append(max);
			}

			sbJavaScriptResult.append(") {");

			//写入方法体
			if (method.getReturnType() != Void.TYPE) {
				sbJavaScriptResult.append("            return ").append("prompt('");
			} else {
				sbJavaScriptResult.append("            prompt('");
			}
			sbJavaScriptResult.append("health-cloud:").append("'+");

			//传递参数,落地为字符串
			sbJavaScriptResult.append("JSON.stringify({");
			sbJavaScriptResult.append("obj").append(":'").append(interfaceName).append("',");
			sbJavaScriptResult.append("func").append(":'").append(methodName).append("',");
			sbJavaScriptResult.append("args").append(":[");

			if (argsCount > 0) {
				int max = argsCount - 1;
				for (int i = 0; i < max; i++) {
					sbJavaScriptResult.append("arg").append(i).append(",");
				}
				sbJavaScriptResult.append("arg").append(max);
			}

			sbJavaScriptResult.append("]})");
			sbJavaScriptResult.append(");");
			sbJavaScriptResult.append("        }, ");
		}

		sbJavaScriptResult.append("    };");
		sbJavaScriptResult.append("}");
	}

	/**
	 * Matches by name only, so a bridge method that shares a name with an Object method, such as
	 * toString, is also skipped.
	 */
	private boolean isReservedMethod(String methodName) {
		for (String name : OBJECT_METHOD_NAMES) {
			if (name.equals(methodName)) {
				return true;
			}
		}
		return false;
	}
	private static final String[] OBJECT_METHOD_NAMES = new String[]{
    	"getClass", "hashCode", "notify", "notifyAll",
    	"equals", "toString", "wait"
    };

	private String buildInjectionScript() {

		// With no registrations there is nothing to inject, and the cache is cleared to match.
		if (jsInterfaces.size() == 0) {
			injectedScript = null;
			return null;
		}


		Iterator<Map.Entry<String, Object>> iterator = jsInterfaces.entrySet().iterator();

		StringBuilder sbJavaScriptResult = new StringBuilder();

		// The javascript: prefix makes loadUrl run the whole wrapper function as script in the
		// current page.
		sbJavaScriptResult.append("javascript:(function JsAddJavascriptInterface_(){");

		try {
			Map.Entry<String, Object> mapEntry;
			String key;
			Object jsInterface;
			while (iterator.hasNext()) {
				mapEntry = iterator.next();
				key = mapEntry.getKey();
				jsInterface = mapEntry.getValue();
				appendInterfaceScript(key, jsInterface, sbJavaScriptResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sbJavaScriptResult.append("})()");
		return sbJavaScriptResult.toString();
	}

	private boolean hasNativeJsInterface() {
		int sdkVer = Build.VERSION.SDK_INT;

		// API 17 and above use the platform bridge; below that the injected script stands in for
		// it.
		if (sdkVer >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return true;
		} else {
			return false;
		}
	}

	public WebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}


	private void init(Context context) {
		// An 8 px tall horizontal bar added as a child of the WebView; onProgressChanged drives it
		// and onScrollChanged moves it with the scroll offset.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,8);
		progressBar.setLayoutParams(params);
		Drawable drawable = context.getResources().getDrawable(R.drawable.webview_progress);
		progressBar.setProgressDrawable(drawable);
		addView(progressBar);
		WebSettings webSettings = getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings
				.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(true);
		webSettings.setDomStorageEnabled(true);
		String appCachePath = context.getCacheDir().getAbsolutePath();
		// On Lollipop and later, HTTP subresources are refused on HTTPS pages.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);


		// The chrome client forwards fullscreen requests to showCustomView and hideCustomView and
		// updates the progress bar.
		super.setWebChromeClient(new WebChromeClient(){
			@Override
			public View getVideoLoadingProgressView() {
				FrameLayout frameLayout = new FrameLayout(context);
				frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return frameLayout;
			}

			@Override
			public void onHideCustomView() {
                hideCustomView();
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again, so it reappears for each
                // new load.
                if (newProgress==100)
                {
                	progressBar.setVisibility(GONE);
                }
                else
                {
                	if (progressBar.getVisibility()==GONE)
                	{
                		progressBar.setVisibility(VISIBLE);
                	}
                	progressBar.setProgress(newProgress);
                }
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view,callback);
			}
		});


		// Page callbacks go through InterceptingWebViewClient, which keeps the re-injection hooks
		// of ScriptInjectingWebViewClient.
		setWebViewClient(new InterceptingWebViewClient(this,context));

		setDownloadListener(new FileDownloadListener());
	}
    /**
     * 下载事件的实现,跳出APP去下载
     *
     */
	private class FileDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Log.i("webview下载", "url="+url);
            Log.i("webview下载", "userAgent="+userAgent);
            Log.i("webview下载", "contentDisposition="+contentDisposition);
            Log.i("webview下载", "mimetype="+mimetype);
            Log.i("webview下载", "contentLength="+contentLength);
            // URLs containing this substring only get a toast and are not opened.
            if(url!=null&&url.contains("youdao")){
            	Toast.makeText(getContext(), "由于相关限制,本APP不提供下载.", Toast.LENGTH_SHORT).show();
            	return;
            }
            // Other downloads go to whatever app handles ACTION_VIEW for the URL; if none exists
            // the exception is only printed.
            Uri uri = Uri.parse(url);  
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
		}
		
	}

	private void onFullscreenEntered() {

	}
  private void reinjectJs()
  {
      // Only the fallback path injects; the cached script is reused until
      // removeJavascriptInterface clears it.
      if (!hasNativeJsInterface())
      {
          if (!TextUtils.isEmpty(injectedScript))
          {
              loadInjectedScript();
          }
          else
          {
              injectedScript = buildInjectionScript();
              loadInjectedScript();
          }
      }
  }
	private void reinjectOnPageEvent(final WebView webView) {
		// The script always loads into this instance, so it runs only when the callback's view is
		// a WebViewEx.
		if (webView instanceof WebViewEx) {
			reinjectJs();

        }

	}
    private void loadInjectedScript()
    {
        // injectedScript is a javascript: URL, so loading it runs the script in the current page.
        loadUrl(injectedScript);
    }


    /**
     * Shows a custom view.  e.g. full screen video.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback)
    {
        // Only one custom view at a time: a second request is dismissed at once through its
        // callback.
        if (customView != null)
        {
            callback.onCustomViewHidden();
            return;
        }

        // Force the activity into landscape
        ((AppCompatActivity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Requires the context to be an AppCompatActivity whose decor view is a FrameLayout; the
        // container covers the whole window.
        FrameLayout cntRoot = (FrameLayout)((AppCompatActivity) getContext()).getWindow().getDecorView();
        customViewContainer = new FullscreenContainer(getContext());
        customViewContainer.addView(view, FULL_SCREEN_PARAMS);
        cntRoot.addView(customViewContainer, FULL_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
        onFullscreenEntered();

    }

    /**
     * Parses intent-scheme URIs into an Intent and clears its component and selector. Adding
     * BROWSABLE leaves the target to intent resolution among activities declaring that category.
     * Any parse or launch failure is only printed.
     */
    final void openExternalUrl(String url) {
        try {

            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setComponent(null);
            intent.setSelector(null);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setStatusBarVisibility(boolean visible) {
		// FLAG_FULLSCREEN hides the status bar; passing 0 with the same mask clears the flag.
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		((AppCompatActivity) getContext()).getWindow().setFlags(flag,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Adds the given interface object to this WebView.
	 *
	 */
	@Override
	@SuppressLint("JavascriptInterface")
	public void addJavascriptInterface(Object interfaceObject, String interfaceName)  {
		// An empty name is ignored on both paths.
		if (TextUtils.isEmpty(interfaceName)) {
			return;
		}

		if (hasNativeJsInterface())
		{
			super.addJavascriptInterface(interfaceObject, interfaceName);
		} else {
			// Registering does not clear injectedScript, so a new name reaches the page only after
			// the cache is next rebuilt.
			jsInterfaces.put(interfaceName, interfaceObject);
		}
	}
	
	/**设置自定义UA */
	public void setDesktopUserAgent()
	{
		getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36");
	}
	  public View customView;
     /**
     * Hides the custom view.
     */
    public void hideCustomView()
    {
        // Returns at once when nothing is shown, so it can be called without checking first.
        if (customView == null)
            return;

        setStatusBarVisibility(true);
        FrameLayout cntRoot = (FrameLayout)((AppCompatActivity) getContext()).getWindow().getDecorView();
        // Force the activity into portrait
        ((AppCompatActivity) getContext()).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Remove the custom view
        cntRoot.removeView(customViewContainer);
        // Clearing both fields lets showCustomView accept the next request.
        customViewContainer = null;
        customView = null;
        // Call the custom view callback
        customViewCallback.onCustomViewHidden();

        // Show the content view.
        setVisibility(VISIBLE);
    }



	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Keeps the progress bar at the current scroll offset so it stays at the top of the
		// visible area.
		AbsoluteLayout.LayoutParams params = (android.widget.AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		params.x=l;
		params.y=t;
		progressBar.setLayoutParams(params);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Removes the given interface object from this WebView.
	 *
	 */
	@Override
	public void removeJavascriptInterface(String interfaceName) {
		if (hasNativeJsInterface())
		{
			super.removeJavascriptInterface(interfaceName);

		} else
		{
			// Clearing the cache forces reinjectJs to rebuild the script without this name; the
			// window object already defined in the page is left in place by the guard.
			jsInterfaces.remove(interfaceName);
			injectedScript = null;
			reinjectJs();
		}
	}

}
