package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's video link content. */
public class VideoObject extends BaseMediaObject
{
}
