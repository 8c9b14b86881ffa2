package com.ixneren.readerapi.beans.respBody;

/**
 * 任务中心的响应（data 部分）
 */
public class TaskCenterRespBody {
}
