/*
 * Holds one category's id, name, count and times, and treats two instances as equal when their
 * catId strings match, so list lookups can find a category by id alone.
 */
package cn.garmevio.apiManage.Portfolio.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class CategoryInfo implements Serializable
{
	public String catId = "";
	public String catName = "";
	public int artCount;
	public long addTime;
	public long updateTime;

	@Override
	public boolean equals(Object o)
	{
		// A match needs both catId values to be equal, or both null, under TextUtils.equals;
		// anything else falls back to identity comparison.
		if(o instanceof CategoryInfo)
		{
			CategoryInfo tempCategoryInfo = (CategoryInfo)o;
			if(tempCategoryInfo != null && TextUtils.equals(tempCategoryInfo.catId, catId))
			{
				return true;
			}
		}
		return super.equals(o);
	}
}
