package com.el.coordinator.boot.fsm.config.handler;

import com.el.coordinator.boot.fsm.common.UploadFileParam;
import com.el.coordinator.boot.fsm.model.dto.FileObjDTO;
import com.el.coordinator.boot.fsm.model.dto.FileUploadDTO;
import com.el.coordinator.boot.fsm.model.vo.FileObjRespVO;
import com.el.coordinator.core.common.api.ApiResult;

/**
 * 三个过程:上传前-上传中-上传后
 */
public interface Handlable<T> {

    /**
     * 文件上传<b>前</b>的操作:
     * 1.自定义文件唯一标识(fileCode)
     *
     * @param uploadFileParam 文件信息
     */
    ApiResult<FileObjRespVO<T>> beforeHandle(UploadFileParam<T> uploadFileParam);

    /**
     * 文件上传<b>后</b>的操作:
     * 1.文件信息保存到数据库
     * 2.子文件保存
     *
     * @param file        上传文件实体
     * @param fileChild   上传子文件标识
     * @param uploadParam 上传文件参数封装类(避免传多个参数)
     */
    ApiResult<FileObjRespVO<T>> afterHandle(UploadFileParam<T> uploadParam, FileObjDTO<T> file, String fileChild);

    /**
     * 文件信息保存到数据时转换
     *
     * @param uploadFileParam 上传文件信息参数封装类
     */
    FileUploadDTO<T> paramToUploadDTO(UploadFileParam<T> uploadFileParam);

    /**
     * 文件信息保存到数据时转换
     *
     * @param fileObjDTO DTO信息
     */
    FileObjRespVO<T> uploadDtoToRespVo(FileObjDTO<T> fileObjDTO);

    /**
     * 文件信息填充扩展字段
     *
     * @param file 文件实体
     */
    void fillFileObj(FileObjDTO<T> file);
}
