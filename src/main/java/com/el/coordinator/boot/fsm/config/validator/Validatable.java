package com.el.coordinator.boot.fsm.config.validator;

import com.el.coordinator.boot.fsm.common.UploadFileParam;

/**
 * 文件上传校验
 */
@FunctionalInterface
public interface Validatable<T> {

    /**
     * 校验结果
     *
     * @param uploadFileParam 文件参数
     * @return 校验通过时为null
     */
    String validate(UploadFileParam<T> uploadFileParam);
}
