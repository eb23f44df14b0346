/*
 * Holds one uploaded file as a Spring Resource together with its request parameters, size,
 * original name, suffix, MIME type, media category, upload time and a caller-defined extra payload
 * of type T.
 */
package com.el.coordinator.boot.fsm.common;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.Builder;
import lombok.Data;
import org.springframework.core.io.Resource;
import org.springframework.util.unit.DataSize;

/**
 * Because uploadParam is final, Lombok generates no setter for it, so it can only be set through
 * the builder.
 */
@Data
@Builder
public class UploadFileParam<T> {

    /**
     * 输入参数
     */
    private final Map<String, String[]> uploadParam;

    /**
     * 文件流
     */
    private Resource uploadFile;

    /**
     * 文件大小
     */
    private DataSize fileSize;

    /**
     * 原始文件名
     */
    private String originalName;

    /**
     * 文件后缀
     */
    private String suffix;

    /**
     * 文件mime类型
     */
    private String mimeType;

    /**
     * 文件分类
     */
    private FileTypeEnum fileType;

    /**
     * 上传时间
     */
    private LocalDateTime uploadTime;

    /**
     * 拓展信息
     */
    private T extraInfo;
}
