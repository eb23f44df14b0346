package com.el.coordinator.file.vo;

/**
 * 替身（stub）：代替厂商 el-coordinator 的库中的同名类，只有本项目调用的成员。
 */
public class StartFileUploadVO extends FileUploadInfoVO {
}
