/*
 * Builds a multipart/form-data request body by hand and hands the raw NetworkResponse to the
 * listener. getBody writes the text parts from getParams first, then the file parts from
 * getByteData, then the closing delimiter, all separated by the same boundary that
 * getBodyContentType announces. Subclasses supply the parts by overriding getParams and
 * getByteData.
 */
package co.torvotro.asset.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A multipart/form-data POST: one part per entry of getParams() and one file part per entry of
 * getByteData(). The raw NetworkResponse goes to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Fixed at construction, so the header and every delimiter in the body use the same value;
     * part values must not contain it, or the receiver splits the body there.
     */
    private final String boundary = "assettrack" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * File parts to send, keyed by form field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // With no override there are no files, so getBody writes only the text parts.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // For params {"a": "1"} this writes --boundary, a Content-Disposition line
                    // naming a, a blank line, then 1, each line ended by CRLF.
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + entry.getValue().fileName
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // A part with null content still gets its headers and an empty body.
                    if (entry.getValue().content != null) {
                        body.write(entry.getValue().content);
                    }
                    body.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The closing delimiter is the boundary followed by --, written even when there are no
            // parts at all.
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // On an IOException the bytes written so far are still returned as the body.
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file part: its file name and bytes.
     */
    public static class DataPart {
        String fileName;
        byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
