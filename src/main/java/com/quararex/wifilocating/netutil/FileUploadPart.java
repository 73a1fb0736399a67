package com.quararex.wifilocating.netutil;

import java.io.File;

/** One file of a multipart upload: the file name sent, the file, and the form field name. */
public final class FileUploadPart {
    final String fileName;
    final File file;
    final String fieldName;

    public FileUploadPart(String fileName, File file, String fieldName) {
        this.fileName = fileName;
        this.file = file;
        this.fieldName = fieldName;
    }
}
