/*
 * Default upload handler that writes nothing to a database. It never ends an upload early. After
 * storage, it builds the response from the request parameters plus the stored file's code and
 * size. Its extension hook does nothing.
 */
package com.el.coordinator.boot.fsm.config.handler;

import cn.hutool.core.bean.BeanUtil;

import com.el.coordinator.boot.fsm.common.UploadFileParam;
import com.el.coordinator.boot.fsm.convert.FileConvert;
import com.el.coordinator.boot.fsm.model.dto.FileObjDTO;
import com.el.coordinator.boot.fsm.model.dto.FileUploadDTO;
import com.el.coordinator.boot.fsm.model.vo.FileObjRespVO;
import com.el.coordinator.core.common.api.ApiResult;

/**
 * 默认的文件处理：不保存数据库，直接返回上传后的文件信息
 */
public class SimpleFileHandler<T> implements Handlable<T> {

    @Override
    public ApiResult<FileObjRespVO<T>> beforeHandle(UploadFileParam<T> uploadFileParam) {
        // 继续上传
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ApiResult<FileObjRespVO<T>> afterHandle(UploadFileParam<T> uploadParam, FileObjDTO<T> file, String fileChild) {
        // Fields are mapped from the request parameters first, then code and size are copied from
        // the stored file, since they exist only after the upload; fileChild is not used.
        FileObjRespVO<T> respVO = FileConvert.INSTANCE.uploadFileParam2VO(uploadParam);
        respVO.setFileCode(file.getFileCode());
        respVO.setFileSize(file.getFileSize());
        return ApiResult.ok(respVO);
    }

    @Override
    public FileUploadDTO<T> paramToUploadDTO(UploadFileParam<T> uploadFileParam) {
        // Only the upload parameter is set; every other DTO field keeps its default.
        FileUploadDTO<T> fileUploadDTO = new FileUploadDTO<>();
        fileUploadDTO.setFileParam(uploadFileParam);
        return fileUploadDTO;
    }

    @Override
    @SuppressWarnings("unchecked")
    public FileObjRespVO<T> uploadDtoToRespVo(FileObjDTO<T> fileObjDTO) {
        // Copies same-named properties into a new FileObjRespVO by reflection; the raw class
        // literal is why the unchecked warning is suppressed.
        return BeanUtil.copyProperties(fileObjDTO, FileObjRespVO.class);
    }

    @Override
    public void fillFileObj(FileObjDTO<T> file) {
        // 默认无扩展字段
    }
}
