package com.el.coordinator.core.common.jpa.vo;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 替身（stub）：代替厂商 el-coordinator 的库中的同名类，只有本项目调用的成员。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PagingVO<T> implements Serializable {

    private long total;

    private List<T> records;
}
