package com.el.coordinator.file.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 替身（stub）：代替厂商 el-coordinator 的库中的同名类，只有本项目调用的成员。
 */
@Data
public class FileUploadInfoVO {

    private String fileCode;

    private String originalName;

    private Long fileSize;

    private String suffix;

    private String mimeType;

    private LocalDateTime created;

    private String attribute1;

    private String attribute2;

    private String attribute3;

    private String attribute4;

    private String attribute5;
}
