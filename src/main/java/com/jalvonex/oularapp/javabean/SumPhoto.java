package com.jalvonex.oularapp.javabean;

/**
 * 图片
 */
public class SumPhoto {
}
