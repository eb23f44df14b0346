/*
 * Lets an implementer supply, for one type T, a list of file validators and a list of child
 * processors.
 */
package com.el.coordinator.boot.fsm.config;

import com.el.coordinator.boot.fsm.config.child.ChildProcessor;
import com.el.coordinator.boot.fsm.config.validator.Validatable;

import java.util.List;

/**
 * T must match across both lists, so validators and processors share one value type.
 */
public interface ElFsmConfigurationCustomizer<T> {

    /**
     * 添加文件校验器
     *
     * @return 校验器列表
     */
    List<Validatable<T>> getValidators();

    /**
     * 添加文件处理器
     *
     * @return 文件处理器列表
     */
    List<ChildProcessor<T>> getChildProcessors();
}
