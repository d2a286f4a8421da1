/*
 * Process-wide holder for the latest PayRecord: addRecord replaces any previous one, clearRecord
 * drops it, and getLastRecord returns it or null.
 */
package com.cysarex.ichebao.pay;

public class PayRecordManager {

    private static PayRecordManager _self;

    private PayRecordManager(){

    }

    /**
     * Singleton created lazily on the first call.
     */
    public static PayRecordManager getInstance(){
        if (_self==null){
            _self = new PayRecordManager();
        }

        return _self;
    }

    public static class PayRecord{
        public String orderNo;
        public PayResultCode resultCode;
        public String resultMsg;
        public String orderId;
        public String req;
        public PayRecord(String orderNo, String req){
            this.orderNo=orderNo;
            // A new record starts as C_OK until a caller changes its resultCode.
            resultCode = PayResultCode.C_OK;
            this.req=req;
        }
    }

    private PayRecord mRecord;

    public void addRecord(PayRecord record){
        mRecord=record;
    }

    public void clearRecord(){
        mRecord=null;
    }

    public PayRecord getLastRecord(){
        return mRecord;
    }


}
