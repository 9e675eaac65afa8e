/*
 * Groups short request-method keys by feature area as string constants, which are read as
 * RequestMethod.Wallet.SCORE_LIST without any instance.
 */
package com.cyvonia.kzwlg.driverclient.util;

public class RequestMethod {
    /**
     * These Wallet, Waybill and Goods classes are separate from the RequestURL classes of the same
     * names, which hold paths instead.
     */
    public class Wallet {
        public static final String MY_CASH_COUPON = "mycashcoupon";
        public static final String CASH_COUPON_LIST = "cashcouponlist";
        public static final String COUPON_LIST = "couponlist";
		public static final String SCORE_LIST = "scorelist";

    }
    public class Waybill {
        public static final String DEBT_LIST = "debtlist";
        public static final String PAY = "pay";
        public static final String MY_DEBT = "mydebt";
    }
    public class Goods {
        public static final String NEED_LIST = "needlist";
    }
}
