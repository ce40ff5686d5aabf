/*
 * The Jackson target for the upload reply, holding only the result field.
 */
package com.netease.lowcode;

/**
 * 上传接口的应答
 */
public class UploadResponseDTO {

    /**
     * 上传后的文件地址
     */
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
