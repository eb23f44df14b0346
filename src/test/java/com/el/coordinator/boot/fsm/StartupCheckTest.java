/*
 * Starts FsmApplication without a web server under different settings. It checks that startup
 * refuses a bad storage configuration with a specific root-cause message, and that validators from
 * a caller's configuration customizer are applied to uploads.
 */
package com.el.coordinator.boot.fsm;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.el.coordinator.boot.fsm.config.ElFsmConfigurationCustomizer;
import com.el.coordinator.boot.fsm.config.child.ChildProcessor;
import com.el.coordinator.boot.fsm.config.validator.Validatable;
import com.el.coordinator.boot.fsm.service.FileService;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

class StartupCheckTest {

    @Test
    void startRefusesAMissingOrUnservedStorageType() {
        // hasRootCauseMessage looks through the wrapping startup exceptions to the innermost
        // cause.
        assertThatThrownBy(() -> start("--el.fsm.storage-type="))
                .hasRootCauseMessage("文件服务配置有误，storageType不能为空");
        // With CUSTOMIZE the application refuses to start unless it finds a usable
        // FileStorageService bean, and this run supplies none.
        assertThatThrownBy(() -> start("--el.fsm.storage-type=CUSTOMIZE"))
                .hasRootCauseMessage("文件服务配置有误，未发现有效的FileStorageService的bean");
    }

    @Test
    @SuppressWarnings("unchecked")
    void startAddsTheCustomizersValidators() {
        // OwnValidator is registered as an extra source beside FsmApplication, and
        // try-with-resources closes the context afterwards.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(FsmApplication.class, OwnValidator.class)
                .web(WebApplicationType.NONE).run("--el.fsm.local.path=target/test-fsm")) {
            FileService<Object> fileService = context.getBean(FileService.class);
            byte[] text = "草稿".getBytes(StandardCharsets.UTF_8);
            // A non-null validator result refuses the upload, and its text is prefixed with the
            // upload-failure message.
            assertThat(fileService.upload(text, "draft.txt").getMsg()).isEqualTo("上传文件失败，不收草稿");
            assertThat(fileService.upload(text, "note.txt").isSuccess()).isTrue();
        }
    }

    private static void start(String storageType) {
        // run throws when the start fails, and a start that succeeds is closed straight away.
        new SpringApplicationBuilder(FsmApplication.class).web(WebApplicationType.NONE).run(storageType).close();
    }

    /**
     * 调用方用 List.of 给出自己的校验器
     */
    static class OwnValidator {

        @Bean
        @Primary
        ElFsmConfigurationCustomizer<Object> ownCustomizer() {
            return new ElFsmConfigurationCustomizer<>() {
                @Override
                public List<Validatable<Object>> getValidators() {
                    // Returning null accepts the file, and any text returned becomes the refusal
                    // reason.
                    return List.of(param -> param.getOriginalName().startsWith("draft") ? "不收草稿" : null);
                }

                @Override
                public List<ChildProcessor<Object>> getChildProcessors() {
                    return Collections.emptyList();
                }
            };
        }
    }
}
