/*
 * Holds the settings Spring binds from properties under el.fsm: storage type, upload size limit,
 * blocked suffixes, and nested local and remote storage sections. The class is a component whose
 * fields are filled through Lombok-generated setters. The nested local and remote objects are
 * created eagerly, so they start non-null even when none of their keys are set. The size and
 * suffix validators read maxFileSize and blockSuffix from this object on each upload.
 */
package com.el.coordinator.boot.fsm.config;

import com.el.coordinator.boot.fsm.common.StorageEnum;

import java.time.Duration;
import java.util.List;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.util.unit.DataSize;

/**
 * 文件服务配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "el.fsm")
public class FileConfigProperties {

    /**
     * 存储方式
     */
    private StorageEnum storageType;

    /**
     * 上传文件大小上限
     */
    private DataSize maxFileSize;

    /**
     * 禁止上传的文件后缀
     */
    private List<String> blockSuffix;

    /**
     * 本地存储配置
     */
    private StorageLocal local = new StorageLocal();

    /**
     * 远程存储配置
     */
    private StorageRemote remote = new StorageRemote();

    /**
     * Bound from el.fsm.local; path stays null unless it is configured.
     */
    @Data
    public static class StorageLocal {

        /**
         * 存储目录
         */
        private String path;
    }

    /**
     * Bound from el.fsm.remote; when unset, the timeouts default to 10 seconds for connecting and
     * 60 seconds for reading.
     */
    @Data
    public static class StorageRemote {

        /**
         * 文件服务器地址
         */
        private String serverUrl;

        /**
         * 项目标识
         */
        private String projectFlag;

        /**
         * 连接超时时间
         */
        private Duration serverConnectTimeout = Duration.ofSeconds(10);

        /**
         * 读取超时时间
         */
        private Duration serverReadTimeout = Duration.ofSeconds(60);
    }
}
