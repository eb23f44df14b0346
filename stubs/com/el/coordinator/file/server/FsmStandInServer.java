package com.el.coordinator.file.server;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.el.coordinator.core.common.api.ApiResult;
import com.el.coordinator.core.common.jpa.vo.PagingVO;
import com.el.coordinator.file.parameter.CreatFileUploadInfoParam;
import com.el.coordinator.file.parameter.FileUploadInfoQueryParam;
import com.el.coordinator.file.vo.CreatFileUploadInfoVO;
import com.el.coordinator.file.vo.FileUploadInfoVO;
import com.el.coordinator.file.vo.StartFileUploadVO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.Data;
import org.springframework.beans.BeanUtils;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 替身（stub）：代替厂商的文件服务器（FSM），供 FsmApiRequest 在本机通过 HTTP 调用。
 * 文件保存在内存中，重启即清空。启动：mvn spring-boot:run -Dstart-class=com.el.coordinator.file.server.FsmStandInServer
 * -Dspring-boot.run.arguments=--server.port=8090
 */
@SpringBootApplication
@RestController
@RequestMapping("/fsm")
public class FsmStandInServer {

    /**
     * 不指定子文件时，客户端传的子文件标识
     */
    private static final String CHILD_DEFAULT = "DEFAULT";

    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();

    public static void main(String[] args) {
        SpringApplication.run(FsmStandInServer.class, args);
    }

    @PostMapping("/upload/apply")
    public ApiResult<CreatFileUploadInfoVO> apply(@RequestBody CreatFileUploadInfoParam param) {
        CreatFileUploadInfoVO auth = new CreatFileUploadInfoVO();
        auth.setFileCode(IdUtil.getSnowflakeNextIdStr());
        auth.setFileToKen(IdUtil.fastSimpleUUID());
        files.put(auth.getFileCode(), new StoredFile(param, auth.getFileToKen()));
        return ApiResult.ok(auth);
    }

    @PostMapping("/upload/start")
    public ApiResult<StartFileUploadVO> start(MultipartFile file, String fileCode, String fileToKen) throws IOException {
        StoredFile stored = files.get(fileCode);
        if (stored == null || !stored.getToken().equals(fileToKen)) {
            return ApiResult.fail("上传授权无效");
        }
        StartFileUploadVO info = new StartFileUploadVO();
        BeanUtils.copyProperties(stored.getApply(), info);
        info.setFileCode(fileCode);
        info.setOriginalName(file.getOriginalFilename());
        info.setFileSize(file.getSize());
        info.setSuffix(FileUtil.extName(file.getOriginalFilename()));
        info.setMimeType(file.getContentType());
        info.setCreated(LocalDateTime.now());
        stored.setBytes(file.getBytes());
        stored.setInfo(info);
        return ApiResult.ok(info);
    }

    @GetMapping("/{fileCode}")
    public ApiResult<FileUploadInfoVO> findOne(@PathVariable String fileCode) {
        StoredFile stored = files.get(fileCode);
        if (stored == null || stored.getInfo() == null) {
            return ApiResult.fail("文件不存在");
        }
        return ApiResult.ok(stored.getInfo());
    }

    @PostMapping("/search")
    public ApiResult<PagingVO<FileUploadInfoVO>> search(@RequestBody FileUploadInfoQueryParam param) {
        List<FileUploadInfoVO> found = files.values().stream()
                .map(StoredFile::getInfo)
                .filter(info -> info != null && param.getFileCode().contains(info.getFileCode()))
                .collect(Collectors.toList());
        List<FileUploadInfoVO> page = found.stream().limit(param.getSize()).collect(Collectors.toList());
        return ApiResult.ok(new PagingVO<>(found.size(), page));
    }

    @GetMapping("/{fileCode}/download")
    public ResponseEntity<byte[]> download(@PathVariable String fileCode, String childFlag) {
        String child = StrUtil.blankToDefault(childFlag, CHILD_DEFAULT);
        StoredFile found = files.values().stream()
                .filter(f -> f.getBytes() != null)
                .filter(f -> CHILD_DEFAULT.equals(child)
                        ? f.getInfo().getFileCode().equals(fileCode)
                        : fileCode.equals(f.getApply().getParentFileCode()) && child.equals(f.getApply().getChildFlag()))
                .findFirst().orElse(null);
        if (found == null) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .contentType(new MediaType(MediaType.TEXT_PLAIN, StandardCharsets.UTF_8))
                    .body("文件不存在".getBytes(StandardCharsets.UTF_8));
        }
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_OCTET_STREAM).body(found.getBytes());
    }

    /**
     * 删除文件及其子文件
     */
    @DeleteMapping("/{fileCode}")
    public ApiResult<String> delete(@PathVariable String fileCode) {
        files.remove(fileCode);
        files.values().removeIf(f -> Objects.equals(fileCode, f.getApply().getParentFileCode()));
        return ApiResult.ok(fileCode);
    }

    @Data
    private static class StoredFile {

        private final CreatFileUploadInfoParam apply;

        private final String token;

        private StartFileUploadVO info;

        private byte[] bytes;
    }
}
