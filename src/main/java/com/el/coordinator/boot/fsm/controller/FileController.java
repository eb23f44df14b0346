/*
 * Exposes the file service over REST under /com/file/v1 for upload, single and batch lookup, image
 * preview, download, and single and batch deletion. Each endpoint is a thin delegate that hands
 * its path variable, request body or response stream to FileService and returns the ApiResult the
 * service produces. The preview and download endpoints give the service the servlet output stream,
 * so file bytes are written straight into the HTTP response. Only download catches an error
 * itself; the other endpoints let exceptions propagate.
 */
package com.el.coordinator.boot.fsm.controller;

import cn.hutool.extra.servlet.ServletUtil;

import com.el.coordinator.boot.fsm.common.ConstantsFile;
import com.el.coordinator.boot.fsm.model.vo.FileObjRespVO;
import com.el.coordinator.boot.fsm.service.FileService;
import com.el.coordinator.core.common.api.ApiResult;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;
import com.github.xiaoymin.knife4j.annotations.ApiSupport;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件控制层
 */
@Api(tags = "文件服务")
@ApiSupport(author = "zhang san", order = 1)
@RestController
@RequestMapping(value = "/com/file/v1", produces = "application/json")
public class FileController {

    private static final Logger log = LoggerFactory.getLogger(FileController.class);

    /**
     * The controller keeps no state besides this service, so all file behaviour lives behind it.
     */
    @Autowired
    private FileService fileService;

    @ApiOperation("上传单文件")
    @ApiOperationSupport(order = 1)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "file", value = "要上传的文件", required = true),
            @ApiImplicitParam(name = ConstantsFile.PARAM_NAME_CHILD, value = "子文件标识", paramType = "form")
    })
    @PostMapping("/upload")
    public ApiResult<FileObjRespVO<?>> upload(HttpServletRequest request, MultipartFile file) {
        // Every request parameter, including the child flag form field, is collected into a map
        // and passed along with the file, so the child flag reaches the service without its own
        // method argument.
        return fileService.upload(file, ServletUtil.getParams(request));
    }

    @ApiOperation("查询单个文件信息")
    @ApiOperationSupport(order = 2)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "fileCode", value = "文件唯一标识", required = true)
    })
    @GetMapping("/{fileCode}")
    public ApiResult<FileObjRespVO<?>> get(@PathVariable String fileCode) {
        return fileService.get(fileCode);
    }

    @ApiOperation("查询多个文件信息")
    @ApiOperationSupport(order = 2)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "fileCodes", value = "文件唯一标识", required = true,
                              dataTypeClass = String.class, allowMultiple = true)
    })
    @PostMapping("/query")
    public ApiResult<List<FileObjRespVO<?>>> query(@RequestBody List<String> fileCodes) {
        // The codes arrive as a JSON array in the POST body and are forwarded as is, including an
        // empty list or repeated codes.
        return fileService.query(fileCodes);
    }

    @ApiOperation("显示图片")
    @ApiOperationSupport(order = 3)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "fileCode", value = "文件唯一标识", required = true),
            @ApiImplicitParam(name = "thumbnail", value = "是否预览缩略图", defaultValue = "true")
    })
    @GetMapping("/{fileCode}/show")
    public ApiResult<String> show(@PathVariable String fileCode, Boolean thumbnail, HttpServletResponse response) throws Exception {
        // The thumbnail child flag is sent only when thumbnail is explicitly true. A missing
        // parameter binds to null and, like false, sends null, so the documented default of true
        // is not applied by this code.
        return fileService.preview(fileCode, response.getOutputStream(),
                thumbnail != null && thumbnail ? ConstantsFile.PARAM_FILE_CHILD_IMG_THUMBNAIL : null);
    }

    @ApiOperation("下载文件")
    @ApiOperationSupport(order = 4)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "fileCode", value = "文件唯一标识", required = true)
    })
    @GetMapping("/{fileCode}/download")
    public ApiResult<String> download(@PathVariable String fileCode, HttpServletResponse response) {
        // An IOException, such as failing to obtain the response stream, is logged and returned as
        // a failed ApiResult instead of propagating as it does in show.
        try {
            // Null is passed where show can pass the thumbnail flag, so download never asks the
            // service for the thumbnail child.
            return fileService.download(fileCode, response.getOutputStream(), null);
        } catch (IOException e) {
            log.error("下载文件失败:", e);
            return ApiResult.fail("下载文件失败！");
        }
    }

    @ApiOperation("删除文件")
    @ApiOperationSupport(order = 5)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "fileCode", value = "文件唯一标识", required = true)
    })
    @DeleteMapping("/{fileCode}")
    public ApiResult<String> delete(@PathVariable String fileCode) {
        return fileService.delete(fileCode);
    }

    @ApiOperation("批量删除文件")
    @ApiOperationSupport(order = 5)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "fileCodes", value = "文件唯一标识", required = true,
                              dataTypeClass = String.class, allowMultiple = true)
    })
    @DeleteMapping("/delete")
    public ApiResult<List<String>> deleteByIdBatch(@RequestBody List<String> fileCodes) {
        // This overload of delete takes the codes from the JSON request body and returns the
        // service's list result instead of the single-code string.
        return fileService.delete(fileCodes);
    }
}
