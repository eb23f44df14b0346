package com.el.coordinator.boot.fsm.service.storage;

import com.el.coordinator.boot.fsm.model.dto.FileObjDTO;
import com.el.coordinator.boot.fsm.model.dto.FileUploadDTO;

import java.io.OutputStream;
import java.util.List;

/**
 * 文件存储服务接口
 */
public interface FileStorageService<T> {

    /**
     * 上传
     *
     * @param uploadDTO 上传参数
     * @return 文件对象
     * @throws java.lang.Exception 上传失败
     */
    FileObjDTO<T> upload(FileUploadDTO<T> uploadDTO) throws Exception;


    /**
     * 文件下载
     *
     * @param fileCode    文件编号
     * @param childFlag   子文件标识
     * @param outputStream 输出流
     * @throws java.io.IOException      下载异常
     * @throws IllegalArgumentException 下载文件不存在
     */
    void download(String fileCode, String childFlag, OutputStream outputStream) throws Exception;

    /**
     * 文件下载 - 分块下载
     *
     * @param fileCode    文件编号
     * @param childFlag   子文件标识
     * @param outputStream 输出流
     */
    void downloadStreaming(String fileCode, String childFlag, OutputStream outputStream) throws Exception;


    /***
     * 文件删除
     *
     * @param fileCode 文件编号
     * @throws java.io.IOException 文件删除失败
     */
    void delete(String fileCode) throws Exception;

    /***
     * 文件删除-批量
     *
     * @param fileCodes 文件编号
     * @throws java.io.IOException 文件删除失败
     */
    void delete(List<String> fileCodes) throws Exception;

    /**
     * 查询文件
     *
     * @param fileCode 文件编号
     * @return 文件对象
     */
    FileObjDTO<T> getByFileCode(String fileCode) throws Exception;

    /**
     * 查询文件
     *
     * @param fileCodes 文件编号
     * @return 文件对象
     */
    List<FileObjDTO<T>> queryByFileCode(List<String> fileCodes) throws Exception;
}
