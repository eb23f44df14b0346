/*
 * Enumerates the three media categories an uploaded file can fall into, each with a fixed
 * description.
 */
package com.el.coordinator.boot.fsm.common;

public enum FileTypeEnum {

    IMAGE("图片"),

    AUDIO("音频"),

    VIDEO("视频");

    private final String desc;

    FileTypeEnum(final String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
