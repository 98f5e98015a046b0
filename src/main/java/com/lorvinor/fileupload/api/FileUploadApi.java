package com.lorvinor.fileupload.api;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;
import upload.lib.core.model.UploadResponse;

/** Sends a captured file to the upload URL of its capture request. */
public interface FileUploadApi {
    @POST
    Call<UploadResponse> upload(@Url String uploadUrl, @Body RequestBody file, @Header("X-File-Name") String fileName,
                                @Header("X-File-Size") int fileSize);
}
