package com.facebook.share.model;

/** Stand-in for the Facebook SDK's share content base. */
public abstract class ShareContent
{
}
