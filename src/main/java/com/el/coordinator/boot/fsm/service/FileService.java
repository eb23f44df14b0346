package com.el.coordinator.boot.fsm.service;

import com.el.coordinator.boot.fsm.model.dto.FileObjDTO;
import com.el.coordinator.boot.fsm.model.vo.FileObjRespVO;
import com.el.coordinator.core.common.api.ApiResult;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * Contract for keeping files on a file server, addressed by file code. T is the type carried
 * inside every returned FileObjRespVO and FileObjDTO, so one implementation fixes it for all
 * methods. download and preview write the bytes into an OutputStream the caller supplies instead
 * of returning them. delete and existsAll each accept one code or a list.
 */
public interface FileService<T> {

    /**
     * 文件上传到文件服务器
     * @param file
     * @param params
     * @return
     */
    ApiResult<FileObjRespVO<T>> upload(MultipartFile file, Map<String, String[]> params);

    /**
     * 文件上传到文件服务器
     * @param data
     * @param filename
     * @return
     */
    ApiResult<FileObjRespVO<T>> upload(byte[] data, String filename);

    /**
     * 根据文件编码获取文件字节流
     * @param fileCode
     * @param output
     * @return
     */
    ApiResult<String> download(String fileCode, OutputStream output, String childFlag);

    /**
     * 根据文件编码获取文件字节流
     * @param fileCode
     * @param output
     * @return
     */
    ApiResult<String> preview(String fileCode, OutputStream output, String childFlag);

    /**
     * 删除服务器上的文件
     * @param fileCode
     * @return
     */
    ApiResult<String> delete(String fileCode);

    /**
     * 删除服务器上的文件
     * @param fileCodes
     * @return
     */
    ApiResult<List<String>> delete(List<String> fileCodes);

    /**
     * 是否存在
     * @param fileCode
     * @return
     */
    ApiResult<Boolean> existsAll(String fileCode);

    /**
     * 是否存在
     * @param fileCodes
     * @return
     */
    ApiResult<Boolean> existsAll(List<String> fileCodes);

    /**
     * 获取
     * @param fileCode 文件编码
     * @return
     */
    ApiResult<FileObjRespVO<T>> get(String fileCode);

    /**
     * 获取
     * @param fileCode 文件编码
     * @return
     */
    ApiResult<FileObjDTO<T>> getForDto(String fileCode);

    /**
     * 获取
     * @param fileCodes 文件编码
     * @return
     */
    ApiResult<List<FileObjRespVO<T>>> query(List<String> fileCodes);

    /**
     * 获取
     * @param fileCodes 文件编码
     * @return
     */
    ApiResult<List<FileObjDTO<T>>> queryDto(List<String> fileCodes);

}
