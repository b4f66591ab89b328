package com.facebook.share;

/** Stand-in for the Facebook SDK's share result. */
public interface Sharer
{
	class Result
	{
		public final String postId;

		public Result(String postId)
		{
			this.postId = postId;
		}
	}
}
