package com.dordalor.app.repository.api2;

import c.c.b.i;

import d.ab;
import d.v;
import d.w;

import java.io.File;

/**
 * Text fields and file parts both use the same multipart/form-data media type.
 */
public final class MultipartHelper {
    public static final MultipartHelper INSTANCE = new MultipartHelper();
    private static String mediaType = "multipart/form-data";

    private MultipartHelper() {
    }

    public final ab createTextBody(String string) {
        i.b(string, "string");
        ab requestBody = ab.a(v.a(mediaType), string);
        i.a(requestBody, "RequestBody.create(Media…IPART_FORM_DATA), string)");
        return requestBody;
    }

    public final w.b_2 createFilePart(String partName, File file) {
        i.b(partName, "partName");
        i.b(file, "file");
        ab requestFile = ab.a(v.a(mediaType), file);
        // Only the file's last path segment is sent as the upload filename.
        w.b_2 part = w.b_2.a(partName, file.getName(), requestFile);
        i.a(part, "MultipartBody.Part.creat…, file.name, requestFile)");
        return part;
    }
}
