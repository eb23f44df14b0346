/*
 * Carries descriptive metadata for one stored file: its code, name, size, suffix, MIME type,
 * business file type, upload time, five free-form string attributes and a caller-typed extraInfo
 * payload of type T. It is a plain mutable bean with no validation, so any field may be null.
 * Equality, hashing and the string form all cover the same thirteen fields. Because equals and
 * hashCode use the same fields, two instances that compare equal always produce the same hash.
 */
package com.el.coordinator.boot.fsm.model.dto;

import com.el.coordinator.boot.fsm.common.FileTypeEnum;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * 文件信息(不包含文件本身)
 *
 */
public class FileObjDTO<T> implements Serializable {

    /**
     * 文件编号。
     */
    private String fileCode;

    /**
     * 名称。名称应该为原文件名称，包含文件后缀名。
     */
    private String originalName;

    /**
     * 文件大小。
     */
    private Long fileSize;

    /**
     * 文件后缀
     */
    private String suffix;

    /**
     * MIME类型
     */
    private String mimeType;

    /**
     * 文件类型。不同的类型为业务中不同种类的文档
     */
    private FileTypeEnum fileType;

    /**
     * 上传时间
     */
    private LocalDateTime uploadTime;

    /**
     * 拓展字段1
     */
    private String attribute1;

    /**
     * 拓展字段2
     */
    private String attribute2;

    /**
     * 拓展字段3
     */
    private String attribute3;

    /**
     * 拓展字段4
     */
    private String attribute4;

    /**
     * 拓展字段5
     */
    private String attribute5;

    /**
     * 额外信息
     */
    private T extraInfo;

    /**
     * Getters return the stored reference itself. extraInfo is the only field whose type is not
     * fixed here, so changes made to a returned extraInfo object show up in this DTO, in equals
     * and in hashCode.
     */
    public String getFileCode() {
        return fileCode;
    }

    public String getOriginalName() {
        return originalName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getMimeType() {
        return mimeType;
    }

    public FileTypeEnum getFileType() {
        return fileType;
    }

    public LocalDateTime getUploadTime() {
        return uploadTime;
    }

    public String getAttribute1() {
        return attribute1;
    }

    public String getAttribute2() {
        return attribute2;
    }

    public String getAttribute3() {
        return attribute3;
    }

    public String getAttribute4() {
        return attribute4;
    }

    public String getAttribute5() {
        return attribute5;
    }

    public T getExtraInfo() {
        return extraInfo;
    }

    /**
     * Setters accept null and do no checks. Changing any field after the instance was added to a
     * HashSet or used as a HashMap key changes its hash code, so that entry can no longer be
     * found.
     */
    public void setFileCode(final String fileCode) {
        this.fileCode = fileCode;
    }

    public void setOriginalName(final String originalName) {
        this.originalName = originalName;
    }

    public void setFileSize(final Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setSuffix(final String suffix) {
        this.suffix = suffix;
    }

    public void setMimeType(final String mimeType) {
        this.mimeType = mimeType;
    }

    public void setFileType(final FileTypeEnum fileType) {
        this.fileType = fileType;
    }

    public void setUploadTime(final LocalDateTime uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setAttribute1(final String attribute1) {
        this.attribute1 = attribute1;
    }

    public void setAttribute2(final String attribute2) {
        this.attribute2 = attribute2;
    }

    public void setAttribute3(final String attribute3) {
        this.attribute3 = attribute3;
    }

    public void setAttribute4(final String attribute4) {
        this.attribute4 = attribute4;
    }

    public void setAttribute5(final String attribute5) {
        this.attribute5 = attribute5;
    }

    public void setExtraInfo(final T extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public boolean equals(final Object o) {
        // Identity shortcut: an instance equals itself without any field being compared.
        if (o == this) return true;
        // The instanceof test rejects null and other classes. The generic argument is erased at
        // runtime, so a FileObjDTO<String> and a FileObjDTO<Integer> are compared field by field
        // and can be equal, for example when both have a null extraInfo.
        if (!(o instanceof FileObjDTO)) return false;
        final FileObjDTO<?> other = (FileObjDTO<?>) o;
        // Asks the other object whether it accepts this one. A subclass that overrides canEqual to
        // require its own type makes the comparison false from both sides, which keeps equals
        // symmetric.
        if (!other.canEqual(this)) return false;
        final Object this$fileSize = this.getFileSize();
        final Object other$fileSize = other.getFileSize();
        // Every field uses this null-safe comparison: both null counts as equal, exactly one null
        // means unequal, and otherwise the value's equals decides. Long compares by numeric value,
        // so two distinct Long objects holding 2048 match.
        if (this$fileSize == null ? other$fileSize != null : !this$fileSize.equals(other$fileSize)) return false;
        final Object this$fileCode = this.getFileCode();
        final Object other$fileCode = other.getFileCode();
        if (this$fileCode == null ? other$fileCode != null : !this$fileCode.equals(other$fileCode)) return false;
        final Object this$originalName = this.getOriginalName();
        final Object other$originalName = other.getOriginalName();
        if (this$originalName == null ? other$originalName != null : !this$originalName.equals(other$originalName))
            return false;
        final Object this$suffix = this.getSuffix();
        final Object other$suffix = other.getSuffix();
        if (this$suffix == null ? other$suffix != null : !this$suffix.equals(other$suffix)) return false;
        final Object this$mimeType = this.getMimeType();
        final Object other$mimeType = other.getMimeType();
        if (this$mimeType == null ? other$mimeType != null : !this$mimeType.equals(other$mimeType)) return false;
        final Object this$fileType = this.getFileType();
        final Object other$fileType = other.getFileType();
        // Enum constants are singletons, so this equals check amounts to an identity comparison.
        if (this$fileType == null ? other$fileType != null : !this$fileType.equals(other$fileType)) return false;
        final Object this$uploadTime = this.getUploadTime();
        final Object other$uploadTime = other.getUploadTime();
        // LocalDateTime equality needs the same date and time down to the nanosecond, so upload
        // times one nanosecond apart make the DTOs unequal.
        if (this$uploadTime == null ? other$uploadTime != null : !this$uploadTime.equals(other$uploadTime))
            return false;
        final Object this$attribute1 = this.getAttribute1();
        final Object other$attribute1 = other.getAttribute1();
        if (this$attribute1 == null ? other$attribute1 != null : !this$attribute1.equals(other$attribute1))
            return false;
        final Object this$attribute2 = this.getAttribute2();
        final Object other$attribute2 = other.getAttribute2();
        if (this$attribute2 == null ? other$attribute2 != null : !this$attribute2.equals(other$attribute2))
            return false;
        final Object this$attribute3 = this.getAttribute3();
        final Object other$attribute3 = other.getAttribute3();
        if (this$attribute3 == null ? other$attribute3 != null : !this$attribute3.equals(other$attribute3))
            return false;
        final Object this$attribute4 = this.getAttribute4();
        final Object other$attribute4 = other.getAttribute4();
        if (this$attribute4 == null ? other$attribute4 != null : !this$attribute4.equals(other$attribute4))
            return false;
        final Object this$attribute5 = this.getAttribute5();
        final Object other$attribute5 = other.getAttribute5();
        if (this$attribute5 == null ? other$attribute5 != null : !this$attribute5.equals(other$attribute5))
            return false;
        final Object this$extraInfo = this.getExtraInfo();
        final Object other$extraInfo = other.getExtraInfo();
        // extraInfo defers to T's own equals. If T does not override it, two separately built but
        // identical payloads compare unequal because Object.equals checks identity.
        if (this$extraInfo == null ? other$extraInfo != null : !this$extraInfo.equals(other$extraInfo)) return false;
        return true;
    }

    /**
     * Returns true for any FileObjDTO, subclasses included. A subclass that adds fields must
     * override this so that equality with a plain FileObjDTO is refused from both sides.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof FileObjDTO;
    }

    @Override
    public int hashCode() {
        // Folds each field into result as result*59 plus the field's hash, using 43 for null. For
        // example, with fileSize and fileCode both null the first two steps give 1*59+43=102, then
        // 102*59+43=6061. int overflow simply wraps.
        final int PRIME = 59;
        int result = 1;
        final Object $fileSize = this.getFileSize();
        result = result * PRIME + ($fileSize == null ? 43 : $fileSize.hashCode());
        final Object $fileCode = this.getFileCode();
        result = result * PRIME + ($fileCode == null ? 43 : $fileCode.hashCode());
        final Object $originalName = this.getOriginalName();
        result = result * PRIME + ($originalName == null ? 43 : $originalName.hashCode());
        final Object $suffix = this.getSuffix();
        result = result * PRIME + ($suffix == null ? 43 : $suffix.hashCode());
        final Object $mimeType = this.getMimeType();
        result = result * PRIME + ($mimeType == null ? 43 : $mimeType.hashCode());
        final Object $fileType = this.getFileType();
        result = result * PRIME + ($fileType == null ? 43 : $fileType.hashCode());
        final Object $uploadTime = this.getUploadTime();
        result = result * PRIME + ($uploadTime == null ? 43 : $uploadTime.hashCode());
        final Object $attribute1 = this.getAttribute1();
        result = result * PRIME + ($attribute1 == null ? 43 : $attribute1.hashCode());
        final Object $attribute2 = this.getAttribute2();
        result = result * PRIME + ($attribute2 == null ? 43 : $attribute2.hashCode());
        final Object $attribute3 = this.getAttribute3();
        result = result * PRIME + ($attribute3 == null ? 43 : $attribute3.hashCode());
        final Object $attribute4 = this.getAttribute4();
        result = result * PRIME + ($attribute4 == null ? 43 : $attribute4.hashCode());
        final Object $attribute5 = this.getAttribute5();
        result = result * PRIME + ($attribute5 == null ? 43 : $attribute5.hashCode());
        final Object $extraInfo = this.getExtraInfo();
        // Because extraInfo is included, T's hashCode must agree with its equals, or equal DTOs
        // could hash differently.
        result = result * PRIME + ($extraInfo == null ? 43 : $extraInfo.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields appear as the text null, and extraInfo and uploadTime are rendered through
        // their own toString.
        return "FileObjDTO(fileCode=" + this.getFileCode() + ", originalName=" + this.getOriginalName() + ", fileSize=" + this.getFileSize() + ", suffix=" + this.getSuffix() + ", mimeType=" + this.getMimeType() + ", fileType=" + this.getFileType() + ", uploadTime=" + this.getUploadTime() + ", attribute1=" + this.getAttribute1() + ", attribute2=" + this.getAttribute2() + ", attribute3=" + this.getAttribute3() + ", attribute4=" + this.getAttribute4() + ", attribute5=" + this.getAttribute5() + ", extraInfo=" + this.getExtraInfo() + ")";
    }
}
