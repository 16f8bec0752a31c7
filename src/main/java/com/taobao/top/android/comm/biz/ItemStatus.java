/*
 * Maps item status codes to constants. Each constant holds its lowercase string form, and a lookup
 * turns that string back into the constant.
 */
package com.taobao.top.android.comm.biz;

/**
 * 此类提供了商品状态对象。
 */
public enum ItemStatus {
	ON_SALE("onsale"),
	IN_STOCK("instock"),
	VIOLATION("violation"),	
	HAS_SHOWCASE("hasshowcase");
	
    private String value;
    
    ItemStatus(String value) {
        this.value = value;
    }
    
    public String getValue(){
    	return value;
    }
    
    /**
     * 根据指定的value获取对应的enum。
     */
    public static ItemStatus getFromValue(String value) {
    	// A linear, case-sensitive scan. A null or unknown value matches no constant, so the
    	// method returns null.
    	for(ItemStatus is : values()){
    		if(is.getValue().equals(value)){
    			return is;
    		}
    	}    	
    	return null;
    }
}
