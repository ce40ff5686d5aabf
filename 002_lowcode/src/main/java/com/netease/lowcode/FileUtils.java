/*
 * Uploads a local file as a multipart form POST to the application's upload endpoint and maps the
 * JSON reply onto UploadResponseDTO. The host comes from PdfWatermark.DEFAULT_BASE_URL, with
 * UPLOAD_PATH appended.
 */
package com.netease.lowcode;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.springframework.stereotype.Component;

/**
 * 文件上传: 把文件交给应用的上传接口
 */
@Component("pdfFileUtils")
public class FileUtils {

    public static final String UPLOAD_PATH = "/gateway/lowcode/api/v1/app/upload";

    /**
     * One client per bean, reused across every upload.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * 上传文件
     *
     * @param file 本地文件
     * @return 上传接口的应答, result 为文件地址
     */
    public UploadResponseDTO uploadFileV2(File file) throws IOException {
        // The part streams the file's bytes; the form field is named "file" and carries the file's
        // own name.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)
                .build();
        Request request = new Request.Builder()
                .url(PdfWatermark.DEFAULT_BASE_URL + UPLOAD_PATH)
                .post(multipartBody)
                .build();
        // try-with-resources closes the response on every path, including the non-2xx throw.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("上传文件失败: HTTP " + response.code() + " " + response.message());
            }
            // Reply fields the DTO lacks are ignored by JsonUtil's mapper, so only result is kept.
            return JsonUtil.fromJson(response.body().string(), UploadResponseDTO.class);
        }
    }
}
