package com.el.coordinator.file.parameter;

import com.el.coordinator.file.enums.FsmUploadAttributeEnum;
import com.el.coordinator.file.enums.FsmUploadTypeEnum;

import lombok.Data;

/**
 * 替身（stub）：代替厂商 el-coordinator 的库中的同名类，只有本项目调用的成员。
 */
@Data
public class CreatFileUploadInfoParam {

    private String tenant;

    private String project;

    private String business;

    private FsmUploadAttributeEnum attribute;

    private FsmUploadTypeEnum type;

    private String uploaderCode;

    private String parentFileCode;

    private String childFlag;

    private String attribute1;

    private String attribute2;

    private String attribute3;

    private String attribute4;

    private String attribute5;
}
