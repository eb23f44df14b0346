/*
 * Uploads, reads, checks and deletes files by putting request-level checks and hooks around a
 * storage backend, and reports most failures as a failed ApiResult rather than an exception. An
 * upload comes in as a multipart file or a byte array and is turned into an UploadFileParam. It
 * then passes through the validators in order, the handler's beforeHandle hook, storage, the child
 * processors and finally afterHandle, which builds the response. Lookups, existence checks and
 * deletes reject blank or empty codes, then hand off to the storage service. The handler converts
 * or fills the stored DTOs. The four collaborators are set once in the constructor and shared by
 * every call.
 */
package com.el.coordinator.boot.fsm.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.el.coordinator.boot.fsm.common.ConstantsFile;
import com.el.coordinator.boot.fsm.common.UploadFileParam;
import com.el.coordinator.boot.fsm.config.child.ChildProcessor;
import com.el.coordinator.boot.fsm.config.handler.Handlable;
import com.el.coordinator.boot.fsm.config.validator.Validatable;
import com.el.coordinator.boot.fsm.model.dto.FileObjDTO;
import com.el.coordinator.boot.fsm.model.vo.FileObjRespVO;
import com.el.coordinator.boot.fsm.service.FileService;
import com.el.coordinator.boot.fsm.service.storage.FileStorageService;
import com.el.coordinator.boot.fsm.util.FileUploadUtil;
import com.el.coordinator.core.common.api.ApiResult;
import com.el.coordinator.core.common.exception.BusinessException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.web.multipart.MultipartFile;

/**
 * T is passed unchanged to the storage service, validators, child processors and handler; nothing
 * in this class inspects it.
 */
public class FileServiceImpl<T> implements FileService<T> {
    private static final Logger log = LoggerFactory.getLogger(FileServiceImpl.class);

    private final FileStorageService<T> storageService;

    /**
     * Consulted in list order by validateUploadFile; the first non-null message rejects the
     * upload, and an empty list accepts everything.
     */
    private final List<Validatable<T>> validatableList;

    /**
     * Supplies the upload hooks and the conversion from stored DTOs to response objects used by
     * get and query.
     */
    private final Handlable<T> handlable;

    /**
     * Each processor may store extra files derived from an uploaded parent, driven by the child
     * names in the request parameters.
     */
    private final List<ChildProcessor<T>> childProcessorList;

    public FileServiceImpl(FileStorageService<T> storageService,
                           List<Validatable<T>> validatableList,
                           List<ChildProcessor<T>> childProcessorList,
                           Handlable<T> handlable) {
        this.storageService = storageService;
        this.validatableList = validatableList;
        this.childProcessorList = childProcessorList;
        this.handlable = handlable;
    }

    @Override
    public ApiResult<FileObjRespVO<T>> upload(MultipartFile uploadFile, Map<String, String[]> reqParams) {
        UploadFileParam<T> uploadFileParam = null;
        try {
            // A null multipart file becomes a null resource, so wrapperUploadFile throws a
            // BusinessException, which is caught just below.
            uploadFileParam = wrapperUploadFile(uploadFile == null ? null : uploadFile.getResource(), reqParams);
        } catch (Exception e) {
            log.error("上传文件失败：", e);
            // Reports the innermost cause's message; an exception with no cause reports its own
            // message.
            return ApiResult.fail(ExceptionUtil.getRootCause(e).getMessage());
        }

        return upload(uploadFileParam);
    }

    @Override
    public ApiResult<FileObjRespVO<T>> upload(byte[] file, String fileName) {
        // Null and zero-length arrays are both rejected here, while the multipart path only
        // rejects a null file.
        if (file == null || file.length == 0) {
            return ApiResult.fail("上传文件为空");
        }

        UploadFileParam<T> uploadFileParam = null;
        try {
            // Byte uploads carry no request parameters, only the given file name attached through
            // byte2Resource.
            uploadFileParam = wrapperUploadFile(byte2Resource(file, fileName), Collections.emptyMap());
        } catch (Exception e) {
            log.error("上传文件失败：", e);
            return ApiResult.fail(ExceptionUtil.getRootCause(e).getMessage());
        }

        return upload(uploadFileParam);
    }

    @Override
    public ApiResult<String> download(String fileCode, OutputStream outputStream, String childFlag) {
        if (StrUtil.isBlank(fileCode)) {
            return ApiResult.fail("下载失败，文件的唯一标识为空");
        }
        if (outputStream == null) {
            return ApiResult.fail("下载失败，输出流为空");
        }

        try {
            // A null childFlag falls back to "DEFAULT"; the streaming storage call writes straight
            // into the caller's stream.
            storageService.downloadStreaming(fileCode, ObjectUtil.defaultIfNull(childFlag, "DEFAULT"), outputStream);
        } catch (Exception e) {
            log.error("下载文件失败：", e);
            return ApiResult.fail(ExceptionUtil.getRootCause(e).getMessage());
        }
        // On success the content is already in the stream and null is returned; only failures
        // produce an ApiResult.
        return null;
    }

    @Override
    public ApiResult<String> preview(String fileCode, OutputStream outputStream, String childFlag) {
        if (StrUtil.isBlank(fileCode)) {
            return ApiResult.fail("预览失败，文件的唯一标识为空");
        }
        if (outputStream == null) {
            return ApiResult.fail("预览失败，输出流为空");
        }

        try {
            // Preview uses the storage service's plain download rather than the streaming variant
            // used by download.
            storageService.download(fileCode, ObjectUtil.defaultIfNull(childFlag, "DEFAULT"), outputStream);
        } catch (Exception e) {
            log.error("下载文件失败：", e);
            return ApiResult.fail(ExceptionUtil.getRootCause(e).getMessage());
        }
        return null;
    }

    @Override
    public ApiResult<String> delete(String fileCode) {
        if (StrUtil.isBlank(fileCode)) {
            return ApiResult.fail("删除失败，文件的唯一标识为空");
        }
        try {
            storageService.delete(fileCode);
        } catch (Exception e) {
            log.error("删除文件失败：", e);
            return ApiResult.fail(ExceptionUtil.getRootCause(e).getMessage());
        }

        // Echoes the deleted code back as the success payload.
        return ApiResult.ok(fileCode);
    }

    @Override
    public ApiResult<List<String>> delete(List<String> fileCodes) {
        if (CollectionUtil.isEmpty(fileCodes)) {
            return ApiResult.fail("删除失败，文件的唯一标识为空");
        }
        try {
            // The whole list goes to storage in one call, so a failure reports one error for the
            // batch.
            storageService.delete(fileCodes);
        } catch (Exception e) {
            log.error("删除文件失败：", e);
            return ApiResult.fail(ExceptionUtil.getRootCause(e).getMessage());
        }

        return ApiResult.ok(fileCodes);
    }

    @Override
    public ApiResult<Boolean> existsAll(String fileCode) {
        if (StrUtil.isBlank(fileCode)) {
            return ApiResult.fail("文件的唯一标识为空");
        }

        try {
            FileObjDTO<T> fileObjDTO = storageService.getByFileCode(fileCode);
            // Existence is just whether the lookup returned a non-null DTO.
            return ApiResult.ok(fileObjDTO != null);
        } catch (Exception e) {
            log.error("判断文件是否存在失败：", e);
            return ApiResult.fail(ExceptionUtil.getRootCause(e).getMessage());
        }
    }

    @Override
    public ApiResult<Boolean> existsAll(List<String> fileCodes) {
        if (CollectionUtil.isEmpty(fileCodes)) {
            return ApiResult.fail("文件的唯一标识为空");
        }

        List<FileObjDTO<T>> files = null;
        try {
            files = storageService.queryByFileCode(fileCodes);
        } catch (Exception e) {
            log.error("判断文件是否存在失败：", e);
            // Unlike the other handlers, this one reports the top-level exception message with a
            // prefix, not the root cause.
            return ApiResult.fail("判断文件是否存在失败：" + e.getMessage());
        }

        // Any requested code at all means an empty result cannot cover them, so the answer is
        // false.
        if (CollectionUtil.isEmpty(files)) {
            return ApiResult.ok(false);
        }

        // Example: requesting [a, b, a] when storage returns a and b gives the set {a, b}, and
        // every entry is found, so the result is true; if only a comes back, the loop stops at b
        // and returns false.
        Set<String> fileCodeExists = files.stream().map(FileObjDTO::getFileCode)
                .collect(Collectors.toSet());

        for (String fileCode : fileCodes) {
            if (!fileCodeExists.contains(fileCode)) {
                return ApiResult.ok(false);
            }
        }
        return ApiResult.ok(true);
    }

    @Override
    public ApiResult<FileObjRespVO<T>> get(String fileCode) {
        if (StrUtil.isBlank(fileCode)) {
            return ApiResult.fail("文件的唯一标识为空");
        }

        FileObjDTO<T> fileObjDTO = null;
        try {
            fileObjDTO = storageService.getByFileCode(fileCode);
        } catch (Exception e) {
            log.error("获取文件是否存在失败：", e);
            return ApiResult.fail(ExceptionUtil.getRootCause(e).getMessage());
        }

        if (fileObjDTO == null) {
            return ApiResult.fail("文件不存在");
        }

        // The handler builds the response object from the stored DTO.
        return ApiResult.ok(handlable.uploadDtoToRespVo(fileObjDTO));
    }

    @Override
    public ApiResult<FileObjDTO<T>> getForDto(String fileCode) {
        if (StrUtil.isBlank(fileCode)) {
            return ApiResult.fail("文件的唯一标识为空");
        }

        FileObjDTO<T> fileObjDTO = null;
        try {
            fileObjDTO = storageService.getByFileCode(fileCode);
        } catch (Exception e) {
            log.error("获取文件是否存在失败：", e);
            return ApiResult.fail(ExceptionUtil.getRootCause(e).getMessage());
        }

        if (fileObjDTO == null) {
            return ApiResult.fail("文件不存在");
        }

        // fillFileObj changes the DTO in place before it is returned.
        handlable.fillFileObj(fileObjDTO);
        return ApiResult.ok(fileObjDTO);
    }

    @Override
    public ApiResult<List<FileObjRespVO<T>>> query(List<String> fileCodes) {
        if (CollectionUtil.isEmpty(fileCodes)) {
            return ApiResult.fail("文件的唯一标识为空");
        }

        List<FileObjDTO<T>> files = null;
        try {
            files = storageService.queryByFileCode(fileCodes);
        } catch (Exception e) {
            log.error("判断文件是否存在失败：", e);
            return ApiResult.fail(ExceptionUtil.getRootCause(e).getMessage());
        }

        if (CollectionUtil.isEmpty(files)) {
            return ApiResult.ok(Collections.emptyList());
        }

        // Results follow the order storage returns them in; codes with no stored file are simply
        // absent, not reported as errors.
        List<FileObjRespVO<T>> respVOList = files.stream().map(handlable::uploadDtoToRespVo).collect(Collectors.toList());
        return ApiResult.ok(respVOList);
    }

    @Override
    public ApiResult<List<FileObjDTO<T>>> queryDto(List<String> fileCodes) {
        if (CollectionUtil.isEmpty(fileCodes)) {
            return ApiResult.fail("文件的唯一标识为空");
        }

        List<FileObjDTO<T>> files = null;
        try {
            files = storageService.queryByFileCode(fileCodes);
        } catch (Exception e) {
            log.error("判断文件是否存在失败：", e);
            return ApiResult.fail(ExceptionUtil.getRootCause(e).getMessage());
        }

        if (CollectionUtil.isEmpty(files)) {
            return ApiResult.ok(Collections.emptyList());
        }

        // A parallel stream fills the DTOs concurrently, so fillFileObj must tolerate being called
        // from several threads at once.
        files.parallelStream().forEach(handlable::fillFileObj);

        return ApiResult.ok(files);
    }

    private Resource byte2Resource(byte[] file, String filename) {
        // Overrides getFilename because Spring's ByteArrayResource has no file name of its own;
        // this lets later steps see the caller's name.
        return new ByteArrayResource(file) {
            @Override
            @Nonnull
            public String getDescription() {
                return "byte文件流";
            }

            @Override
            public String getFilename() {
                return filename;
            }
        };
    }
    /**
     * Shared by both public upload methods once the input is wrapped; each stage can end the
     * upload early with a failed or substitute result.
     */
    private ApiResult<FileObjRespVO<T>> upload(UploadFileParam<T> uploadFileParam) {
        String msg = validateUploadFile(uploadFileParam);
        if (msg != null) {
            return ApiResult.fail("上传文件失败，" + msg);
        }

        // A non-null result from beforeHandle is returned as is, and nothing is stored.
        ApiResult<FileObjRespVO<T>> result = handlable.beforeHandle(uploadFileParam);
        if (result != null) {
            return result;
        }

        FileObjDTO<T> fileObj = null;

        try {
            // The handler turns the request parameters into the DTO that storage persists; storage
            // exceptions become failed results.
            fileObj = storageService.upload(handlable.paramToUploadDTO(uploadFileParam));
        } catch (Exception e) {
            log.error("文件存储失败：", e);
            msg = ExceptionUtil.getRootCause(e).getMessage();
            return ApiResult.fail(msg);
        }

        // Children are handled only after the parent is stored, so processors get the stored
        // parent. A BusinessException thrown by the child upload callback is not caught here and
        // leaves upload as an exception.
        dealChildFile(uploadFileParam, fileObj);

        // msg is always null at this point, because both failure paths above have already
        // returned.
        return handlable.afterHandle(uploadFileParam, fileObj, msg);
    }

    private UploadFileParam<T> wrapperUploadFile(Resource uploadFile, Map<String, String[]> uploadParam) throws IOException {
        if (uploadFile == null) {
            throw new BusinessException("上传的文件为空");
        }
        return FileUploadUtil.resource2UploadFileParam(uploadFile, uploadParam);
    }

    private String validateUploadFile(UploadFileParam<T> uploadFileParam) {
        if (validatableList.isEmpty()) {
            return null;
        }
        String msg = null;
        for (Validatable<T> validatable: validatableList) {
            msg = validatable.validate(uploadFileParam);
            if (msg != null) {
                return msg;
            }
        }
        return null;
    }

    private void dealChildFile(UploadFileParam<T> uploadFileParam, FileObjDTO<T> parentFile) {
        if (childProcessorList.isEmpty()) {
            return;
        }
        // Child names are read from the request parameters under the child key; if the key is
        // missing or its array is empty, no child is processed.
        String[] childrenFile = uploadFileParam.getUploadParam().get(ConstantsFile.PARAM_NAME_CHILD);
        if (ArrayUtil.isEmpty(childrenFile)) {
            return;
        }
        // Every processor is offered every child name. A name accepted by two processors is
        // processed twice, and processors run in list order.
        for (ChildProcessor<T> processor : childProcessorList) {
            for (String child : childrenFile) {
                if (processor.accept(child)) {
                    // The callback lets a processor store derived files through the same storage
                    // service, wrapping its checked exceptions in a BusinessException.
                    processor.process(uploadFileParam, parentFile, fileUploadDTO -> {
                        try {
                            return storageService.upload(fileUploadDTO);
                        } catch (Exception e) {
                            log.error("处理子文件失败：", e);
                            throw new BusinessException("上传文件失败");
                        }
                    });
                }
            }
        }
    }
}
