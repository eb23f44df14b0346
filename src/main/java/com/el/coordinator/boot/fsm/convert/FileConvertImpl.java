/*
 * Implements the upload-parameter-to-VO mapping by copying fields one by one into a new
 * FileObjRespVO.
 */
package com.el.coordinator.boot.fsm.convert;

import com.el.coordinator.boot.fsm.common.UploadFileParam;
import com.el.coordinator.boot.fsm.model.vo.FileObjRespVO;

/**
 * 映射实现
 */
public class FileConvertImpl implements FileConvert {

    @Override
    public FileObjRespVO uploadFileParam2VO(UploadFileParam uploadFileParam) {
        // A null parameter yields null rather than an empty VO, so callers must check the result.
        if (uploadFileParam == null) {
            return null;
        }

        FileObjRespVO fileObjRespVO = new FileObjRespVO();

        // Only these six properties are copied; fileSize is left as the new FileObjRespVO has it,
        // matching the ignore rule on the interface.
        fileObjRespVO.setOriginalName(uploadFileParam.getOriginalName());
        fileObjRespVO.setSuffix(uploadFileParam.getSuffix());
        fileObjRespVO.setMimeType(uploadFileParam.getMimeType());
        fileObjRespVO.setFileType(uploadFileParam.getFileType());
        fileObjRespVO.setUploadTime(uploadFileParam.getUploadTime());
        fileObjRespVO.setExtraInfo(uploadFileParam.getExtraInfo());

        return fileObjRespVO;
    }
}
