/*
 * Fetches a URL's body as a string on an AsyncTask and hands it to a callback on the main thread.
 * When working offline, loadData serves known URLs from bundled assets; otherwise it starts a
 * loader. The loader tries a plain connection, then retries with SslHelper's socket factory for
 * https, and a 15-second timer cancels a stalled task. A null result with repeat set opens a retry
 * dialog instead of calling back.
 */
package cz.sw.upis.upisand.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import cz.sw.upis.upisand.AviationConstants;
import cz.sw.upis.upisand.DoneCallback;
import cz.sw.upis.upisand.MainActivity;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.model.ServerUrlHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class AsyncDataLoader extends AsyncTask<Void, Void, String> {

    private final String url;
    /**
     * Whether a null result opens the retry dialog.
     */
    private final boolean repeat;
    private final DoneCallback<String> c;

    private static MainActivity ctx;
    private static boolean workOffline;
    /**
     * Open retry dialog, or null; shared by all loaders, so only one is shown.
     */
    private static AlertDialog alert;

    /**
     * Must run before loadData, since ctx is used for assets, dialogs and the SSL context.
     * Installs a process-wide default Authenticator that answers challenges of the app's server
     * alone with the same fixed credentials.
     */
    public static void init(MainActivity aCtx) {

        ctx = aCtx;

        class MyAuthenticator extends Authenticator {
            @Override
            public PasswordAuthentication getPasswordAuthentication() {
                // Other hosts get no credentials.
                String serverHost = Uri.parse(ServerUrlHelper.getServerUrl(ctx)).getHost();
                if (serverHost == null || !serverHost.equalsIgnoreCase(getRequestingHost())) {
                    return null;
                }
                return (new PasswordAuthentication("USERNAME", "PASSWORD".toCharArray()));
            }
        }
        Authenticator.setDefault(new MyAuthenticator());
    }

    /**
     * Offline, the three known feed URLs map to asset files, and URLs under the notification path
     * are answered with OK; the callback runs synchronously. Online, showConnectionProblem becomes
     * repeat and decides whether a failure shows the dialog.
     */
    public static void loadData(String url, boolean showConnectionProblem, DoneCallback<String> c) {
        if (workOffline) {
            if (url.equals("http://192.168.33.111:8080/notificator/content/cs")) {
                loadFromAssets(c, "contents.xml");
            } else if (url.equals("http://fids.airport.example/XML_FILES/DEFAULT_DEP.XML")) {
                loadFromAssets(c, "departures.xml");
            } else if (url.equals("http://fids.airport.example/XML_FILES/DEFAULT_ARR.XML")) {
                loadFromAssets(c, "arrivals.xml");
            } else if (url.startsWith("http://192.168.33.111:8080/notificator/android/")) {
                c.done("OK");
            }
        } else {
            new AsyncDataLoader(c, url, showConnectionProblem).execute();
        }
    }

    /**
     * Reports any asset read failure as null.
     */
    private static void loadFromAssets(DoneCallback<String> c, String filename) {
        try {
            c.done(readStreamToString(ctx.getAssets().open(filename)));
        } catch (Exception e) {
            c.done(null);
        }
    }

    public AsyncDataLoader(DoneCallback<String> aC, String aUrl, boolean aRepeat) {
        c = aC;
        url = aUrl;
        repeat = aRepeat;
    }

    /**
     * Only one dialog is shown at a time. A failure arriving while one is open delivers null to its
     * callback. Yes retries with a new loader, and No delivers null.
     */
    private void showConnectionAlert() {
        if (alert != null) {
            c.done(null);
            return;
        }
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(ctx.getResources().getString(R.string.connection_problem))
                    .setCancelable(false)
                    .setPositiveButton(ctx.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alert = null;
                            dialog.dismiss();
                            // Yes starts a fresh loader with the same arguments, so a further
                            // failure opens the dialog again.
                            loadData(url, repeat, c);
                        }
                    })
                    .setNegativeButton(ctx.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alert = null;
                            dialog.cancel();
                            c.done(null);
                        }
                    });
            alert = builder.create();

            alert.show();
        } catch (Exception e) {
            // If the dialog cannot be shown, e.g. while the activity is closing, the error is
            // logged and the callback is not called.
            LogUtil.e("Alert from async task failed, in case application was destroying or something", e);
        }

    }

    @Override
    protected void onPreExecute() {
        final AsyncDataLoader loader = this;

        // timeout
        final Handler handler = new Handler();
        // After 15 seconds, a still-running task is cancelled and onPostExecute(null) is called by
        // hand, because AsyncTask calls onCancelled rather than onPostExecute for a cancelled
        // task; the result then takes the same dialog-or-null path as a failure.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loader.getStatus() == AsyncTask.Status.RUNNING) {
                    loader.cancel(true);
                    loader.onPostExecute(null);
                    Log.e(AviationConstants.APPLICATION_TAG, "Connection timeout");
                } else {
                    Log.d(AviationConstants.APPLICATION_TAG, "Connection check ok");
                }
            }
        }, 15000);

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        // Only a null result with repeat set goes to the dialog; anything else reaches the
        // callback.
        if (s == null && repeat) {
            showConnectionAlert();
        } else {
            super.onPostExecute(s);
            c.done(s);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        InputStream is = null;
        URL url = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(AsyncDataLoader.this.url);
            connection = (HttpURLConnection) url.openConnection();
            // Asks for gzip; the body is unwrapped below only when the response says gzip.
            connection.setRequestProperty("accept-encoding", "gzip");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            is = connection.getInputStream();
            // Wraps the stream only if the connection has not already unwrapped it.
            if ("gzip".equals(connection.getHeaderField("Content-Encoding"))) {
                if (!(is instanceof GZIPInputStream)) {
                    is = new GZIPInputStream(is);
                }
            }
            return readStreamToString(is);
        } catch (IOException e) {
            LogUtil.e("Failed loading data from " + url + " trust anchor for certification path not found." +
                    "\n Will provide custom SSl context and try again.");
        } finally {
            closeQuietly(is);
        }

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("accept-encoding", "gzip");
            // Plain http connections are retried unchanged.
            if (AsyncDataLoader.this.url.startsWith("https")) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(
                        SslHelper.provideSslContext(ctx).getSocketFactory());
            }
            is = connection.getInputStream();
            if ("gzip".equals(connection.getHeaderField("Content-Encoding"))) {
                if (!(is instanceof GZIPInputStream)) {
                    is = new GZIPInputStream(is);
                }
            }
            return readStreamToString(is);
        } catch (Exception e) {
            LogUtil.e("Failed loading data from " + url + " custom SSL context did not help.");
        } finally {
            closeQuietly(is);
        }
        return null;

    }

    /**
     * Close failures are ignored, and null is allowed.
     */
    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Joins the lines with newlines and drops the final one, so line endings are normalised, e.g.
     * lines ending in CR LF come back ending in LF. Decodes with the platform default charset and
     * leaves closing the stream to the caller.
     */
    public static String readStreamToString(InputStream is) throws IOException {
        BufferedReader br;
        String s;
        StringBuilder sb;
        br = new BufferedReader(new InputStreamReader(is));
        sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        s = sb.toString();
        if (s.length() > 0) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
