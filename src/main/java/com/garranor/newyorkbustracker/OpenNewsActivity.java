package com.garranor.newyorkbustracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shows one news item built entirely from intent extras.
 */
public class OpenNewsActivity extends Activity{

    String page_url,img_url,newsType,newsTitle,newsDescription,newsDate,trimTitle,title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_news);

        Intent intent = getIntent();
         page_url = intent.getStringExtra("page_url");
         img_url = intent.getStringExtra("img_url");
         newsType = intent.getStringExtra("newsType");
         newsTitle = intent.getStringExtra("newsTitle");
         newsDescription = intent.getStringExtra("newsDescription");
         newsDate = intent.getStringExtra("newsDate");
        // When newsType contains "ago" the title is its text before the line break; otherwise the
        // whole type.
        if(this.newsType.contains("ago")){
            trimTitle = getSubString(newsType, "\n", "");
            title = "<font color='#ffffff'>" + trimTitle + "</font>"; }
        else title = "<font color='#ffffff'>" + newsType + "</font>";

        TextView tiTitle = (TextView) this.findViewById(R.id.tvBigTitle);
        Typeface tf=Typeface.createFromAsset(getAssets(), "gxm.ttf");
        tiTitle.setTypeface(tf);
        tiTitle.setText(Html.fromHtml(title));

        TextView tNewsTitle = (TextView) this.findViewById(R.id.tvTitle);
        tNewsTitle.setText(newsTitle);

        TextView tNewsdate = (TextView) this.findViewById(R.id.tvDate);
        tNewsdate.setText(newsDate);


        TextView tNewsDescription = (TextView) this.findViewById(R.id.tvDescription);

       // For "mist" items the description is cut at the first " [", if it has one.
       if (newsType.contains("mist") && newsDescription.contains(" [")) {
            final String subString = getSubString(newsDescription, " [", "");
            tNewsDescription.setText(subString, TextView.BufferType.SPANNABLE);
        }else {
           tNewsDescription.setText(newsDescription);
       }

        // Makes links in the description clickable.
        tNewsDescription.setMovementMethod(LinkMovementMethod.getInstance());

        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Returns the text from the first start to the first end. It throws
     * StringIndexOutOfBoundsException if end is absent or comes before start.
     */
    public static String getSubString(String mainString, String end, String start) {
        int startIndex = mainString.indexOf(start);
        int endIndex = mainString.indexOf(end);
        return mainString.substring(startIndex, endIndex);

    }
    //inner class of URLImageParser class
    public class URLDrawable extends BitmapDrawable {
        //the drawable that you need to set, you could set the initial drawing
        //with the loading image if you need to
        protected Drawable drawable;

        /**
         * Draws nothing until the fetched drawable is attached.
         */
        @Override
        public void draw(Canvas canvas) {
            // override the draw to facilitate refresh function later
            if(drawable != null) {
                drawable.draw(canvas);
            }
        }
    }

    /**
     * Html.ImageGetter that returns an empty placeholder at once, then fills it from the network
     * and invalidates the container so it redraws.
     */
    public class URLImageParser implements Html.ImageGetter {
        Context c;
        View container;

        /***
         * Construct the URLImageParser which will execute AsyncTask and refresh the container
         * @param container the container view to refresh
         * @param c
         */
        public URLImageParser(View container, Context c) {
            this.c = c;
            this.container = container;
        }

        @Override
        public URLDrawable getDrawable(String source) {
            // Html asks for the drawable synchronously, so a placeholder is returned now and
            // completed later.
            URLDrawable urlDrawable = new URLDrawable();
            // get the actual source
            ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable);
            asyncTask.execute(source);
            // return reference to URLDrawable which will asynchronously load the image specified in the src tag
            return urlDrawable;
        }

        /***
         * Async Task to get the drawable asynchronously
         */
        public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
            URLDrawable urlDrawable;
            public ImageGetterAsyncTask(URLDrawable d) {
                this.urlDrawable = d;
            }

            @Override
            protected Drawable doInBackground(String... arg0) {
                String source = arg0[0];
                return fetchDrawable(source);
            }

            /**
             * The placeholder starts with empty bounds. They must be set to the image size or
             * nothing is drawn.
             */
            @Override
            protected void onPostExecute(Drawable result) {
                // A failed fetch leaves the placeholder empty.
                if (result == null) return;
                // set the correct bound according to the result from HTTP call
                urlDrawable.setBounds(0, 0, 0 + result.getIntrinsicWidth(),0 + result.getIntrinsicHeight());
                // change the reference of the current drawable to the result from the HTTP call
                urlDrawable.drawable = result;
                // redraw the image by invalidating the container
                URLImageParser.this.container.invalidate();
            }

            /***
             * Get the Drawable from URL
             * @param urlString
             * @return
             */
            public Drawable fetchDrawable(String urlString) {
                // Any failure, including a bad URL or undecodable data, yields null.
                try {
                    InputStream is = fetch(urlString);
                    Drawable drawable = Drawable.createFromStream(is, "src");
                    drawable.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(), 0 + drawable.getIntrinsicHeight());
                    return drawable;
                } catch (Exception e) {
                    return null;
                }
            }

            /**
             * The returned stream is left open for the caller.
             */
            private InputStream fetch(String urlString) throws MalformedURLException, IOException {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpGet request = new HttpGet(urlString);
                HttpResponse response = httpClient.execute(request);
                return response.getEntity().getContent();
            }
        }
    }
}
