/*
 * Lists the storage choices: local, remote or customized.
 */
package com.el.coordinator.boot.fsm.common;

public enum StorageEnum {

    LOCAL,

    REMOTE,

    CUSTOMIZE

}
