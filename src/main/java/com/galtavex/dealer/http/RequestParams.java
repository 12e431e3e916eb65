/*
 * Collects the text fields and file streams that the http HttpClient2 reads directly through
 * package access. It then writes them as multipart parts, in the order they were added.
 */
package com.galtavex.dealer.http;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * multipart/form-data请求的参数：普通表单字段和文件流
 */
public class RequestParams {
    /**
     * LinkedHashMap keeps insertion order, which is the order the parts are sent. Putting an
     * existing key again replaces its value but keeps its first position.
     */
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, FilePart> files = new LinkedHashMap<>();

    public void put(String key, String value) {
        fields.put(key, value);
    }

    /**
     * 添加一个文件字段，contentType作为该部分的Content-Type发送
     */
    public void putFile(String key, InputStream in, String fileName, String contentType) {
        // The stream is read and then closed by HttpClient2.writeBody when the request is sent.
        files.put(key, new FilePart(in, fileName, contentType));
    }

    static class FilePart {
        final InputStream in;
        final String fileName;
        final String contentType;

        FilePart(InputStream in, String fileName, String contentType) {
            this.in = in;
            this.fileName = fileName;
            this.contentType = contentType;
        }
    }
}
