/*
 * Immutable description of one file operation, assembled with the nested Builder and read by
 * FileIOUtils. Every field is optional at build time and nothing is validated here, so a missing
 * file name only matters when FileIOUtils builds the File.
 */
package com.obmenia.sdk.utils;

/**
 * What FileIOUtils reads or writes: a file name, an optional parent path (default: files dir),
 * and either a serializable object or text content.
 */
public class FileIODriver {
    private String fileName;
    private String fileParentPath;
    /**
     * When both object and content are set, FileIOUtils writes only the object.
     */
    private Object object;
    private String fileContent;

    /**
     * Copies the builder's values, so later builder changes do not affect this instance.
     */
    private FileIODriver(Builder builder) {
        fileName = builder.fileName;
        fileParentPath = builder.fileParentPath;
        object = builder.object;
        fileContent = builder.fileContent;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileParentPath() {
        return fileParentPath;
    }

    public Object getObject() {
        return object;
    }

    public String getFileContent() {
        return fileContent;
    }

    /**
     * Each setter returns the builder for chaining; one builder can produce several drivers.
     */
    public static class Builder {
        private String fileName;
        private String fileParentPath;
        private Object object;
        private String fileContent;

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setFileParentPath(String fileParentPath) {
            this.fileParentPath = fileParentPath;
            return this;
        }

        public Builder setObject(Object object) {
            this.object = object;
            return this;
        }

        public Builder setFileContent(String fileContent) {
            this.fileContent = fileContent;
            return this;
        }

        public FileIODriver build() {
            return new FileIODriver(this);
        }
    }
}
