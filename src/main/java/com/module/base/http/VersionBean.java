/*
 * Jackson data holder for one app version record: each field maps to a capitalized JSON key
 * through @JsonProperty, with plain getters and setters. All values arrive as strings, including
 * sizes and dates, except ReleaseDescription, which is a list of strings. Keys missing from the
 * JSON leave the matching field null.
 */
package com.module.base.http;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON keys are skipped rather than failing deserialization, so extra keys in the response
 * do not break this mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionBean implements Serializable {

    /**
     * The explicit key names matter because the fields start with capitals; each annotation binds
     * its field to the exact JSON key regardless of Java bean naming.
     */
    @JsonProperty("BaseVersionCode")
    private String BaseVersionCode;

    @JsonProperty("OS")
    private String OS;

    @JsonProperty("ReleaseVersion")
    private String ReleaseVersion;

    @JsonProperty("ReleaseDateTime")
    private String ReleaseDateTime;

    @JsonProperty("PackageDownloadUrl")
    private String PackageDownloadUrl;

    @JsonProperty("PackageFileSize")
    private String PackageFileSize;

    @JsonProperty("SystemRequirements")
    private String SystemRequirements;

    /**
     * Bound to one JSON array of strings; an absent key leaves null, not an empty list.
     */
    @JsonProperty("ReleaseDescription")
    private List<String> ReleaseDescription;

    /**
     * VersionCode and BaseVersionCode are separate keys, both kept as strings, so any numeric
     * comparison needs parsing by the caller.
     */
    @JsonProperty("VersionCode")
    private String VersionCode;

    public String getBaseVersionCode() {
        return BaseVersionCode;
    }

    public void setBaseVersionCode(String BaseVersionCode) {
        this.BaseVersionCode = BaseVersionCode;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getReleaseVersion() {
        return ReleaseVersion;
    }

    public void setReleaseVersion(String ReleaseVersion) {
        this.ReleaseVersion = ReleaseVersion;
    }

    public String getReleaseDateTime() {
        return ReleaseDateTime;
    }

    public void setReleaseDateTime(String ReleaseDateTime) {
        this.ReleaseDateTime = ReleaseDateTime;
    }

    public String getPackageDownloadUrl() {
        return PackageDownloadUrl;
    }

    public void setPackageDownloadUrl(String PackageDownloadUrl) {
        this.PackageDownloadUrl = PackageDownloadUrl;
    }

    public String getPackageFileSize() {
        return PackageFileSize;
    }

    public void setPackageFileSize(String PackageFileSize) {
        this.PackageFileSize = PackageFileSize;
    }

    public String getSystemRequirements() {
        return SystemRequirements;
    }

    public void setSystemRequirements(String SystemRequirements) {
        this.SystemRequirements = SystemRequirements;
    }

    public List<String> getReleaseDescription() {
        return ReleaseDescription;
    }

    public void setReleaseDescription(List<String> ReleaseDescription) {
        this.ReleaseDescription = ReleaseDescription;
    }

    public String getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(String VersionCode) {
        this.VersionCode = VersionCode;
    }
}
