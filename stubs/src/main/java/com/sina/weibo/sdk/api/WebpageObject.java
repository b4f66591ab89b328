package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's link content. */
public class WebpageObject extends BaseMediaObject
{
}
