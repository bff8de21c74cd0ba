/*
 * WebView subclass that every constructor sets up the same way: software layer, transparent
 * background, built-in zoom and JavaScript. wrapAndLoadHTML places an HTML fragment in a page that
 * carries the fixed STYLE sheet and loads it against baseUrl. setBaseUrl changes that base for
 * later loads.
 */
package cz.sw.upis.upisand.htmlview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * WebView specialty. We perform several tasks here:
 * 1) switch to a software layer
 * 2) configure webView
 * 3) wrap html with the app's stylesheet
 */
public class UWebView extends WebView {

    /**
     * Stylesheet inlined into every wrapped page, setting colours, font, padding and table styling
     * for the loaded fragment.
     */
    private static final String STYLE = "body { background-color: rgb(237,244,246); color: rgb(0, 38, 58); font-family: \"Arial\", Times, serif; font-size: 14px; padding-top: 9px; padding-left: 3px; padding-right: 3px; }" +
            " a, h1, h2, h3 { color: rgb(0, 162, 220); /* rgb(177, 212, 94);*/ } table { font-size: 14px; } th { background-color: white;/* rgb(177, 212, 94);*/ color: rgb(0, 55, 82); } td { border-bottom: 1px solid rgb(0, 162, 220); /* rgb(177, 212, 94);*/ }";

  /**
   * A "/" is appended when loading, so relative links in wrapped content resolve under this base.
   */
  private String baseUrl = "http://portal.example";

    public UWebView(Context context) {
        super(context);
        setAttrs();
    }

    public UWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttrs();
    }

    public UWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttrs();
    }

    private void setAttrs() {
        setHackSoftwareLayoput(true);
        // Transparent, so whatever lies behind the view shows through until the page paints its
        // own body background.
        setBackgroundColor(Color.TRANSPARENT);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Sets the software layer type (or none) through reflection.
     */
    private void setHackSoftwareLayoput(boolean useSoftwareLayer) {
        try {
            // setLayerType is found by reflection; where it does not exist, the
            // NoSuchMethodException is caught and the layer stays unchanged.
            Method m = getClass().getMethod("setLayerType", new Class[] { int.class, Paint.class });
            // A null Paint is passed, so the layer is applied without a custom paint.
            m.invoke(this, useSoftwareLayer? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_NONE, null);
        } catch (NoSuchMethodException e) {
            // method not available on this device, ignore it
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void wrapAndLoadHTML(String data) {
        loadDataWithBaseURL(baseUrl + "/", wrapHtml(data), "text/html", "utf-8", "");
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    private String wrapHtml(String content) {
        return "<html><head>" +
                "<style>" + STYLE + "</style>" +
                "</head><body>" + content + "</body>";
    }
}
