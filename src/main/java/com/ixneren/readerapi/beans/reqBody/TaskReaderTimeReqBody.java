/*
 * Three public, mutable fields with no constructor logic or validation of any kind.
 */
package com.ixneren.readerapi.beans.reqBody;

/**
 * 阅读时长任务的请求参数，以字符串提交
 */
public class TaskReaderTimeReqBody {
    public String startTime;
    public String endTime;
    public String chapterNum;
}
