/*
 * Maps refund status codes to constants. Each constant is paired with its string form, and every
 * string starts with "refund_". A lookup turns that string back into the constant.
 */
package com.taobao.top.android.comm.biz;

/**
 * 此类提供了退款状态对象。
 */
public enum RefundStatus {
	WAIT_SELLER_AGREE("refund_wait_seller_agree"),
	WAIT_BUYER_RETURN_GOODS("refund_wait_buyer_return_goods"),
	WAIT_SELLER_CONFIRM_GOODS("refund_wait_seller_confirm_goods"),
	SELLER_REFUSE_BUYER("refund_seller_refuse_buyer"),
	CLOSED("refund_closed"),
	SUCCESS("refund_success");
	
    private String value;
    
    RefundStatus(String value) {
        this.value = value;
    }
    
    public String getValue(){
    	return value;
    }
    
    /**
     * 根据指定的value获取对应的enum。
     */
    public static RefundStatus getFromValue(String value) {
    	// Compares each constant's string with equals in declaration order, so matching is exact
    	// and case-sensitive. A null or unmatched value returns null rather than throwing.
    	for(RefundStatus status : values()){
    		if(status.getValue().equals(value)){
    			return status;
    		}
    	}    	
    	return null;
    }
}
