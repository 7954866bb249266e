/*
 * Builds the ad's on-screen view from a resource: HTML in a WebView, an image, text, or image and
 * text, each in a banner or an interstitial layout. The view takes every touch from its children,
 * keeps where it went down, and hands that point to the delegate when its own click fires.
 * Attaching it to a window reports a display. Images load in the background and appear once
 * decoded.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The view an ad is shown in, built from its resource. It takes every touch itself: a tap is a
 * click on the ad, told to the delegate with where it landed, and so is its being shown.
 */
class ZYAGCommonApiView extends LinearLayout implements View.OnClickListener {

    interface Delegate {
        void onViewClicked(ZYAGCommonApiView view, Point point);

        void onViewDisplayed(ZYAGCommonApiView view);
    }

    private static final OkHttpClient _client = new OkHttpClient();
    private Delegate _delegate;
    private final Point _touchPoint = new Point();

    ZYAGCommonApiView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // The view is its own click listener, so a tap anywhere on it counts as an ad click, once
        // onInterceptTouchEvent has taken the touch from the children.
        setOnClickListener(this);
    }

    void setDelegate(Delegate delegate) {
        _delegate = delegate;
    }

    /**
     * HTML and image banners reuse the interstitial layouts unchanged.
     */
    static ZYAGCommonApiView buildBannerView(ZYAGCommonApiResourceHTML resource, Activity activity) {
        return buildInterstitialView(resource, activity);
    }

    static ZYAGCommonApiView buildBannerView(ZYAGCommonApiResourceImage resource, Activity activity) {
        return buildInterstitialView(resource, activity);
    }

    static ZYAGCommonApiView buildBannerView(ZYAGCommonApiResourceImageAndText resource, Activity activity) {
        ZYAGCommonApiView view = new ZYAGCommonApiView(activity);
        view.setOrientation(HORIZONTAL);
        // The image is 50 dp wide, 100 px at density 2, and as tall as the view; the text column
        // sits beside it.
        view.addImage(resource.getImageUrl(), new LayoutParams(ZYAGCommonApiUtils.dip2px(activity, 50), LayoutParams.MATCH_PARENT));
        view.addTexts(resource.getTitle(), resource.getSubTitle(), resource.getText());
        return view;
    }

    static ZYAGCommonApiView buildBannerView(ZYAGCommonApiResourceText resource, Activity activity) {
        ZYAGCommonApiView view = new ZYAGCommonApiView(activity);
        view.addTexts(resource.getTitle(), resource.getSubTitle(), resource.getText());
        return view;
    }

    static ZYAGCommonApiView buildInterstitialView(ZYAGCommonApiResourceHTML resource, Activity activity) {
        ZYAGCommonApiView view = new ZYAGCommonApiView(activity);
        WebView webView = new WebView(activity);
        webView.loadDataWithBaseURL(null, resource.getHTMLCode(), "text/html", "utf-8", null);
        view.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    static ZYAGCommonApiView buildInterstitialView(ZYAGCommonApiResourceImage resource, Activity activity) {
        ZYAGCommonApiView view = new ZYAGCommonApiView(activity);
        view.addImage(resource.getImageUrl(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    static ZYAGCommonApiView buildInterstitialView(ZYAGCommonApiResourceImageAndText resource, Activity activity) {
        ZYAGCommonApiView view = new ZYAGCommonApiView(activity);
        view.setOrientation(VERTICAL);
        // Height 0 with weight 1 gives the image the height the text column leaves: in a 500 px
        // view with 120 px of text, the image gets 380 px.
        view.addImage(resource.getImageUrl(), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        view.addTexts(resource.getTitle(), resource.getSubTitle(), resource.getText());
        return view;
    }

    private void addTexts(String... texts) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        for (String text : texts) {
            // Null texts are skipped, so a missing title or subtitle leaves no empty row; the rest
            // keep the order they were passed in.
            if (text != null) {
                TextView textView = new TextView(getContext());
                textView.setTextColor(Color.BLACK);
                textView.setText(text);
                column.addView(textView);
            }
        }
        addView(column);
    }

    /** Shows the image once it has been fetched. */
    private void addImage(String url, LayoutParams layoutParams) {
        final ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The ImageView is added before any download, so it holds its place in the layout even
        // when the URL is null or the fetch fails.
        addView(imageView, layoutParams);
        if (url == null) {
            return;
        }
        _client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                // decodeByteArray gives null for bytes it cannot decode, which leaves the
                // ImageView without an image.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // OkHttp calls back on its own thread, so the bitmap is set through post on the
                // view's thread.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        _touchPoint.set((int) event.getX(), (int) event.getY());
        // Returning true takes the gesture from every child. After the down event the rest goes to
        // this view's onTouchEvent, so _touchPoint holds where the finger went down, in this
        // view's coordinates.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (_delegate != null) {
            // A copy is handed out, so later touches don't change a point the delegate keeps.
            _delegate.onViewClicked(this, new Point(_touchPoint));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (_delegate != null) {
            // Runs on each attach, so a view that is detached and attached again reports another
            // display.
            _delegate.onViewDisplayed(this);
        }
    }
}
