/*
 * Turns a Spring Resource and the request's parameter map into an UploadFileParam. It fills in the
 * file name, byte size, extension, a MIME type guessed from the name, a file category derived from
 * that MIME type's top-level part, and the current time. obtainFileType maps a MIME string to the
 * first FileTypeEnum constant whose lowercase-insensitive name matches its prefix.
 */
package com.el.coordinator.boot.fsm.util;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.el.coordinator.boot.fsm.common.FileTypeEnum;
import com.el.coordinator.boot.fsm.common.UploadFileParam;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Map;

import org.springframework.core.io.Resource;
import org.springframework.util.unit.DataSize;

/**
 * 文件上传工具类
 */
public class FileUploadUtil {

    /**
     * Holds static helpers only; the private constructor blocks instantiation.
     */
    private FileUploadUtil() {
    }

    /**
     * 文件资源转上传参数
     *
     * @param resource    文件资源
     * @param uploadParam 输入参数
     * @return 上传参数
     * @throws IOException 读取文件大小失败
     */
    public static <T> UploadFileParam<T> resource2UploadFileParam(Resource resource, Map<String, String[]> uploadParam) throws IOException {
        String originalName = resource.getFilename();
        // The MIME type is guessed from the name's extension, not from the file content, and can
        // be null for an unknown extension.
        String mimeType = FileUtil.getMimeType(originalName);
        // contentLength() can throw an IOException, which passes to the caller; uploadTime records
        // when this conversion ran.
        return UploadFileParam.<T>builder()
                .uploadParam(uploadParam)
                .uploadFile(resource)
                .fileSize(DataSize.ofBytes(resource.contentLength()))
                .originalName(originalName)
                .suffix(FileUtil.extName(originalName))
                .mimeType(mimeType)
                .fileType(obtainFileType(mimeType))
                .uploadTime(LocalDateTime.now())
                .build();
    }

    /**
     * 根据mime类型获取文件分类
     *
     * @param mimeType mime类型
     * @return 文件分类，不常见的类型为null
     */
    public static FileTypeEnum obtainFileType(String mimeType) {
        for (FileTypeEnum fileType : FileTypeEnum.values()) {
            // Compares the constant's name plus a slash against the MIME prefix, ignoring case; a
            // constant named IMAGE would match image/png. The first match in declaration order
            // wins.
            if (StrUtil.startWithIgnoreCase(mimeType, fileType.name() + "/")) {
                return fileType;
            }
        }
        // Reached when no constant matches, which includes a null mimeType.
        return null;
    }
}
