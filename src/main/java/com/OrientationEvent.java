package com;

/**
 * EventBus 事件：屏幕方向切换，MainActivity 收到后截屏
 */
public class OrientationEvent {
}
