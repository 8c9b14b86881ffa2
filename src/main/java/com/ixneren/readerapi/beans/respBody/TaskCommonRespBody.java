package com.ixneren.readerapi.beans.respBody;

/**
 * 任务通用的响应（data 部分）
 */
public class TaskCommonRespBody {
}
