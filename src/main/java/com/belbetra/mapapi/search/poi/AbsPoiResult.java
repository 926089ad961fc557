package com.belbetra.mapapi.search.poi;

import com.belbetra.ols.module.search.parse.ProtSearch;

/**
 * getTotalPageNum rounds up, so 25 POIs at 10 per page make 3 pages. A pageCapacity of 0 yields 0
 * instead of dividing by zero.
 */
public abstract class AbsPoiResult  {
	
	/** 搜索行为 */
    public ProtSearch.SearchResultType resultType;
	
	/** 当前页数 */
    public int pageNum;
	
	/** 总个数 */
    public int totalCount;
	
	/** 每页个数 */
    public int pageCapacity;
    
    /**
     * The total stays 0 and the type stays RESULT_SEARCH until a search fills them.
     */
    public AbsPoiResult() {
        totalCount = 0;
        resultType = ProtSearch.SearchResultType.RESULT_SEARCH;
    }
	
	/**
     * 获取此次检索所有的POI的个数
     * 
     * @return 所有的POI的搜索结果个数
     */
	public int getTotalPoiNum() {
		return totalCount;
	}
	
	/**
     * 设置此次搜索的所有POI的个数
     * 
     * @param totalPoiNum
     *            所有的POI个数
     */
	public void setTotalPoiNum(int totalPoiNum) {
		this.totalCount = totalPoiNum;
	}
	
	/**
     * 获取当前页POI的记录数
     * 
     * @return 当前页的POI的记录数目
     */
	public int getCurrentPageCapacity() {
		return pageCapacity;
	}
	
	/**
     * 设置当前页POI的记录数
     * 
     * @param mCurrentPageCapacity
     *            当前页的POI的记录数目
     */
	public void setCurrentPageCapacity(int mCurrentPageCapacity) {
		this.pageCapacity = mCurrentPageCapacity;
	}
	
	/**
     * 获取当前页码
     * 
     * @return 当前页码
     */
	public int getCurrentPageNum() {
		return pageNum;
	}
	
	/**
     * 设置当前页码
     * 
     * @param mCurrentPageNum
     *            当前页码
     */
	public void setCurrentPageNum(int mCurrentPageNum) {
		this.pageNum = mCurrentPageNum;
	}
	
	/**
     * 获取页总数
     * 
     * @return 页总数
     */
	public int getTotalPageNum() {
		// 向上取整，最后一页不满也算一页
		return (pageCapacity != 0 ? (totalCount + pageCapacity - 1) / pageCapacity : 0);
	}

}
