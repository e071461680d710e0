package com.milerio.android.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.milerio.android.TApplication;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import io.info.StringFormatter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHtmlView extends Activity implements View.OnClickListener {

    /**
     * One static logger is shared by every subclass.
     */
    protected static Logger logger = LoggerRegistry.getLogger("HTML Viewer");

    /**
     * A null page name becomes "index.html" and a null encoding becomes "UTF-8".
     */
    protected AbstractHtmlView(int layout, int webView, String pageName, String encoding) {
        layoutId = layout;
        webViewId = webView;
        this.pageName = pageName != null ? pageName : "index.html";
        this.encoding = encoding != null ? encoding : "UTF-8";
    }

    private int layoutId;
    private int webViewId;
    private String pageName;
    private String encoding;
    private WebView webView;
    private String baseUrl;
    private String pagePath;
    
    /**
     * This activity becomes the button's click listener; a missing id throws an exception with the
     * id in its message instead of returning null.
     */
    protected Button findButton(int id) {
        Button button = (Button)findViewById(id);
        if(button != null) {
            button.setOnClickListener(this);
        } else {
            throw new NullPointerException(String.format("Internal Error: Cannot find button with id %d", id));
        }
        return button;
    }
    
    protected WebView getWebView() {
        return webView;
    }
    
    protected void resolveBaseUrl()  {
        // The folder is resolved once; later calls keep it even if the page name has changed
        // since.
        if(baseUrl != null) {
            return;
        }

        Context context = getBaseContext();
        
        String fileName = pageName;
        
        // Candidate folders are tried in order: the locale folder first (for language "de" this is
        // "html-de/"), then "html/", then "html-en/".
        List<String> lookup = new ArrayList<String>();
        lookup.add("html-" + TApplication.getLocaleLanguage() + "/");
        lookup.add(new StringBuilder().append("html").append("/").toString());
        lookup.add(new StringBuilder().append("html").append("-en/").toString());

        for(String path : lookup) {
            String file = StringFormatter.concat(path, fileName);
            InputStream inputStream = null;
            try {
                // Opening the asset only tests that it exists. The stream is closed and nulled at
                // once so that finally does not close it again.
                inputStream = context.getAssets().open(file);
                inputStream.close();
                inputStream = null;
                pagePath = path;
                break;
            } catch(IOException iex) {
                // try next candidate
            } finally {
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch(IOException iex) {
                        // Ignore
                    }
                    inputStream = null;
                }
            }
        }
        if(pagePath == null) {
            // When no candidate holds the page, "html/" is used, and readAsset later fails and
            // returns null for the missing file.
            pagePath = StringFormatter.concat("html","/");
        }
        baseUrl = StringFormatter.builder("file:///android_asset/").append(pagePath).toString();
     } 
    
    protected void loadPage() {
        // resolveBaseUrl must have run first; with pagePath still null the asset name would be
        // "nullindex.html". A failed read passes null into filter.
        String content =  filter(readAsset(pagePath + pageName, encoding));
        webView.loadDataWithBaseURL(baseUrl, content, "text/html", encoding, null);
    }
    
    protected abstract void initViews();
    
    /**
     * Hook for changing the HTML text before it is loaded; the default returns it unchanged.
     */
    protected String filter(String content) {
    	return content;
    }
    
    /**
     * Hook run last in onCreate, after the page is loaded and initViews has run.
     */
    protected void onLoaded() {
        // Do nothing by default
    }
    
    protected final void processIntent() {
        Intent intent = getIntent();
        if(intent != null) {
            readRequestedPage(intent);
        }
    }

    /**
     * The intent is read before the base URL is resolved, so the folder is chosen for the requested
     * page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
           
        processIntent();
        
        resolveBaseUrl();
         
        setContentView(layoutId); 
        
        // The layout must contain this web view, because loadPage, onKeyDown and
        // onSaveInstanceState use it without a null check.
        webView = (WebView)findViewById(webViewId);
            
        ExternalLinkClient client = createWebViewClient();
        webView.setWebViewClient(client);
        
        loadPage();
         
        initViews();
            
        onLoaded();
    }
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through web history first; only when there is no history does the default
        // handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
 
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the web view state only if a URL is loaded
        String url = webView.getUrl();
        // The flag is stored only together with the saved web view state, so its presence means
        // that state is in the bundle.
        if(url != null && url.length() > 0) {
            webView.saveState(outState);
            outState.putBoolean("state_webview_open", true);
        }
    }
     
    protected String readAsset(String assetName, String encoding) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream inputStream = null;
         
        String content = null;
        try {
            inputStream = getAssets().open(assetName);

            // Reads 1024-byte chunks until read returns -1; a zero-length read just loops again.
            byte[] buffer = new byte[1024];

            int bytesRead;
             
            do  {
                bytesRead = inputStream.read(buffer);
                if(bytesRead > 0) {
                    baos.write(buffer, 0, bytesRead);
                }
            } while(bytesRead >= 0);
             
            // All bytes are decoded in one go with the given encoding, so a multibyte character
            // split across two chunks still decodes correctly.
            content = baos.toString(encoding);                  

        } catch (IOException ex) {
            // On a read failure the error is logged at debug level and the method returns null.
            logger.debug("Internal Error: Cannot read HTML file '%s' from the assets.", ex, assetName);
        } finally {
            try {
                if(inputStream != null) { 
                    inputStream.close();
                 }
                baos.close();
            } catch (IOException ex) {
                logger.debug("Internal Error: Cannot close HTML file '%s'.", ex, assetName);
            }
        }
 
        return content;
    }

    protected void readRequestedPage(Intent intent) {
        String requestedPage = intent.getStringExtra("requested_page_key");
        // A missing or empty extra keeps the page name set in the constructor.
        if(requestedPage != null && requestedPage.length() > 0) {
            pageName = requestedPage;
        }
    }

    /**
     * Subclasses can override this factory to install a different link client.
     */
    protected ExternalLinkClient createWebViewClient() {
        return new ExternalLinkClient(this);
    }
}
