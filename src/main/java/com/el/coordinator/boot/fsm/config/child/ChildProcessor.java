package com.el.coordinator.boot.fsm.config.child;

import com.el.coordinator.boot.fsm.common.UploadFileParam;
import com.el.coordinator.boot.fsm.model.dto.FileObjDTO;
import com.el.coordinator.boot.fsm.model.dto.FileUploadDTO;

import java.util.function.Function;

/**
 * 文件上传后的<b>子文件</b>操作
 * 以文件类型区分上传方式
 */
public interface ChildProcessor<T> {

    /**
     * 子文件类型判断
     *
     * @param childType 子文件类型标识
     * @return 如果需要处理返回true, 否则false
     */
    boolean accept(String childType);

    /**
     * 生成子文件并上传
     *
     * @param uploadInfo   父文件上传参数
     * @param uploadedFile 父文件上传成功后的参数
     * @param uploadFunc   子文件上传函数
     */
    void process(UploadFileParam<T> uploadInfo, FileObjDTO<T> uploadedFile, Function<FileUploadDTO<T>, FileObjDTO<T>> uploadFunc);
}
