/*
 * Rejects an upload larger than the configured maxFileSize. It returns a message showing the limit
 * in readable form, or null when the size is allowed.
 */
package com.el.coordinator.boot.fsm.config.validator;

import cn.hutool.core.io.FileUtil;

import com.el.coordinator.boot.fsm.common.UploadFileParam;
import com.el.coordinator.boot.fsm.config.FileConfigProperties;

import org.springframework.util.unit.DataSize;

/**
 * 文件大小校验
 */
public class FileSizeValidator<T> implements Validatable<T> {

    private final FileConfigProperties fileConfigProperties;

    public FileSizeValidator(FileConfigProperties fileConfigProperties) {
        this.fileConfigProperties = fileConfigProperties;
    }

    @Override
    public String validate(UploadFileParam<T> uploadFileParam) {
        DataSize maxFileSize = fileConfigProperties.getMaxFileSize();
        // With no maxFileSize set, no limit applies; a file exactly at the limit passes, because
        // only a positive comparison fails.
        if (maxFileSize != null && uploadFileParam.getFileSize().compareTo(maxFileSize) > 0) {
            // The limit is converted to bytes and then formatted by Hutool into a human-readable
            // size for the message.
            return "文件大小不能超过" + FileUtil.readableFileSize(maxFileSize.toBytes());
        }
        return null;
    }
}
