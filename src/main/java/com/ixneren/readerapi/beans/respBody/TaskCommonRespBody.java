package com.ixneren.readerapi.beans.respBody;

/**
 * 任务通用的响应（data 部分）；调用方不读取其中字段
 */
public class TaskCommonRespBody {
}
