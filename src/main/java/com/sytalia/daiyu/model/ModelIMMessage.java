package com.sytalia.daiyu.model;

/**
 * 云信消息（MessageActivity2 只创建它）
 */
public class ModelIMMessage {
}
