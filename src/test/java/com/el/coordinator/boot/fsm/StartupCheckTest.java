package com.el.coordinator.boot.fsm;

import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;

class StartupCheckTest {

    @Test
    void startRefusesAMissingOrUnservedStorageType() {
        assertThatThrownBy(() -> start("--el.fsm.storage-type="))
                .hasRootCauseMessage("文件服务配置有误，storageType不能为空");
        assertThatThrownBy(() -> start("--el.fsm.storage-type=CUSTOMIZE"))
                .hasRootCauseMessage("文件服务配置有误，未发现有效的FileStorageService的bean");
    }

    private static void start(String storageType) {
        new SpringApplicationBuilder(FsmApplication.class).web(WebApplicationType.NONE).run(storageType).close();
    }
}
