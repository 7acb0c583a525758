// Stand-in for the platform's ExceptionArgs: the description, detail, reason and advice arguments of a ServiceException.
package com.huawei.bsp.remoteservice.exception;

public class ExceptionArgs {
    private String[] descArgs;

    private String[] detailArgs;

    private String[] reasonArgs;

    private String[] adviceArgs;

    public String[] getDescArgs() {
        return descArgs;
    }

    public void setDescArgs(String[] descArgs) {
        this.descArgs = descArgs;
    }

    public String[] getDetailArgs() {
        return detailArgs;
    }

    public void setDetailArgs(String[] detailArgs) {
        this.detailArgs = detailArgs;
    }

    public String[] getReasonArgs() {
        return reasonArgs;
    }

    public void setReasonArgs(String[] reasonArgs) {
        this.reasonArgs = reasonArgs;
    }

    public String[] getAdviceArgs() {
        return adviceArgs;
    }

    public void setAdviceArgs(String[] adviceArgs) {
        this.adviceArgs = adviceArgs;
    }
}
