package com.el.coordinator.core.common.api;

import java.io.Serializable;

import lombok.Data;

/**
 * 替身（stub）：代替厂商 el-coordinator 的库中的同名类，只有本项目调用的成员。
 */
@Data
public class ApiResult<T> implements Serializable {

    private boolean success;

    private String msg;

    private T data;

    public static <T> ApiResult<T> ok(T data) {
        ApiResult<T> result = new ApiResult<>();
        result.setSuccess(true);
        result.setMsg("操作成功");
        result.setData(data);
        return result;
    }

    public static <T> ApiResult<T> fail(String msg) {
        ApiResult<T> result = new ApiResult<>();
        result.setMsg(msg);
        return result;
    }
}
