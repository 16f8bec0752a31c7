/*
 * Turns a generic Event into typed calls: handle switches on the event type, reads the fields each
 * type needs from the event's string context map, converts them (the uid to a Long, status strings
 * to enums, the authString JSON to an AccessToken), and passes them to one protected doHandle hook
 * per kind of event. Every hook has an empty body, so a subclass overrides only the kinds it cares
 * about and the others are silently dropped. The private helpers getUserId and getAccessToken are
 * shared by the typed cases. A malformed authString stops dispatch with a CommException before any
 * hook runs.
 */
package com.taobao.top.android.comm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.top.android.TOPUtils;
import com.taobao.top.android.auth.AccessToken;
import com.taobao.top.android.comm.biz.ItemStatus;
import com.taobao.top.android.comm.biz.RefundStatus;
import com.taobao.top.android.comm.biz.TradeStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * EventHandler的Adapter类，最常用的EventHandler子类一般继承自这个类，
 * 事件根据类型分配
 * 继承自这个类,只需要override相关的方法，即可实现特定的处理。
 * </p>
 */
public abstract class EventHandlerAdapter implements EventHandler {
    
    final static String LOG_TAG = "EventHandlerAdapter";

    /**
     * Each case reads its keys from event.getContext(), and a key that is absent reaches the hook
     * as null. A type not listed in this switch reaches no hook at all.
     */
    public void handle(Context context, Event event) {

        switch (event.getType()) {
            case SSO:
                // SSO passes the whole context map along with the event, so the subclass parses
                // its parameters itself.
                this.doHandleSSO(context,event.getContext(), event);
                break;
            case SSO_RESULT:
                // Only the single sso_result value is passed on, and a missing key gives null.
                this.doHandleSSOResult(context, event.getContext().get("sso_result"));
                break;
            // These three types share one hook, so an override that must tell them apart can check
            // the type of the passed event.
            case ITEM_DETAIL: case ITEM_AUDIT_DETAIL: case ITEM_HEALTH_REPORT:
            {
                String iid = event.getContext().get("iid");
                Long uid = getUserId(event);
                String chatNick = event.getContext().get("chatNick");
                // On this path notifyString is always null; only GONGXIAO supplies one.
                // getAccessToken runs while the arguments are built, so a bad authString throws
                // before the hook is called.
                this.doHandleItemDetail(context, uid, iid, chatNick, null, getAccessToken(event), event);
                break;
            }
            case ITEM_LIST:
            {
                String statusValue = event.getContext().get("itemStatus");
                ItemStatus status = null;
                // An empty or missing itemStatus skips both lookups, and the hook receives a null
                // status.
                if (!TextUtils.isEmpty(statusValue)) {
                    // The value is tried first with ItemStatus.getFromValue and then as an enum
                    // constant name. If it is neither, the exception from valueOf is logged,
                    // status stays null, and the hook still runs.
                    status = ItemStatus.getFromValue(statusValue);
                    if (status == null) {
                        try {
                            status = ItemStatus.valueOf(statusValue);
                        } catch (Exception ex) {
                            Log.e(LOG_TAG, ex.getMessage());
                        }
                    }
                }

                Long uid = getUserId(event);
                String chatNick = event.getContext().get("chatNick");
                this.doHandleItemList(context, uid, status, chatNick, getAccessToken(event), event);
                break;
            }
            case TRADE_DETAIL:
            {
                Long uid = getUserId(event);
                String tid = event.getContext().get("tid");
                String chatNick = event.getContext().get("chatNick");
                this.doHandleTradeDetail(context, uid, tid, chatNick, null, getAccessToken(event), event);
                break;
            }
            case TRADE_LIST:
            {
                // This uses the same two-step lookup as ITEM_LIST. The buyer nick and the
                // startCreated and endCreated bounds are passed on as raw strings, so any format
                // check is left to the override.
                String statusValue = event.getContext().get("tradeStatus");
                TradeStatus status = null;
                if (!TextUtils.isEmpty(statusValue)) {
                    status = TradeStatus.getFromValue(statusValue);
                    if (status == null) {
                        try {
                            status = TradeStatus.valueOf(statusValue);
                        } catch (Exception ex) {
                            Log.e(LOG_TAG, ex.getMessage());
                        }
                    }
                }
                String buyer = event.getContext().get("buyerNick");
                String startCreated = event.getContext().get("startCreated");
                String endCreated = event.getContext().get("endCreated");
                String chatNick = event.getContext().get("chatNick");
                Long uid = getUserId(event);
                this.doHandleTradeList(context, uid, status, buyer, startCreated, endCreated, chatNick, getAccessToken(event), event);
                break;
            }
            case REFUND_DETAIL:
            {
                Long uid = getUserId(event);
                String refundId = event.getContext().get("refundId");
                String chatNick = event.getContext().get("chatNick");
                this.doHandleRefundDetail(context, uid, refundId, chatNick, null, getAccessToken(event), event);
                break;
            }
            case REFUND_LIST:
            {
                String statusValue = event.getContext().get("refund_status");
                // The result is always a list and never null, so a missing or empty refund_status
                // gives an empty list.
                List<RefundStatus> refundStatus = new ArrayList<RefundStatus>();
                if (!TextUtils.isEmpty(statusValue)) {
                    // Several statuses can be given, separated by commas, and the pieces are not
                    // trimmed. For example, "X,bogus" gives a one-element list when X resolves,
                    // because an unresolved piece is logged and skipped without failing the rest.
                    String[] statusValues = statusValue.split(",");
                    RefundStatus status;
                    for (int i=0; i<statusValues.length; i++) {
                        // status is reassigned from getFromValue on every pass, so a value from
                        // the previous piece cannot carry over. A failed valueOf leaves it null,
                        // and the check below skips it.
                        status = RefundStatus.getFromValue(statusValues[i]);
                        if (status == null) {
                            try {
                                status = RefundStatus.valueOf(statusValues[i]);
                            } catch (Exception ex) {
                                Log.e(LOG_TAG, ex.getMessage());
                            }
                        }
                        
                        if (status != null)
                            refundStatus.add(status);
                    }
                }
                String buyer = event.getContext().get("buyerNick");
                Long uid = getUserId(event);
                this.doHandleRefundList(context, uid, refundStatus, buyer, getAccessToken(event), event);
                break;
            }
            case WANGWANG_CHAT:
                this.doHandleWangwangChat(context, event.getContext());
                break;
            case GO_PLUGIN:
                this.doHandleGoPlugin(context, event);
                break;
            case BACK_PLATFORM:
                this.doHandleBackPlatform(context, event);
                break;
            case GO_H5:
                this.doHandleGoH5(context, event);
                break;
            case MC_DETAIL:
                this.doHandleMessageDetail(context, event);
                break;
            case MC_LIST:
                this.doHandleMessageList(context, event);
                break;
            // This is the only typed case that forwards notifyString from the context.
            // logistics_no is read under that exact underscored key.
            case GONGXIAO:{
                String iid = event.getContext().get("iid");

                Long userId = getUserId(event);
                
                String tid = event.getContext().get("tid");
                String refundId = event.getContext().get("refundId");
                String logisticsNo = event.getContext().get("logistics_no");
                String notifyString = event.getContext().get("notifyString");
                // The arguments go in the order tid, refundId, iid, which differs from the order
                // the values are read above.
                this.doHandleGongxiao(context, userId, tid, refundId, iid, logisticsNo, notifyString, getAccessToken(event), event);
                break;
            }
            case PAY:
                this.doHandlePay(context, event);
                break;
            case PAY_RESULT:
                this.doHandlePayResult(context, event);
                break;
            case UI:
                this.doHandleUI(context, event);
                break;
            case UI_RESULT:
                this.doHandleUIResult(context, event);
                break;
        }
    }

    /**
     * The event's user id, or null when it is missing, empty or not all digits.
     */
    private Long getUserId(Event event) {
        String userId = event.getContext().get("uid");
        // isDigitsOnly rejects a sign, so a negative uid becomes null. A digit string too long for
        // a long still makes Long.valueOf throw NumberFormatException out of handle.
        return !TextUtils.isEmpty(userId) && TextUtils.isDigitsOnly(userId) ? Long.valueOf(userId) : null;
    }

    /**
     * Builds the token from the authString JSON via TOPUtils.convertToAccessToken. An empty or
     * missing string gives null, so hooks must accept a null token.
     */
    private AccessToken getAccessToken(Event event) {
        String authString = event.getContext().get("authString");
        AccessToken token;

        if (TextUtils.isEmpty(authString)) {
            token = null;
        } else {
            try {
                token= TOPUtils.convertToAccessToken(new JSONObject(authString));
            } catch (JSONException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                // Malformed JSON is logged and rethrown wrapped in CommException, which ends
                // handle before the hook for this event runs.
                throw new CommException(e);
            }
        }
        return token;
    }


    /**
     * The default hooks do nothing; override only those for the event types this handler is
     * registered for.
     */
    protected void doHandleSSO(Context context, Map<String, String> params,Event event) {
        
    }
    
    protected void doHandleSSOResult(Context context, String fragmentState) {
    }

    protected void doHandleWangwangChat(Context context, Map<String, String> eventContext) {

    }

    protected void doHandleItemDetail(Context context, Long userId, String iid, String chatNick, String notifyString, AccessToken accessToken, Event event) {
    }

    protected void doHandleItemList(Context context, Long userId, ItemStatus status, String chatNick, AccessToken accessToken, Event event) {
    }

    protected void doHandleTradeDetail(Context context, Long userId, String tid, String chatNick, String notifyString, AccessToken accessToken, Event event) {
    }

    protected void doHandleTradeList(Context context, Long userId, TradeStatus status, String buyer, String start, String end, String chatNick, AccessToken accessToken, Event event) {
    }

    protected void doHandleRefundDetail(Context context, Long userId, String refundId, String chatNick, String notifyString, AccessToken accessToken, Event event) {
    }

    protected void doHandleRefundList(Context context, Long userId, List<RefundStatus> refundStatus, String buyer, AccessToken accessToken, Event event) {
    }

    protected void doHandleGoPlugin(Context context, Event event) {
    }

    protected void doHandleBackPlatform(Context context, Event event) {
    }

    protected void doHandleGoH5(Context context, Event event) {
    }

    protected void doHandleMessageDetail(Context context, Event event) {
    }

    protected void doHandleMessageList(Context context, Event event) {
    }

    protected void doHandleGongxiao(Context context,Long userId, String tid, String refundId, String iid, String logisticsNo, String notifyString, AccessToken accessToken, Event event) {
    }
    
    protected void doHandlePay(Context context, Event event) {
        
    }
    protected void doHandlePayResult(Context context, Event event) {;}
    protected void doHandleUI(Context context, Event event) {}
    protected void doHandleUIResult(Context context, Event event) {;}
}
