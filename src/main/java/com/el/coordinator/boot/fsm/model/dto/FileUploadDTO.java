/*
 * Bundles an upload request: a typed UploadFileParam<T>, a parent file code, a child flag string
 * and five free-form string attributes. It is a mutable bean with no validation, so every field
 * may be null. equals, hashCode and toString all cover the same eight fields, so equal objects
 * hash alike. The type parameter T is only passed through to UploadFileParam.
 */
package com.el.coordinator.boot.fsm.model.dto;

import com.el.coordinator.boot.fsm.common.UploadFileParam;

/**
 * 文件上传对象
 *
 */
public class FileUploadDTO<T> {

    // 文件参数
    private UploadFileParam<T> fileParam;

    /**
     * 上一级文件编号。
     */
    private String parentFileCode;

    /**
     * 是否为附件标识。
     */
    private String childFlag;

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
     * Returns the held UploadFileParam itself, so changes made through it affect this DTO's equals
     * and hashCode.
     */
    public UploadFileParam<T> getFileParam() {
        return fileParam;
    }

    public String getParentFileCode() {
        return parentFileCode;
    }

    /**
     * childFlag is a plain string here, and no value of it is interpreted or checked in this
     * class.
     */
    public String getChildFlag() {
        return childFlag;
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

    /**
     * Setters store the argument as given, null included. Mutating a DTO after using it as a hash
     * key changes its hash, and the entry is lost.
     */
    public void setFileParam(final UploadFileParam<T> fileParam) {
        this.fileParam = fileParam;
    }

    public void setParentFileCode(final String parentFileCode) {
        this.parentFileCode = parentFileCode;
    }

    public void setChildFlag(final String childFlag) {
        this.childFlag = childFlag;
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

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        // Rejects null and non-FileUploadDTO objects. The type argument is erased, so DTOs with
        // different T can still be equal if their fields match.
        if (!(o instanceof FileUploadDTO)) return false;
        final FileUploadDTO<?> other = (FileUploadDTO<?>) o;
        // Lets the other side refuse the comparison, so a subclass that overrides canEqual keeps
        // equality symmetric.
        if (!other.canEqual(this)) return false;
        final Object this$fileParam = this.getFileParam();
        final Object other$fileParam = other.getFileParam();
        // fileParam equality is delegated to UploadFileParam's equals. If that class does not
        // override it, two DTOs are equal only when they share the same UploadFileParam instance.
        if (this$fileParam == null ? other$fileParam != null : !this$fileParam.equals(other$fileParam)) return false;
        final Object this$parentFileCode = this.getParentFileCode();
        final Object other$parentFileCode = other.getParentFileCode();
        // Each string field uses the same null-safe pattern: both null are equal, one null is
        // unequal, and otherwise String.equals decides. String.equals is case-sensitive, so parent
        // codes that differ only in case do not match.
        if (this$parentFileCode == null ? other$parentFileCode != null : !this$parentFileCode.equals(other$parentFileCode))
            return false;
        final Object this$childFlag = this.getChildFlag();
        final Object other$childFlag = other.getChildFlag();
        if (this$childFlag == null ? other$childFlag != null : !this$childFlag.equals(other$childFlag)) return false;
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
        // Reaching this point means all eight fields matched.
        return true;
    }

    /**
     * Accepts any FileUploadDTO, subclasses included. A subclass with extra fields must override
     * this to refuse plain instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof FileUploadDTO;
    }

    @Override
    public int hashCode() {
        // Applies result*59 plus the field hash, with 43 for null, over the same eight fields
        // equals compares. With all fields null the first two steps give 102, then 6061, and int
        // overflow wraps.
        final int PRIME = 59;
        int result = 1;
        final Object $fileParam = this.getFileParam();
        result = result * PRIME + ($fileParam == null ? 43 : $fileParam.hashCode());
        final Object $parentFileCode = this.getParentFileCode();
        result = result * PRIME + ($parentFileCode == null ? 43 : $parentFileCode.hashCode());
        final Object $childFlag = this.getChildFlag();
        result = result * PRIME + ($childFlag == null ? 43 : $childFlag.hashCode());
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
        return result;
    }

    @Override
    public String toString() {
        // fileParam is printed through UploadFileParam's toString, and null fields appear as the
        // text null.
        return "FileUploadDTO(fileParam=" + this.getFileParam() + ", parentFileCode=" + this.getParentFileCode() + ", childFlag=" + this.getChildFlag() + ", attribute1=" + this.getAttribute1() + ", attribute2=" + this.getAttribute2() + ", attribute3=" + this.getAttribute3() + ", attribute4=" + this.getAttribute4() + ", attribute5=" + this.getAttribute5() + ")";
    }
}
