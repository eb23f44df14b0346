package com.el.coordinator.file.api;

import com.el.coordinator.core.common.api.ApiResult;
import com.el.coordinator.core.common.exception.BusinessException;
import com.el.coordinator.core.common.jpa.vo.PagingVO;
import com.el.coordinator.file.parameter.CreatFileUploadInfoParam;
import com.el.coordinator.file.parameter.FileUploadInfoQueryParam;
import com.el.coordinator.file.parameter.StartFileUploadParam;
import com.el.coordinator.file.vo.CreatFileUploadInfoVO;
import com.el.coordinator.file.vo.FileUploadInfoVO;
import com.el.coordinator.file.vo.StartFileUploadVO;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestTemplate;

/**
 * 替身（stub）：代替厂商 el-coordinator 的文件服务器（FSM）客户端，只有本项目调用的成员。
 * 用给定的 RestTemplate 通过 HTTP 调用 serverUrl 上的文件服务器（stubs 中的 FsmStandInServer）。
 */
public class FsmApiRequest {

    private final String serverUrl;

    private final RestTemplate restTemplate;

    public FsmApiRequest(String serverUrl, RestTemplate restTemplate) {
        this.serverUrl = serverUrl;
        this.restTemplate = restTemplate;
    }

    /**
     * 申请上传：得到文件编号和上传令牌
     */
    public ApiResult<CreatFileUploadInfoVO> applyFileUploadInfo(CreatFileUploadInfoParam param) {
        return call(HttpMethod.POST, "/fsm/upload/apply", new HttpEntity<>(param),
                new ParameterizedTypeReference<ApiResult<CreatFileUploadInfoVO>>() {
                });
    }

    /**
     * 上传文件内容
     */
    public ApiResult<StartFileUploadVO> startFileUploadResource(Resource resource, StartFileUploadParam param) {
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        body.add("file", resource);
        body.add("fileCode", param.getFileCode());
        body.add("fileToKen", param.getFileToKen());
        return call(HttpMethod.POST, "/fsm/upload/start", new HttpEntity<>(body),
                new ParameterizedTypeReference<ApiResult<StartFileUploadVO>>() {
                });
    }

    /**
     * 下载文件：整个读入后写到输出流
     */
    public void download(String fileCode, String childFlag, OutputStream outputStream) throws IOException {
        byte[] bytes = readFile(fileCode, childFlag, response -> StreamUtils.copyToByteArray(response.getBody()));
        outputStream.write(bytes);
    }

    /**
     * 下载文件：边读边写到输出流
     */
    public void downloadStreaming(String fileCode, String childFlag, OutputStream outputStream) {
        readFile(fileCode, childFlag, response -> StreamUtils.copy(response.getBody(), outputStream));
    }

    public ApiResult<String> deleteFile(String fileCode) {
        return call(HttpMethod.DELETE, "/fsm/{fileCode}", null,
                new ParameterizedTypeReference<ApiResult<String>>() {
                }, fileCode);
    }

    public ApiResult<FileUploadInfoVO> findFileCodeOne(String fileCode) {
        return call(HttpMethod.GET, "/fsm/{fileCode}", null,
                new ParameterizedTypeReference<ApiResult<FileUploadInfoVO>>() {
                }, fileCode);
    }

    public ApiResult<PagingVO<FileUploadInfoVO>> search(FileUploadInfoQueryParam param) {
        return call(HttpMethod.POST, "/fsm/search", new HttpEntity<>(param),
                new ParameterizedTypeReference<ApiResult<PagingVO<FileUploadInfoVO>>>() {
                });
    }

    private <R> ApiResult<R> call(HttpMethod method, String path, HttpEntity<?> entity,
                                  ParameterizedTypeReference<ApiResult<R>> type, Object... uriVariables) {
        return restTemplate.exchange(serverUrl + path, method, entity, type, uriVariables).getBody();
    }

    private <R> R readFile(String fileCode, String childFlag, ResponseExtractor<R> extractor) {
        try {
            return restTemplate.execute(serverUrl + "/fsm/{fileCode}/download?childFlag={childFlag}", HttpMethod.GET,
                    null, extractor, fileCode, childFlag);
        } catch (HttpClientErrorException.NotFound e) {
            // 文件服务器以文本回答失败原因
            throw new BusinessException(e.getResponseBodyAsString(StandardCharsets.UTF_8));
        }
    }
}
