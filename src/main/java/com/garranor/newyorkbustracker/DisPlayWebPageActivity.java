/*
 * Shows one web page, passed as the "page_url" intent extra, in a WebView with JavaScript, zoom
 * and DOM storage on. Links stay inside the view, and Back walks the page history. The window
 * progress bar and title track loading, and a share button sends the URL as plain text. A
 * title-to-label lookup, a substring extractor and a span that applies a Typeface sit beside the
 * screen code.
 */
package com.garranor.newyorkbustracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class DisPlayWebPageActivity extends Activity {
    String newsType;
    String newsTitle;
    String title;
    String trimTitle;
    android.webkit.WebView webview;
    String page_url;
    final Activity activity = this;

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.webview);
        page_url = getIntent().getStringExtra("page_url");


        getActionBar();

        webview = (android.webkit.WebView) findViewById(R.id.webviewBrowser);
        WebSettings settings = webview.getSettings();
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Uses a cached copy whenever one exists, even a stale one, and goes to the network only
        // otherwise.
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.getSettings().setSaveFormData(true);
        webview.getSettings().setEnableSmoothTransition(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webview.setWebViewClient(new DisPlayWebPageActivityClient());

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int progress) {
                // Activities and WebViews measure progress with different scales.
                // The progress meter will automatically disappear when we reach 100%
                activity.setTitle("Loading...");
                // Activity progress runs 0 to 10000 while WebView reports 0 to 100, so 45 becomes
                // 4500; each update resets the title to Loading... until 100 puts the URL there.
                activity.setProgress(progress * 100);
                if (progress == 100) {
                    activity.setTitle(page_url);
                }
            }
        });

        webview.loadUrl(page_url);

        ImageButton ib = (ImageButton) findViewById(R.id.share);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares only the URL text through the system chooser; the subject comes from
                // newsTitle.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, page_url);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, newsTitle);
                startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        });
    }


    /**
     * Maps a title to a display label by case-sensitive substring tests in the written order, so a
     * title with two keys gets the earlier one's label; labels start with a space, and null means
     * no key matched.
     */
    private String processTitleText(String newsTitle) {
        // nbc
        if (newsTitle.contains("nbc"))
            return " NBC News";
        // ny daily news
        if (newsTitle.contains("Daily"))
            return " NY Daily News";
        // cbs
        if (newsTitle.contains("CBS"))
            return " CBS News Local";
        // abc
        if (newsTitle.contains("ABC7NY"))
            return " ABC7NY";
        // ny post
        if (newsTitle.contains("NY Post"))
            return " New York Post";
        // dna info
        if (newsTitle.contains("DNA"))
            return " DNA Info News";
        // ny1
        if (newsTitle.contains("NY1"))
            return " NY1 News";
        // ny times
        if (newsTitle.contains("NY Times"))
            return " NY Times";
        // ny mag
        if (newsTitle.contains("NY Mag"))
            return " NY Mag";
        // observer
        if (newsTitle.contains("Observer"))
            return " Observer";
        // newsday
        if (newsTitle.contains("newsday"))
            return " Newsday";
        // pix11
        if (newsTitle.contains("Pix11"))
            return " Pix11 News";
        // news 10
        if (newsTitle.contains("News 10"))
            return " News 10";
        return null;
    }

    /**
     * Returns the text from the first end2 up to, not including, the first end1, so end2 stays in
     * the result: in "a[b]c" with end1 "]" and end2 "[", the indexes are 3 and 1 and the result is
     * "[b". A missing marker, or end1 before end2, makes substring throw.
     */
    public static String getSubString(String data, String end1, String end2) {
        int end1Index = data.indexOf(end1);
        int end2Index = data.indexOf(end2);

        return data.substring(end2Index, end1Index);
    }


    /**
     * Sets a given Typeface on the paint both for drawing and for measuring, so widths match what
     * is drawn.
     */
    public static class CustomTypefaceSpan extends TypefaceSpan {
        private final Typeface newType;

        public CustomTypefaceSpan(String family, Typeface type) {
            super(family);
            newType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyCustomTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint, newType);
        }

        private static void applyCustomTypeFace(Paint paint, Typeface tf) {
            int oldStyle;
            Typeface old = paint.getTypeface();
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // Styles the old typeface had that the new one lacks are faked: old BOLD_ITALIC (3)
            // with new BOLD (1) gives 3 & ~1 = 2, ITALIC, so only the skew is applied.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(tf);
        }
    }

    // To handle "Back" key press event for WebView to go back to previous screen.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first; only when none is left does the default
        // handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class DisPlayWebPageActivityClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            // Loading in this view and returning true keeps every link inside the app instead of
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the transition animation when leaving this screen.
        overridePendingTransition(0, 0);

    }
}
