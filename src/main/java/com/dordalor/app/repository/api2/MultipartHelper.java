/*
 * Builds multipart pieces for ApiService.editProfile: plain text values and a file part, both
 * labelled with the shared multipart/form-data media type.
 */
package com.dordalor.app.repository.api2;

import c.c.b.i;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;

public final class MultipartHelper {
    public static final MultipartHelper INSTANCE = new MultipartHelper();
    private static String mediaType = "multipart/form-data";

    private MultipartHelper() {
    }

    public final RequestBody createTextBody(String string) {
        i.b(string, "string");
        RequestBody requestBody = RequestBody.create(MediaType.parse(mediaType), string);
        i.a(requestBody, "RequestBody.create(Media…IPART_FORM_DATA), string)");
        return requestBody;
    }

    /**
     * The upload filename comes from the file itself, so a file at /x/photo.jpg is sent as
     * photo.jpg under the given part name.
     */
    public final MultipartBody.Part createFilePart(String partName, File file) {
        i.b(partName, "partName");
        i.b(file, "file");
        RequestBody requestFile = RequestBody.create(MediaType.parse(mediaType), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
        i.a(part, "MultipartBody.Part.creat…, file.name, requestFile)");
        return part;
    }
}
