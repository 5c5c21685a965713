package com.elnevel.bean;

/**
 * A call from the web page: the id of its callback and its arguments.
 */
public class JsParamsBean {
    private String funcId;
    private ArgsBean args = new ArgsBean();

    public String getFuncId() {
        return funcId;
    }

    public void setFuncId(String funcId) {
        this.funcId = funcId;
    }

    public ArgsBean getArgs() {
        return args;
    }

    public void setArgs(ArgsBean args) {
        this.args = args;
    }
}
