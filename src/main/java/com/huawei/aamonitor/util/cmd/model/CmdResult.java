package com.huawei.aamonitor.util.cmd.model;

/**
 * 命令执行结果
 */
public class CmdResult {
    private final String retCode;

    private final String message;

    /**
     * 构造函数
     *
     * @param retCode exit code as text, "0" on success
     * @param message output of the command, never null
     */
    public CmdResult(String retCode, String message) {
        this.retCode = retCode;
        this.message = message == null ? "" : message;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getMessage() {
        return message;
    }
}
