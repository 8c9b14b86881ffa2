package com.ixneren.readerapi.beans.respBody;

/**
 * 阅读时长任务的响应（data 部分）
 */
public class TaskReaderTimeRespBody {
}
