package com.cysarex.ichebao.model;

public class AppVersion {
    /**
     * version is a plain string that nothing here parses or compares.
     */
    public String version;//版本号
    public String path;//升级文件路径
    public String desc;//描述
}
