// Stand-in for the Tencent ad SDK (not the ad service): called members only.
// The template ad's view: render() draws its title and reports success; a tap on it is a click.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private final AdData data;

    NativeExpressADView(Context context, final NativeExpressAD.NativeExpressADListener listener, final String title, final String desc) {
        super(context);
        this.listener = listener;
        this.data = new AdData() {
            public String getTitle() { return title; }
            public String getDesc() { return desc; }
            // 1: image and text, not video
            public int getAdPatternType() { return 1; }
            public <T> T getProperty(Class<T> cls) { return null; }
        };
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked(NativeExpressADView.this);
            }
        });
    }

    public AdData getBoundData() {
        return data;
    }

    /**
     * Never called back here; the real view reports video events to this listener.
     */
    public void setMediaListener(NativeExpressMediaListener mediaListener) {
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView text = new TextView(getContext());
                text.setText(data.getTitle());
                addView(text);
                listener.onRenderSuccess(NativeExpressADView.this);
                listener.onADExposure(NativeExpressADView.this);
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
