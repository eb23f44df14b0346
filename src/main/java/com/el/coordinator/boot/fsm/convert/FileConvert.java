/*
 * Declares a MapStruct mapper that turns an upload parameter into the file response VO; target
 * properties without a matching source are skipped silently instead of reported.
 */
package com.el.coordinator.boot.fsm.convert;

import com.el.coordinator.boot.fsm.common.UploadFileParam;
import com.el.coordinator.boot.fsm.model.vo.FileObjRespVO;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 文件转换映射
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface FileConvert {

    /**
     * Shared instance; Mappers.getMapper finds the implementing class named after this interface
     * with an Impl suffix.
     */
    FileConvert INSTANCE = Mappers.getMapper(FileConvert.class);

    /**
     * 上传文件参数转vo
     *
     * @param uploadFileParam 上传文件参数
     * @return FileObjRespVO
     */
    @Mappings({
            // fileSize is deliberately not copied, so callers must set it on the returned VO
            // themselves.
            @Mapping(target = "fileSize", ignore = true)
    })
    FileObjRespVO uploadFileParam2VO(UploadFileParam uploadFileParam);
}
