/*
 * Holds shared string constants for child parameters; the private constructor stops instantiation.
 */
package com.el.coordinator.boot.fsm.common;

public class ConstantsFile {

    public static final String PARAM_NAME_CHILD = "_child";

    public static final String PARAM_FILE_CHILD_IMG_THUMBNAIL = "imgThumbnail";

    private ConstantsFile() {
    }

}
