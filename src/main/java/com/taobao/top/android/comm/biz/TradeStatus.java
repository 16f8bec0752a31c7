/*
 * Maps trade status codes to constants, each with its string form, and looks up a constant from
 * that string. Names and strings differ in places; for example, FINISHED holds "trade_finish".
 */
package com.taobao.top.android.comm.biz;

/**
 * 此类提供了交易状态对象。
 */
public enum TradeStatus {
    NO_CREATE_PAY("no_create_pay"),
    WAIT_BUYER_PAY("wait_buyer_pay"),
    WAIT_SELLER_SEND_GOODS("wait_seller_send_goods"),
    BUYER_CONFORM_GOODS("buyer_conform_goods"),
    BUYER_SIGNED("buyer_signed"),
    FINISHED("trade_finish"),
    CLOSE("trade_close"),
    CLOSE_BY_TAOBAO("trade_close_by_taobao");
	
    private String value;
    
    TradeStatus(String value) {
        this.value = value;
    }
    
    public String getValue(){
    	return value;
    }
    
    /**
     * 根据指定的value获取对应的enum。
     */
    public static TradeStatus getFromValue(String value) {
    	// An exact, case-sensitive match over all constants. It returns null for null or unknown
    	// input, so callers must check the result.
    	for(TradeStatus status : values()){
    		if(status.getValue().equals(value)){
    			return status;
    		}
    	}    	
    	return null;
    }
}
