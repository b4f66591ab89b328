/*
 * Holds the look of one slide-menu button. Builder writes into a single MenuItem, and build
 * returns that same object, so a builder used again after build also changes the item it already
 * returned.
 */
package cn.garmevio.setting.customView.dragandSwipeLV;

import android.graphics.drawable.Drawable;

/**
 * One button of a Menu: its width, background, text and side (direction 1 left, -1 right).
 */
public class MenuItem
{
	public int width;
	public Drawable background;
	public String text;
	public int textColor;
	public int textSize;
	public int direction;

	public static class Builder
	{
		/**
		 * Fields not set on the builder keep Java defaults: 0 for numbers, null for background and
		 * text.
		 */
		protected final MenuItem m_item = new MenuItem();

		public Builder setWidth(int width)
		{
			m_item.width = width;
			return this;
		}

		public Builder setBackground(Drawable background)
		{
			m_item.background = background;
			return this;
		}

		public Builder setText(String text)
		{
			m_item.text = text;
			return this;
		}

		public Builder setTextColor(int textColor)
		{
			m_item.textColor = textColor;
			return this;
		}

		public Builder setTextSize(int textSize)
		{
			m_item.textSize = textSize;
			return this;
		}

		public Builder setDirection(int direction)
		{
			m_item.direction = direction;
			return this;
		}

		public MenuItem build()
		{
			return m_item;
		}
	}
}
