package com.el.coordinator.file.vo;

import lombok.Data;

/**
 * 替身（stub）：代替厂商 el-coordinator 的库中的同名类，只有本项目调用的成员。
 */
@Data
public class CreatFileUploadInfoVO {

    private String fileCode;

    private String fileToKen;
}
