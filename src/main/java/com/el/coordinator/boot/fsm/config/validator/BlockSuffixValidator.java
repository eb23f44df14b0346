/*
 * Rejects an upload whose suffix equals, ignoring case, any entry of the configured blockSuffix
 * list. It returns an error message when blocked and null when allowed.
 */
package com.el.coordinator.boot.fsm.config.validator;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.el.coordinator.boot.fsm.common.UploadFileParam;
import com.el.coordinator.boot.fsm.config.FileConfigProperties;

/**
 * 文件后缀校验
 */
public class BlockSuffixValidator<T> implements Validatable<T> {

    private final FileConfigProperties fileConfigProperties;

    public BlockSuffixValidator(FileConfigProperties fileConfigProperties) {
        this.fileConfigProperties = fileConfigProperties;
    }

    @Override
    public String validate(UploadFileParam<T> uploadFileParam) {
        String suffix = uploadFileParam.getSuffix();
        // A null or empty blockSuffix list contains nothing, so every suffix passes; with a list
        // of [exe], a suffix of EXE is blocked.
        if (CollectionUtil.contains(fileConfigProperties.getBlockSuffix(), s -> StrUtil.equalsIgnoreCase(s, suffix))) {
            return "不允许上传" + suffix + "类型的文件";
        }
        return null;
    }
}
