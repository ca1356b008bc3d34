/*
 * Download resolver that accepts any file, storing it in resultFile and returning true.
 */
package com.ixlelor.bluecollarloan.network.download;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

import java.io.File;

public class FileResultResolver extends JsonResolver<File> {
    public File resultFile;

    @Override
    public boolean parseData(File data) {
        resultFile = data;
        return true;
    }
}
