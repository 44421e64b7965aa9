/*
 * Performs plain HTTP requests for the app service and checks network connectivity. fetch opens a
 * connection configured by openHttpConnection, reads the status, headers and body, and
 * disconnects. It then passes the outcome, including any IOException, to the listener through a
 * ResultCallback run on the measurement worker.
 */
package app.analytics;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public final class NetworkClient extends NetworkComponent {
    public static byte[] readStream(HttpURLConnection httpURLConnection) throws IOException {
        InputStream inputStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            inputStream = httpURLConnection.getInputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                // A read of 0 bytes ends the loop just as end of stream (-1) does.
                if (read <= 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            inputStream.close();
            return byteArray;
        } catch (Throwable th) {
            // The stream is closed on failure too, before the original exception is rethrown.
            if (inputStream != null) {
                inputStream.close();
            }
            throw th;
        }
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    public NetworkClient(AppService appService) {
        super(appService);
    }

    public final HttpURLConnection openHttpConnection(URL url) throws IOException {
        URLConnection openConnection = url.openConnection();
        if (openConnection instanceof HttpURLConnection) {
            HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
            httpURLConnection.setDefaultUseCaches(false);
            // Connects time out after 60 seconds and reads after 61 seconds. Redirects are not
            // followed, so a 3xx status reaches the caller as it is.
            httpURLConnection.setConnectTimeout(60000);
            httpURLConnection.setReadTimeout(61000);
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setDoInput(true);
            return httpURLConnection;
        }
        // A URL whose connection is not an HttpURLConnection, such as a file URL, is rejected
        // here.
        throw new IOException("Failed to obtain HTTP connection");
    }

    public final boolean isNetworkConnected() {
        checkReady();
        ConnectivityManager connectivityManager = (ConnectivityManager) this.app.context.getSystemService("connectivity");
        NetworkInfo networkInfo = null;
        // Without the network-state permission, report no connection
        try {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (SecurityException unused) {
        }
        // A null network info, meaning no active network, reports false.
        return networkInfo != null && networkInfo.isConnected();
    }
    /**
     * Fetches the address on the calling worker thread and hands the status, error, body and
     * headers to the listener in a ResultCallback queued on the worker.
     */
    public final void fetch(URL url, Listener listener) {
        checkReady();
        // statusCode stays 0 and headers and body stay null when the connection fails before a
        // response. If the status is read but reading the body throws, as getInputStream does for
        // error statuses, the status and headers are kept and the body is null.
        int statusCode = 0;
        Throwable error = null;
        byte[] body = null;
        Map<String, List<String>> headers = null;
        HttpURLConnection connection = null;
        try {
            connection = openHttpConnection(url);
            statusCode = connection.getResponseCode();
            headers = connection.getHeaderFields();
            body = readStream(connection);
        } catch (IOException e) {
            error = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        this.app.measurement.getWorker().execute(new ResultCallback(url.toString(), listener, statusCode, error, body, headers, null));
    }
}
