/*
 * Wires the file service into Spring. It picks a storage backend from the configured storage type
 * and supplies a default file handler. It then builds the service from the storage, the handler, a
 * validator list and a child-processor list. Both lists start with whatever the customizer bean
 * supplies and then get the built-in entries appended, so custom entries come first in list order.
 * Storage and handler beans defined elsewhere replace these defaults, but the service itself is
 * always built here.
 */
package com.el.coordinator.boot.fsm.config;

import cn.hutool.core.util.ObjectUtil;

import com.el.coordinator.boot.fsm.common.StorageEnum;
import com.el.coordinator.boot.fsm.config.child.ChildProcessor;
import com.el.coordinator.boot.fsm.config.child.ThumbnailImageProcessor;
import com.el.coordinator.boot.fsm.config.handler.Handlable;
import com.el.coordinator.boot.fsm.config.handler.SimpleFileHandler;
import com.el.coordinator.boot.fsm.config.validator.BlockSuffixValidator;
import com.el.coordinator.boot.fsm.config.validator.FileSizeValidator;
import com.el.coordinator.boot.fsm.config.validator.Validatable;
import com.el.coordinator.boot.fsm.service.FileService;
import com.el.coordinator.boot.fsm.service.impl.FileServiceImpl;
import com.el.coordinator.boot.fsm.service.storage.FileStorageService;
import com.el.coordinator.boot.fsm.service.storage.local.LocalFileStorageServiceImpl;
import com.el.coordinator.boot.fsm.service.storage.remote.RemoteFileStorageServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FileConfiguration<T> {

    private static final Logger log = LoggerFactory.getLogger(FileConfiguration.class);

    @Autowired
    private FileConfigProperties fileConfigProperties;

    /**
     * Required bean whose validator and child-processor lists may each be null.
     */
    @Autowired
    private ElFsmConfigurationCustomizer<T> configurationCustomizer;

    /**
     * Created only when no other FileStorageService bean exists. A null type or CUSTOMIZE throws
     * during bean creation, because reaching here with CUSTOMIZE means the application defined no
     * storage bean of its own.
     */
    @Bean
    @ConditionalOnMissingBean(FileStorageService.class)
    public FileStorageService fileStorageService() {
        StorageEnum storageEnum = fileConfigProperties.getStorageType();
        if (storageEnum == null) {
            throw new IllegalArgumentException("文件服务配置有误，storageType不能为空");
        }
        if (storageEnum == StorageEnum.CUSTOMIZE) {
            throw new IllegalArgumentException("文件服务配置有误，未发现有效的FileStorageService的bean");
        }
        // Any storage type other than LOCAL, null or CUSTOMIZE falls through to the remote
        // implementation.
        if (storageEnum == StorageEnum.LOCAL) {
            return createLocalStorageService();
        } else {
            return createRemoteStorageService();
        }
    }

    @Bean
    @ConditionalOnMissingBean(Handlable.class)
    public Handlable<T> simpleFileHandler() {
        return new SimpleFileHandler<>();
    }

    /**
     * Takes whichever storage and handler beans are in the context, whether defaults or custom.
     */
    @Bean
    public FileService<T> fileService(FileStorageService<T> fileStorageService, Handlable<T> handlable) {
        List<Validatable<T>> validatableList = createValidatableList();
        List<ChildProcessor<T>> childProcessorList = createChildProcessorList();
        return new FileServiceImpl<>(fileStorageService, validatableList, childProcessorList, handlable);
    }

    private FileStorageService<T> createLocalStorageService() {
        return new LocalFileStorageServiceImpl<>(fileConfigProperties.getLocal());
    }

    private FileStorageService<T> createRemoteStorageService() {
        return new RemoteFileStorageServiceImpl<>(fileConfigProperties.getRemote());
    }

    private List<Validatable<T>> createValidatableList() {
        // Copies the customizer's validators into a new mutable list, treating null as empty, so
        // the appends below never modify the customizer's own list.
        List<Validatable<T>> validatableList = new ArrayList<>(ObjectUtil.defaultIfNull(
                configurationCustomizer.getValidators(),
                Collections.emptyList()
        ));
        // The size validator and the blocked-suffix validator are always added after any custom
        // validators, and each gets the shared file properties.
        validatableList.add(new FileSizeValidator<>(fileConfigProperties));
        validatableList.add(new BlockSuffixValidator<>(fileConfigProperties));
        return validatableList;
    }

    private List<ChildProcessor<T>> createChildProcessorList() {
        // Same null-safe copy as for validators, so a null processor list just yields the
        // thumbnail processor alone.
        List<ChildProcessor<T>> processorList = new ArrayList<>(ObjectUtil.defaultIfNull(
                configurationCustomizer.getChildProcessors(),
                Collections.emptyList()
        ));
        // The thumbnail processor is always appended last.
        processorList.add(new ThumbnailImageProcessor<>());
        return processorList;
    }
}
