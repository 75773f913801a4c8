/*
 * Static helpers for blank-string checks, summing list item heights, and masking phone-style
 * account numbers.
 */
package com.common.utils;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 公共工具包类
 */
public class Util {

	/**
	 * 判断字符串是否为null或空
	 * 
	 * @param string 原始字符串
	 * @return 空 或 null 时，返回true; 非空非null时返回false.
	 */
	public static boolean isStringEmptyOrNull(String string) {
		// Whitespace-only strings and the literal text "null" also count as empty; e.g. "  " and
		// "null" return true, " a " returns false.
		if (string == null || string.trim().length() < 1
				|| "null".equals(string)
				|| "".equals(string)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取listview的总高，不计header与footer
	 * 
	 * note:必须在UI线程中执行该方法
	 * 
	 * @param listView 
	 * @return 返回listview的总高度
	 */
	public static int getTotalHeightofListView(ListView listView) {  
		
	    ListAdapter mAdapter = listView.getAdapter();
	    int totalHeight = 0;  
	    if(mAdapter !=null){
	    	
	    	int headerCount = listView.getHeaderViewsCount();
	    	int footerCount = listView.getFooterViewsCount();
	    	
	    	int start = headerCount;
	    	// With headers or footers attached, getAdapter returns a wrapper whose count includes
	    	// them, so this range covers data rows only; e.g. 1 header, 5 rows and 1 footer give a
	    	// count of 7 and indices 1 to 5.
	    	int end = mAdapter.getCount() - footerCount;
		    	for (int i = start  ; i < end; i++) {  
		    		
		            View mView = mAdapter.getView(i, null,  listView);  
		            if(mView != null){
		            	// Unspecified specs let each row report its natural height; each row is
		            	// built fresh with no recycled view.
		            	mView.measure(View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED),  View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED));  
		            }
		  
		            totalHeight += mView.getMeasuredHeight();  
	        }  	    	
        }
  
        return totalHeight;
    
    }
	
	/**
	 * Numbers shorter than 11 characters, and null, give "". Otherwise characters 3 to 6 are
	 * masked, e.g. "13812345678" becomes "138xxxx5678".
	 */
	public static String getMaskedAccount(String account){
		if(account == null){
			return "";
		}else if(account.length()<11){
			return "";
		}else{
			return account.substring(0,3) + "xxxx" + account.substring(7);
		}
	}
	
	
}
