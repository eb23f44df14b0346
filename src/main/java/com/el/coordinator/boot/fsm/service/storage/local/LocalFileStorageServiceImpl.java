/*
 * Stores uploaded files in one local directory taken from configuration, naming each by a
 * snowflake-generated code plus the original extension, while child files of a parent go into a
 * subdirectory named parentCode_childFlag. Upload copies the upload stream to disk and builds the
 * returned DTO from the upload parameters, whereas lookups rebuild DTOs from what is on disk
 * (name, length, modification time). The constructor runs init, which sets storageDir, before any
 * other method can use it. Subdirectory names built from caller input pass through
 * resolveStorageSubDir so they stay under the storage directory.
 */
package com.el.coordinator.boot.fsm.service.storage.local;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.el.coordinator.boot.fsm.config.FileConfigProperties;
import com.el.coordinator.boot.fsm.model.dto.FileObjDTO;
import com.el.coordinator.boot.fsm.model.dto.FileUploadDTO;
import com.el.coordinator.boot.fsm.service.storage.FileStorageService;
import com.el.coordinator.boot.fsm.util.FileUploadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.io.IOUtils;
import org.springframework.core.io.Resource;

/**
 * 本地文件存储服务
 */
@Slf4j
public class LocalFileStorageServiceImpl<T> implements FileStorageService<T> {

    private final FileConfigProperties.StorageLocal storageLocal;

    /**
     * Supplies the numeric string used as both the file code and the base of the stored filename;
     * worker and datacenter ids are fixed at 1.
     */
    private final Snowflake snowflake = new Snowflake(1L, 1L);

    /**
     * Set by init during construction and read by every lookup, upload and query.
     */
    private File storageDir = null;


    public LocalFileStorageServiceImpl(FileConfigProperties.StorageLocal storageLocal) {
        this.storageLocal = storageLocal;
        init();
    }

    @Override
    public FileObjDTO<T> upload(FileUploadDTO<T> uploadDTO) throws Exception {

        checkForUpload(uploadDTO);

        // 生成文件编号
        String fileCode = snowflake.nextIdStr();
        Resource resource = uploadDTO.getFileParam().getUploadFile();
        // Keeps only the extension of the uploaded resource, e.g. "report.pdf" with code "123"
        // gives "123.pdf", and a name with no extension gives just "123".
        String extName = FileUtil.extName(resource.getFilename());
        String filename = fileCode + (StrUtil.isBlank(extName) ? "" : "." + extName);

        // 写入文件
        write2File(uploadDTO, filename, fileCode);

        // 上传文件对象
        return this.convert2FileObjDTO(uploadDTO, fileCode);
    }

    @Override
    public void download(String fileCode, String childFlag, OutputStream outputStream) throws Exception {

        // 1.查找文件
        File file = this.findFile(fileCode, childFlag);
        // findFile returns null both when nothing matches and when a child subdirectory name is
        // rejected or empty.
        if (file == null) {
            throw new IllegalArgumentException("下载文件不存在");
        }

        // 2.写入输出流
        try (FileInputStream inputStream = new FileInputStream(file)) {
            IOUtils.copy(inputStream, outputStream);
        } finally {
            // The caller's stream is closed here even when the copy fails; a failed close is
            // ignored so the copy exception, if any, is the one that propagates.
            try {
                outputStream.close();
            } catch (IOException e) {
                // 关闭失败忽略
            }
        }
    }

    @Override
    public void downloadStreaming(String fileCode, String childFlag, OutputStream outputStream) throws Exception {
        // 本地不实现，与文件下载一致
        download(fileCode, childFlag, outputStream);
    }

    @Override
    public void delete(String fileCode) throws Exception {
        // Passing a null child flag makes findFile search only top-level files by main name, so
        // files inside parentCode_childFlag directories are not matched here.
        File file = this.findFile(fileCode, null);
        FileUtil.del(file);
    }

    @Override
    public void delete(List<String> fileCodes) throws Exception {
        // Codes are deleted one by one; an exception stops the loop and leaves later codes
        // untouched.
        for (String fileCode : fileCodes) {
            delete(fileCode);
        }
    }

    @Override
    public FileObjDTO<T> getByFileCode(String fileCode) throws Exception {
        File file = this.findFile(fileCode, null);
        if (file == null) {
            return null;
        }

        // 存储文件转对象
        return this.convert2FileObjDTO(file);
    }

    @Override
    public List<FileObjDTO<T>> queryByFileCode(List<String> fileCodes) throws Exception {
        // 文件名为 {fileCode}.{后缀}，子文件目录为 {fileCode}_{子文件标识}
        File[] files = storageDir.listFiles((dir, name) -> {
            for (String fileCode : fileCodes) {
                // Takes the text before the first dot or underscore, so "123.pdf" and the child
                // directory "123_THUMB" both match code "123", and a name with neither character
                // is compared whole.
                if (fileCode.equals(name.split("[._]", 2)[0])) {
                    return true;
                }
            }
            return false;
        });
        if (ArrayUtil.isNotEmpty(files)) {
            return Arrays.stream(files)
                    .flatMap(t -> {
                        // Plain files are returned as-is; matched directories are expanded one
                        // level into their files, and an empty or unreadable directory contributes
                        // nothing.
                        if (t.isFile()) {
                            return List.of(t).stream();
                        }

                        File[] children = t.listFiles();
                        if (children == null || children.length == 0) {
                            return Stream.empty();
                        }

                        return Arrays.stream(children);
                    })
                    .map(this::convert2FileObjDTO)
                    .collect(Collectors.toList());
        }

        // Also reached when listFiles returns null because the directory could not be read.
        return Collections.emptyList();
    }

    private void init() {
        String path = storageLocal.getPath();
        Assert.notBlank(path, "本地文件服务创建失败，path为空");

        // A failed mkdirs throws, so construction aborts rather than leaving a service without a
        // usable directory.
        storageDir = new File(path);
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                throw new RuntimeException("创建文件夹失败：" + path);
            }
        }
    }

    /**
     * 上传文件检查
     *
     * @param uploadDTO 上传文件
     */
    private void checkForUpload(FileUploadDTO<T> uploadDTO) {

        // A parent code without a child flag is rejected because the child subdirectory name is
        // parentCode_childFlag.
        if (StrUtil.isNotBlank(uploadDTO.getParentFileCode())) {
            Assert.notBlank(uploadDTO.getChildFlag(), "子文件标识为空");
        }

    }

    /**
     * 写入文件
     *
     * @param uploadDTO 上传参数
     * @param fileName  文件名称
     */
    private void write2File(FileUploadDTO<T> uploadDTO, String fileName, String fileCode) {

        File newFile = null;

        // 1. 存储有父文件，单独新建文件夹
        if (StrUtil.isBlank(uploadDTO.getParentFileCode())) {
            newFile = new File(storageDir, fileName);
        } else {
            // Returns null when the name would resolve outside the storage directory or to the
            // directory itself, e.g. a parent code of "..".
            File dir = resolveStorageSubDir(uploadDTO.getParentFileCode() + "_" + uploadDTO.getChildFlag());
            if (dir == null) {
                throw new IllegalArgumentException("文件路径不合法");
            }
            if (!dir.exists()) {
                // The mkdirs result is ignored; if it fails, opening the FileOutputStream throws
                // and the error surfaces through the catch below.
                dir.mkdirs();
            }

            newFile = new File(dir, fileName);
        }

        // 2. 写入文件
        try (InputStream inputStream = uploadDTO.getFileParam().getUploadFile().getInputStream();
             FileOutputStream outputStream = new FileOutputStream(newFile)) {
            IoUtil.copy(inputStream, outputStream);
        } catch (IOException e) {
            // IOException is rethrown unchecked, so upload callers see a RuntimeException rather
            // than the declared checked type.
            throw new RuntimeException(e);
        }
    }

    private FileObjDTO<T> convert2FileObjDTO(FileUploadDTO<T> uploadDTO, String fileCode) {

        FileObjDTO<T> fileObjDTO = new FileObjDTO<>();
        fileObjDTO.setFileCode(fileCode);
        fileObjDTO.setOriginalName(uploadDTO.getFileParam().getOriginalName());
        // Size comes from the upload parameters, not from the length of the file just written.
        fileObjDTO.setFileSize(uploadDTO.getFileParam().getFileSize().toBytes());
        fileObjDTO.setSuffix(uploadDTO.getFileParam().getSuffix());
        fileObjDTO.setMimeType(uploadDTO.getFileParam().getMimeType());
        fileObjDTO.setFileType(uploadDTO.getFileParam().getFileType());
        // Upload time is the current clock here, while DTOs rebuilt from disk use the file's
        // last-modified time.
        fileObjDTO.setUploadTime(LocalDateTime.now());

        fileObjDTO.setAttribute1(uploadDTO.getAttribute1());
        fileObjDTO.setAttribute2(uploadDTO.getAttribute2());
        fileObjDTO.setAttribute3(uploadDTO.getAttribute3());
        fileObjDTO.setAttribute4(uploadDTO.getAttribute4());
        fileObjDTO.setAttribute5(uploadDTO.getAttribute5());

        return fileObjDTO;
    }

    private FileObjDTO<T> convert2FileObjDTO(File file) {

        FileObjDTO<T> fileObjDTO = new FileObjDTO<>();
        String filename = file.getName();
        // Splits at the first dot, so "123.tar.gz" gives code "123", while the suffix below uses
        // the last extension, "gz"; the stored name is used as original name because the uploaded
        // name is not kept on disk.
        int dotIndex = filename.indexOf(".");
        if (dotIndex < 0) {
            fileObjDTO.setFileCode(filename);
        } else {
            fileObjDTO.setFileCode(filename.substring(0, dotIndex));
        }
        fileObjDTO.setOriginalName(filename);
        fileObjDTO.setFileSize(file.length());
        fileObjDTO.setSuffix(FileUtil.extName(filename));
        fileObjDTO.setMimeType(FileUtil.getMimeType(filename));
        fileObjDTO.setFileType(FileUploadUtil.obtainFileType(fileObjDTO.getMimeType()));
        fileObjDTO.setUploadTime(LocalDateTime.ofInstant(Instant.ofEpochMilli(file.lastModified()), ZoneId.systemDefault()));

        return fileObjDTO;
    }

    /**
     * 查询文件
     *
     * @param fileCode  文件编号
     * @param childFlag 子文件标识
     * @return 存储文件
     */
    private File findFile(String fileCode, String childFlag) {

        // 1. 无子文件的查找顶层目录
        if (StrUtil.isBlank(childFlag) || "DEFAULT".equals(childFlag)) {
            // mainName drops the last extension, so "123.pdf" matches "123" while child
            // directories such as "123_THUMB" do not; a blank or "DEFAULT" flag lands here, and
            // only the first match is returned, in the order listFiles gives.
            File[] files = storageDir.listFiles((dir, name) -> fileCode.equals(FileUtil.mainName(name)));
            if (files == null || files.length == 0) {
                return null;
            }

            return files[0];
        }

        // 2.存在子文件，查找文件夹
        File dir = resolveStorageSubDir(fileCode + "_" + childFlag);
        if (dir == null) {
            return null;
        }
        // Any file in the child directory is taken, since it holds files named by their own codes
        // rather than by the parent code.
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        return files[0];
    }

    /**
     * 解析存储目录下的子目录，超出存储目录时返回null
     *
     * @param name 子目录名称
     * @return 子目录
     */
    private File resolveStorageSubDir(String name) {
        // Both paths are normalized before comparison, e.g. base /data with name "a/../../etc"
        // resolves to /etc, which fails startsWith, and "." resolves to the base itself; on
        // success the File is built from the unnormalized name.
        Path base = storageDir.toPath().toAbsolutePath().normalize();
        Path target = base.resolve(name).normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            return null;
        }
        return new File(storageDir, name);
    }
}
