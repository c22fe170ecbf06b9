package norbetia.sdk.widget.about;

/**
 * Data source for a wheel. Item indexes run from 0 to getItemsCount() minus one.
 */
public interface WheelAdapter {

    /**
     *获取滚轮的Item数量
     * @return the items count
     */
    public int getItemsCount();
    
    /**
     * 每一个item需要显示的内容
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);

    /**
     * Gets maximum item length.
     * 
     * @return the maximum item length
     */
    public int getMaximumLength();
}
