// Stand-in for the multipart helper library com.bikomobile.multipart, which isn't served:
// a small working one on Volley that builds a multipart/form-data body.
package com.bikomobile.multipart;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class Multipart {
    private final String boundary = "multipart-" + UUID.randomUUID();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public Multipart(Context context) {
    }

    public void addParam(String name, String value) {
        addPart("Content-Disposition: form-data; name=\"" + name + "\"", value.getBytes(StandardCharsets.UTF_8));
    }

    // The Uri holds a bare file path.
    public void addFile(String contentType, String name, String fileName, Uri uri) {
        try {
            byte[] data = Files.readAllBytes(new File(uri.getPath()).toPath());
            addPart("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: " + contentType, data);
        } catch (IOException e) {
            Log.e("Multipart", "Cannot read " + uri, e);
        }
    }

    public MultipartRequest getRequest(String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(body.toByteArray(), 0, body.size());
        all.write(end, 0, end.length);
        return new MultipartRequest(url, "multipart/form-data; boundary=" + boundary, all.toByteArray(), listener, errorListener);
    }

    private void addPart(String headers, byte[] data) {
        byte[] head = ("--" + boundary + "\r\n" + headers + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        body.write(head, 0, head.length);
        body.write(data, 0, data.length);
        body.write('\r');
        body.write('\n');
    }
}
