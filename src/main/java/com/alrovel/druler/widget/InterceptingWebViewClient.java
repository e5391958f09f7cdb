/*
 * Routes a WebViewEx's page traffic. Requests whose lower-cased URL KeywordChecker flags get an
 * empty response. A payment-scheme link goes to the system as a VIEW intent. App-launch style
 * links go to WebViewEx.openExternalUrl before default handling. The class inherits the script
 * re-injection hooks of WebViewEx.ScriptInjectingWebViewClient, so overridden callbacks call super
 * to keep those hooks running.
 */
package com.alrovel.druler.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alrovel.druler.util.KeywordChecker;

class InterceptingWebViewClient extends WebViewEx.ScriptInjectingWebViewClient {
	final WebViewEx webViewEx;
	final Context context;
    InterceptingWebViewClient(WebViewEx webViewEx,Context context) {
        // The base class is an inner class of WebViewEx, so this qualified super call binds it to
        // the given instance, whose re-injection methods the inherited callbacks use.
        webViewEx.super();
        this.webViewEx = webViewEx;
        this.context=context;
    }



    @Override
    public void onLoadResource(WebView view, String url) {
              // Calling super keeps the inherited re-injection running on each loaded resource.
              super.onLoadResource(view, url);
              Log.d("test","url"+url);
        
    }
  
    // Answers matching requests with an empty response instead of loading them
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        String lowerUrl=url.toLowerCase();
        if(!KeywordChecker.containsKeyword(context,lowerUrl)){
            return super.shouldInterceptRequest(view, lowerUrl);
        }
        // A response with null MIME type, encoding and stream leaves the matched request with no
        // content.
        return new WebResourceResponse(null,null,null);
    }

	@Override
    public boolean shouldOverrideUrlLoading(WebView view,
            String url) {
        if(url.startsWith("weixin://wap/pay?"))
       {
		 	Intent intent = new Intent();
           intent.setAction("android.intent.action.VIEW");
           Uri uri = Uri.parse(url);
           intent.setData(uri);
           try {
               context.startActivity(intent);
           } catch (ActivityNotFoundException e) {
               e.printStackTrace();
           }
           // Returning true stops the WebView from loading this link itself, whether or not an
           // activity accepted the intent.
           return true;
       }
    	else if(url.contains("platformapi/startapp")||Build.VERSION.SDK_INT>Build.VERSION_CODES.M && url.contains("platformapi") && url.contains("startapp"))
        {
	    	webViewEx.openExternalUrl(url);
            // After the external launch attempt the link still goes through default handling.
            return super.shouldOverrideUrlLoading(view, url);

        }else{
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
