/*
 * Holds a result code with message and description strings. Whatever a constructor does not
 * receive is filled from OpenApiFeedback.getErrorMessage for the code.
 */
package com.quararex.login;

import com.quararex.util.openapi.OpenApiFeedback;

/**
 * 返回结果实体类
 *
 */
public final class ResultInfo{
    /**
     * <data>结果代码</data>
     */
    public int code;
    /**
     * <data>消息内容</data>
     */
    public String message = "";
    /**
     * <data>错误内容描述</data>
     */
    public String description = "";

    /**
     * 仅凭代码初始化，消息和描述均取自代码对应的信息
     * @param code
     */
    public ResultInfo(int code){
        this.code = code;
        // With only a code, the message and the description come from the same lookup and are
        // equal.
        this.message = OpenApiFeedback.getErrorMessage(this.code);
        this.description = OpenApiFeedback.getErrorMessage(this.code);
    }

    /**
     * 带消息初始化，描述取自代码对应的信息
     * @param code
     * @param message
     */
    public ResultInfo(int code, String message){
        this.code = code;
        this.message = message;
        // The caller's message is kept, and only the description is looked up.
        this.description = OpenApiFeedback.getErrorMessage(this.code);
    }

    /**
     * 带描述信息消息初始化
     * @param code
     * @param message
     * @param description
     */
    public ResultInfo(int code, String message, String description){
        this.code = code;
        this.message = message;
        // No lookup happens, and the passed values are stored as given, nulls included.
        this.description = description;
    }
}
