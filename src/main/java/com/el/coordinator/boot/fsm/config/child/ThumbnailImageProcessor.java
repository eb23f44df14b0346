/*
 * Generates a thumbnail for an uploaded image and uploads it as a child of the parent file through
 * an upload function supplied by the caller. accept matches only the thumbnail child flag. process
 * skips uploads that are not images, then calls generateThumbnail, which returns either the
 * original resource or a lower-quality copy. buildFileUploadDto then links that result to the
 * parent's file code and attributes before it is passed to the upload function.
 */
package com.el.coordinator.boot.fsm.config.child;

import cn.hutool.core.img.Img;
import cn.hutool.core.util.StrUtil;

import com.el.coordinator.boot.fsm.common.ConstantsFile;
import com.el.coordinator.boot.fsm.common.FileTypeEnum;
import com.el.coordinator.boot.fsm.common.UploadFileParam;
import com.el.coordinator.boot.fsm.model.dto.FileObjDTO;
import com.el.coordinator.boot.fsm.model.dto.FileUploadDTO;
import com.el.coordinator.boot.fsm.util.FileUploadUtil;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.util.unit.DataSize;

/**
 * 生成图片缩略图并上传处理类
 */
public class ThumbnailImageProcessor<T> implements ChildProcessor<T> {

    private static final Logger log = LoggerFactory.getLogger(ThumbnailImageProcessor.class);

    /**
     * 缩略图文件回传最大值为50KB
     */
    private final DataSize SIZE_MAX = DataSize.ofKilobytes(50L);

    /**
     * 缩略图标识
     */
    private final String CHILD_FLAG = ConstantsFile.PARAM_FILE_CHILD_IMG_THUMBNAIL;

    @Override
    public boolean accept(String childType) {
        // StrUtil.equals is null-safe, so a null child type returns false instead of throwing.
        return StrUtil.equals(childType, CHILD_FLAG);
    }

    /**
     * 1.判断是否为图片
     * 2.生成缩略图, 不超过指定大小, 如果父文件小于指定大小,缩略图直接等于父文件
     * 3.上传缩略图,并封装和父文件的关联关系
     *
     * @param uploadFileParam 父文件上传参数
     * @param parentFile      父文件上传后的实体
     * @param uploadMethod    上传方法
     */
    @Override
    public void process(UploadFileParam<T> uploadFileParam, FileObjDTO<T> parentFile, Function<FileUploadDTO<T>, FileObjDTO<T>> uploadMethod) {
        //非图片类型不生成缩略图
        if (uploadFileParam.getFileType() == null || uploadFileParam.getFileType() != FileTypeEnum.IMAGE) {
            // A null file type and any type other than IMAGE both end here, so no child is
            // uploaded and no error is raised.
            return;
        }

        // Only an IOException from reading or writing the image is turned into an unchecked
        // exception here; a RuntimeException thrown by the upload function passes through
        // unchanged.
        try {
            //生成缩略图
            Resource resource = generateThumbnail(uploadFileParam);

            //上传生成的缩略图
            uploadMethod.apply(buildFileUploadDto(resource, parentFile));
        } catch (IOException e) {
            log.error("生成图片缩略图失败：", e);
            // The cause is logged but not chained into the new exception, so the log entry is the
            // only place its stack trace is kept.
            throw new RuntimeException("生成图片缩略图失败");
        }
    }

    /**
     * 构造缩略图上传参数
     *
     * @param resource   生成的缩略图流资源
     * @param parentFile 父文件实体
     * @return uploadDTO
     */
    private FileUploadDTO<T> buildFileUploadDto(Resource resource, FileObjDTO<T> parentFile) throws IOException {
        // The child is tied to its parent by the parent's file code plus the thumbnail flag, and
        // it copies the parent's five extension attributes so both records carry the same values.
        FileUploadDTO<T> fileUploadDTO = new FileUploadDTO<>();
        fileUploadDTO.setFileParam(FileUploadUtil.resource2UploadFileParam(resource, Collections.emptyMap()));
        fileUploadDTO.setParentFileCode(parentFile.getFileCode());
        fileUploadDTO.setChildFlag(CHILD_FLAG);
        fileUploadDTO.setAttribute1(parentFile.getAttribute1());
        fileUploadDTO.setAttribute2(parentFile.getAttribute2());
        fileUploadDTO.setAttribute3(parentFile.getAttribute3());
        fileUploadDTO.setAttribute4(parentFile.getAttribute4());
        fileUploadDTO.setAttribute5(parentFile.getAttribute5());

        return fileUploadDTO;
    }

    /**
     * 压缩文件大小
     *
     * @return fileByteStream
     */
    private Resource generateThumbnail(UploadFileParam<T> uploadFileParam) throws IOException {
        DataSize size = uploadFileParam.getFileSize();
        Resource thumbnail = uploadFileParam.getUploadFile();

        // The original image is decoded before the size check, so this read happens even when the
        // parent resource is returned unchanged below.
        Image image = Img.from(uploadFileParam.getUploadFile().getInputStream()).getImg();

        // The quality factor is the 50 KB limit divided by the parent's content length: a 200 KB
        // image gives 51200 / 204800 = 0.25.
        double max = SIZE_MAX.toBytes();
        Img img = Img.from(image);
        //1.判断大小是否需要压缩
        if (size.compareTo(SIZE_MAX) > 0) {
            //2.按比例压缩
            img.setQuality(max / thumbnail.contentLength());
        } else {
            //不超过指定大小，缩略图直接等于父文件
            return thumbnail;
        }

        //流式写出
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The re-encoded image is buffered fully in memory and exists only as bytes until it is
        // uploaded.
        img.write(outputStream);

        //返回资源
        return new ByteArrayResource(outputStream.toByteArray()) {
            // ByteArrayResource reports no filename by default, so the parent's original name is
            // supplied for the thumbnail upload.
            @Override
            public String getFilename() {
                return uploadFileParam.getOriginalName();
            }
        };
    }
}
