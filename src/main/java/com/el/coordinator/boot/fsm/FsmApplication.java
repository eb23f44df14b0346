/*
 * Starts the Spring Boot file service and registers an ElFsmConfigurationCustomizer bean that
 * contributes no validators and no child processors of its own.
 */
package com.el.coordinator.boot.fsm;

import com.el.coordinator.boot.fsm.config.ElFsmConfigurationCustomizer;
import com.el.coordinator.boot.fsm.config.child.ChildProcessor;
import com.el.coordinator.boot.fsm.config.validator.Validatable;

import java.util.Collections;
import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * 文件服务启动类
 */
@SpringBootApplication
public class FsmApplication {

    public static void main(String[] args) {
        SpringApplication.run(FsmApplication.class, args);
    }

    /**
     * 不添加自定义的校验器和处理器，使用FileConfiguration内置的
     */
    @Bean
    public ElFsmConfigurationCustomizer<Object> elFsmConfigurationCustomizer() {
        // Both lists come from Collections.emptyList(), which is immutable, so any caller that
        // tries to add to them gets UnsupportedOperationException.
        return new ElFsmConfigurationCustomizer<>() {
            @Override
            public List<Validatable<Object>> getValidators() {
                return Collections.emptyList();
            }

            @Override
            public List<ChildProcessor<Object>> getChildProcessors() {
                return Collections.emptyList();
            }
        };
    }
}
