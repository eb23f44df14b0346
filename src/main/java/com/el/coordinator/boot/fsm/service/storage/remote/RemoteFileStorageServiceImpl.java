/*
 * Stores files on a remote file service over HTTP, implementing the storage contract by delegating
 * to an FsmApiRequest client. The constructor checks the remote settings and builds that client on
 * a RestTemplate with the configured connect and read timeouts, so every other method depends on
 * construction having succeeded. An upload takes two remote calls in order: one creates upload
 * info and returns a file code and token, and one sends the file content with them. Downloads,
 * deletes and lookups go straight to the client, and any unsuccessful ApiResult becomes a
 * BusinessException carrying the remote message.
 */
package com.el.coordinator.boot.fsm.service.storage.remote;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.el.coordinator.boot.fsm.config.FileConfigProperties;
import com.el.coordinator.boot.fsm.model.dto.FileObjDTO;
import com.el.coordinator.boot.fsm.model.dto.FileUploadDTO;
import com.el.coordinator.boot.fsm.service.storage.FileStorageService;
import com.el.coordinator.boot.fsm.util.FileUploadUtil;
import com.el.coordinator.core.common.api.ApiResult;
import com.el.coordinator.core.common.exception.BusinessException;
import com.el.coordinator.core.common.jpa.vo.PagingVO;
import com.el.coordinator.file.api.FsmApiRequest;
import com.el.coordinator.file.enums.FsmUploadAttributeEnum;
import com.el.coordinator.file.enums.FsmUploadTypeEnum;
import com.el.coordinator.file.parameter.CreatFileUploadInfoParam;
import com.el.coordinator.file.parameter.FileUploadInfoQueryParam;
import com.el.coordinator.file.parameter.StartFileUploadParam;
import com.el.coordinator.file.vo.CreatFileUploadInfoVO;
import com.el.coordinator.file.vo.FileUploadInfoVO;
import com.el.coordinator.file.vo.StartFileUploadVO;

import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.core.io.Resource;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Slf4j
public class RemoteFileStorageServiceImpl<T> implements FileStorageService<T> {

    /**
     * Supplies the server URL, project flag and timeouts; read during construction and again by
     * every upload for the project flag.
     */
    private final FileConfigProperties.StorageRemote configProperties;

    /**
     * Assigned once by initApiRequest during construction, then shared by all remote operations.
     */
    private FsmApiRequest apiRequest;

    public RemoteFileStorageServiceImpl(FileConfigProperties.StorageRemote fileConfigProperties) {
        this.configProperties = fileConfigProperties;
        // Construction fails here if serverUrl or projectFlag is blank, so an instance never
        // exists without a working client.
        this.init();
    }

    /**
     * The order of steps is required: startUpload needs the file code and token returned by the
     * authorization step, and a failure in either step throws before anything is mapped.
     */
    @Override
    public FileObjDTO<T> upload(FileUploadDTO<T> uploadDTO) {

        // 1. 上传授权
        CreatFileUploadInfoVO creatFileUploadInfoVO = this.applyAuthForUpload(uploadDTO);

        // 2. 上传文件
        StartFileUploadVO startFileUploadVO = this.startUpload(uploadDTO.getFileParam().getUploadFile(), creatFileUploadInfoVO);

        // 3. VO转换DTO
        return this.vo2DTO(startFileUploadVO);
    }

    @Override
    public void download(String fileCode, String childFlag, OutputStream outputStream) throws Exception {

        // 下载文件
        apiRequest.download(fileCode, childFlag, outputStream);
    }

    @Override
    public void downloadStreaming(String fileCode, String childFlag, OutputStream outputStream) throws Exception {

        // Same arguments as download, but routed to the client's streaming download call.
        apiRequest.downloadStreaming(fileCode, childFlag, outputStream);
    }

    @Override
    public void delete(String fileCode) throws Exception {
        apiRequest.deleteFile(fileCode);
    }

    @Override
    public void delete(List<String> fileCodes) throws Exception {
        // Codes are deleted one at a time; an exception on one code stops the loop, leaving
        // earlier codes deleted and later ones untouched.
        for (String fileCode : fileCodes) {
            apiRequest.deleteFile(fileCode);
        }
    }

    @Override
    public FileObjDTO<T> getByFileCode(String fileCode) throws Exception {

        ApiResult<FileUploadInfoVO> queryResult = apiRequest.findFileCodeOne(fileCode);
        // An unsuccessful result is turned into a BusinessException with the remote message rather
        // than mapping empty data.
        if (!queryResult.isSuccess()) {
            throw new BusinessException(queryResult.getMsg());
        }

        return this.vo2DTO(queryResult.getData());
    }

    @Override
    public List<FileObjDTO<T>> queryByFileCode(List<String> fileCodes) throws Exception {

        FileUploadInfoQueryParam queryParam = new FileUploadInfoQueryParam();
        queryParam.setFileCode(fileCodes);
        // 页数据记录设置为文件编号个数
        queryParam.setSize(fileCodes.size());

        ApiResult<PagingVO<FileUploadInfoVO>> queryResult = apiRequest.search(queryParam);
        if (!queryResult.isSuccess()) {
            throw new BusinessException(queryResult.getMsg());
        }

        // No records yields an empty list instead of mapping nothing from a null or empty page.
        if (CollectionUtil.isEmpty(queryResult.getData().getRecords())) {
            return Collections.emptyList();
        }

        // collect keeps the encounter order of the returned records even though mapping runs in
        // parallel.
        return queryResult.getData().getRecords()
                .parallelStream()
                .map(this::vo2DTO)
                .collect(Collectors.toList());
    }

    private void init() {
        // Hutool's Assert throws an IllegalArgumentException with this message when the value is
        // null, empty or whitespace only.
        Assert.notBlank(configProperties.getServerUrl(), "文件服务配置失败，serverUrl不能为空");
        Assert.notBlank(configProperties.getProjectFlag(), "文件服务配置失败，projectFlag不能为空");

        // Api请求初始化
        initApiRequest();
    }

    private void initApiRequest() {

        // The builder takes a supplier, so the timeout-configured request factory is built from
        // the current configuration when the template is created.
        RestTemplate restTemplate = new RestTemplateBuilder()
                .requestFactory(this::getClientHttpRequestFactory)
                .build();

        this.apiRequest = new FsmApiRequest(configProperties.getServerUrl(), restTemplate);
    }

    private ClientHttpRequestFactory getClientHttpRequestFactory() {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        // The Duration settings are converted to whole milliseconds as int, the unit the factory
        // expects; for example five seconds becomes 5000.
        requestFactory.setConnectTimeout((int) this.configProperties.getServerConnectTimeout().toMillis());
        requestFactory.setReadTimeout((int) this.configProperties.getServerReadTimeout().toMillis());
        return requestFactory;
    }

    /**
     * 创建文件上传信息
     *
     * @param uploadDTO 上传对象
     * @return 远程服务文件授权
     */
    private CreatFileUploadInfoVO applyAuthForUpload(FileUploadDTO<T> uploadDTO) {

        CreatFileUploadInfoParam uploadInfoParam = new CreatFileUploadInfoParam();
        // Tenant, business, attribute, type and uploader code are fixed values sent with every
        // upload; only the project comes from configuration.
        uploadInfoParam.setTenant("EL");
        uploadInfoParam.setProject(configProperties.getProjectFlag());
        uploadInfoParam.setBusiness("common");
        uploadInfoParam.setAttribute(FsmUploadAttributeEnum.ACTIVITY);
        uploadInfoParam.setType(FsmUploadTypeEnum.FILE);
        uploadInfoParam.setUploaderCode("backend");

        // blankToDefault sends an empty or whitespace-only parent code or child flag as null, so
        // the remote side sees the field as unset.
        uploadInfoParam.setParentFileCode(StrUtil.blankToDefault(uploadDTO.getParentFileCode(), null));
        uploadInfoParam.setChildFlag(StrUtil.blankToDefault(uploadDTO.getChildFlag(), null));

        uploadInfoParam.setAttribute1(uploadDTO.getAttribute1());
        uploadInfoParam.setAttribute2(uploadDTO.getAttribute2());
        uploadInfoParam.setAttribute3(uploadDTO.getAttribute3());
        uploadInfoParam.setAttribute4(uploadDTO.getAttribute4());
        uploadInfoParam.setAttribute5(uploadDTO.getAttribute5());

        // The returned data carries the file code and token that startUpload must send back.
        ApiResult<CreatFileUploadInfoVO> authResult = apiRequest.applyFileUploadInfo(uploadInfoParam);
        if (!authResult.isSuccess()) {
            throw new BusinessException(authResult.getMsg());
        }

        return authResult.getData();
    }

    /**
     * 开始上传
     *
     * @param resource              文件Resource
     * @param creatFileUploadInfoVO 远程文件授权
     * @return 远程服务文件
     */
    private StartFileUploadVO startUpload(Resource resource, CreatFileUploadInfoVO creatFileUploadInfoVO) {

        StartFileUploadParam startFileUploadParam = new StartFileUploadParam();
        // The file code and token from the authorization step identify which prepared upload this
        // content belongs to.
        startFileUploadParam.setFileCode(creatFileUploadInfoVO.getFileCode());
        startFileUploadParam.setFileToKen(creatFileUploadInfoVO.getFileToKen());

        ApiResult<StartFileUploadVO> uploadResult = apiRequest.startFileUploadResource(resource, startFileUploadParam);
        if (!uploadResult.isSuccess()) {
            throw new BusinessException(uploadResult.getMsg());
        }

        return uploadResult.getData();
    }

    /**
     * Maps an upload result to the DTO; the file type is not read from the remote data but derived
     * from the MIME type by FileUploadUtil.
     */
    private FileObjDTO<T> vo2DTO(StartFileUploadVO uploadVO) {
        FileObjDTO<T> fileObjDTO = new FileObjDTO<>();
        fileObjDTO.setFileCode(uploadVO.getFileCode());
        fileObjDTO.setOriginalName(uploadVO.getOriginalName());
        fileObjDTO.setFileSize(uploadVO.getFileSize());
        fileObjDTO.setSuffix(uploadVO.getSuffix());
        fileObjDTO.setMimeType(uploadVO.getMimeType());
        fileObjDTO.setFileType(FileUploadUtil.obtainFileType(uploadVO.getMimeType()));
        fileObjDTO.setUploadTime(uploadVO.getCreated());

        fileObjDTO.setAttribute1(uploadVO.getAttribute1());
        fileObjDTO.setAttribute2(uploadVO.getAttribute2());
        fileObjDTO.setAttribute3(uploadVO.getAttribute3());
        fileObjDTO.setAttribute4(uploadVO.getAttribute4());
        fileObjDTO.setAttribute5(uploadVO.getAttribute5());

        return fileObjDTO;
    }

    /**
     * Same mapping as the upload overload, applied to lookup results so getByFileCode and
     * queryByFileCode return DTOs shaped like upload's.
     */
    private FileObjDTO<T> vo2DTO(FileUploadInfoVO infoVO) {

        FileObjDTO<T> fileObjDTO = new FileObjDTO<>();
        fileObjDTO.setFileCode(infoVO.getFileCode());
        fileObjDTO.setOriginalName(infoVO.getOriginalName());
        fileObjDTO.setFileSize(infoVO.getFileSize());
        fileObjDTO.setSuffix(infoVO.getSuffix());
        fileObjDTO.setMimeType(infoVO.getMimeType());
        fileObjDTO.setFileType(FileUploadUtil.obtainFileType(infoVO.getMimeType()));
        fileObjDTO.setUploadTime(infoVO.getCreated());

        fileObjDTO.setAttribute1(infoVO.getAttribute1());
        fileObjDTO.setAttribute2(infoVO.getAttribute2());
        fileObjDTO.setAttribute3(infoVO.getAttribute3());
        fileObjDTO.setAttribute4(infoVO.getAttribute4());
        fileObjDTO.setAttribute5(infoVO.getAttribute5());

        return fileObjDTO;
    }
}
