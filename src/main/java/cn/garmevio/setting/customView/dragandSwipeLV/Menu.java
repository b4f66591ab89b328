package cn.garmevio.setting.customView.dragandSwipeLV;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row of a SlideAndDragListView shows when slid open, for the rows of one view type.
 */
public class Menu
{
	protected final boolean m_wannaOver;
	protected final boolean m_wannaTransparentWhileDragging;
	protected final int m_menuViewType;
	protected final List<MenuItem> m_items = new ArrayList<MenuItem>();

	public Menu(boolean wannaOver, boolean wannaTransparentWhileDragging, int menuViewType)
	{
		m_wannaOver = wannaOver;
		m_wannaTransparentWhileDragging = wannaTransparentWhileDragging;
		m_menuViewType = menuViewType;
	}

	public void addItem(MenuItem item)
	{
		m_items.add(item);
	}
}
