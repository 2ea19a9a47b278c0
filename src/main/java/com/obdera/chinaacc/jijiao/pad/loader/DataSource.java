package com.obdera.chinaacc.jijiao.pad.loader;

/**
 * D is the type of the whole loaded result; getItem returns one element of it.
 */
public interface DataSource<D> {

    /**
     * Add listener
     *
     * @param listener
     */
    public void addListener(LoadListener listener);

    /**
     * Return size of list of items in this loader
     *
     * @return size
     */
    int size();

    /**
     * Valid locations run from 0 to size() - 1.
     */
    Object getItem(int location);

    /**
     * 重新加载
     */
    void reload();
    
    /**
     * 获取加载的数据
     * @return
     */
    D getData();

    
}
