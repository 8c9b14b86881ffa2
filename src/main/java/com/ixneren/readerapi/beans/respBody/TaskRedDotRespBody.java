package com.ixneren.readerapi.beans.respBody;

/**
 * 任务红点的响应（data 部分）
 */
public class TaskRedDotRespBody {
}
