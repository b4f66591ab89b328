/*
 * Counts the finished items of a batch up to a fixed max and keeps the path and url of each item
 * added with data. IsFinish becomes true once the count reaches max.
 */
package cn.garmevio.storage;

import java.util.ArrayList;

public class CloudTask
{
    protected int m_max;
    protected int m_current;

    protected ArrayList<String> m_paths = new ArrayList<String>();
    protected ArrayList<String> m_urls = new ArrayList<String>();

    public CloudTask(int max)
    {
        m_max = max;
    }

    public void AddData(String path, String url)
    {
        // Calls made after the count reaches max are ignored, so neither list ever holds more than
        // max entries.
        if(m_current < m_max)
        {
            m_current++;

            m_paths.add(path);
            m_urls.add(url);
        }
    }

    /**
     * Counts an item without recording a path or url, so the lists can end up shorter than the
     * progress count.
     */
    public void AddData()
    {
        if(m_current < m_max)
        {
            m_current++;
        }
    }

    public boolean IsFinish()
    {
        return m_current == m_max;
    }

    /**
     * Returns null, not an empty array, when no paths were recorded; GetUrls does the same for
     * urls.
     */
    public String[] GetPaths()
    {
        String[] result = null;
        if(m_paths.size() > 0)
        {
            result = new String[m_paths.size()];
            m_paths.toArray(result);
        }
        return result;
    }

    public String[] GetUrls()
    {
        String[] result = null;
        if(m_urls.size() > 0)
        {
            result = new String[m_urls.size()];
            m_urls.toArray(result);
        }
        return result;
    }

    public int GetProgress()
    {
        return m_current;
    }
}
