/*
 * Builds the price-unit suffix shown after a supply's price and holds the integer codes for price
 * type, quote method and goods type that the supply list compares against.
 */
package com.cyvonia.kzwlg.driverclient.findsupply;

public class SupplyUtil {

	public static String getPriceTypeStr(int priceType, int unit) {
		String str = "";

		// Only the per-vehicle code is checked. Every other price type, including ton and cube,
		// takes its suffix from unit, so priceType 3 with unit 1 still yields the ton suffix.
		if (priceType == Const.PRICE_TYPE_CAR) {
			str = str + "元/车";
		} else {
			str = str + "元/";
			if (unit == 2) {
				str = str + "方";
			} else {
				str = str + "吨";
			}
		}

		return str;
	}

	public final class Const {
		public static final int PRICE_TYPE_CAR = 0;
		public static final int PRICE_TYPE_UNIT = 1;
		public static final int PRICE_TYPE_TON = 2;
		public static final int PRICE_TYPE_CUBE = 3;

		// 报价方式，单位报价
		public static final int PRICE_QUOTE_UNIT = 1;
		public static final int PRICE_QUOTE_CAR = 0;

		public static final int GOODSTYPE_BULK = 2;
		public static final String GOODSTYPE_BULK_STR = "大宗";
		public static final int GOODSTYPE_WHOLE = 1;
		public static final String GOODSTYPE_WHOLE_STR = "整车";

	}

}
