/*
 * Turns a push payload JSON object into a PushEntity. It reads the integer "push_type", stores it
 * as the entity type, and copies only the extra field that type carries: an update uri, notice,
 * enterprise, goods, waybill or bill id, plus an interval for type 204. The payload is logged
 * before dispatch, and null input yields an entity with nothing set.
 */
package com.cyvonia.kzwlg.push;

import com.cyvonia.kzwlg.driverclient.app.SJYZLog;

import org.json.JSONObject;

public class PushStr2Msg {

	private static final String TAG = "kzwlg.driverclient";
	
	public PushEntity transform2Msg(JSONObject content) {

		PushEntity pushEntity = new PushEntity();
		
		// Null input skips all parsing, so callers always get a non-null entity, just with no
		// fields filled.
		if (content == null || "".equals(content.toString())) {

		} else {
		
			// optInt returns 0 when "push_type" is missing or not numeric, so such payloads reach
			// the default branch with type 0.
			int typeTemp = content.optInt("push_type");
			SJYZLog.i(TAG, content.toString());
			
			// Every branch sets the type, and the branches differ only in which key they copy;
			// optString yields an empty string for an absent key, never null.
			switch (typeTemp) {
			case 99:
				pushEntity.setType(typeTemp);
				pushEntity.setUpdateUri(content.optString("update_uri"));
				break;
			case 100:
				pushEntity.setType(typeTemp);
				pushEntity.setNoticeId(content.optString("notice_id"));
				break;
			case 101:
				pushEntity.setType(typeTemp);
				pushEntity.setEnterpriseId(content.optString("enterprise_id"));
				break;
			// The payload key is "goods_id", but it is stored through setSupplyId.
			case 200:
				pushEntity.setType(typeTemp);
				pushEntity.setSupplyId(content.optString("goods_id"));
				break;
			case 204:
				pushEntity.setType(typeTemp);
				pushEntity.setWaybillId(content.optString("waybill_id"));
				// optLong gives 0 when "interval" is absent.
				pushEntity.setIntervalTime(content.optLong("interval"));
				break;
			case 206:
				pushEntity.setType(typeTemp);
				pushEntity.setWaybillId(content.optString("waybill_id"));
				break;
			case 209:
				pushEntity.setType(typeTemp);
				pushEntity.setWaybillId(content.optString("waybill_id"));
				break;
			case 210:
				pushEntity.setType(typeTemp);
				pushEntity.setWaybillId(content.optString("waybill_id"));
				break;
			case 214:
				pushEntity.setType(typeTemp);
				pushEntity.setWaybillId(content.optString("waybill_id"));
				break;
			case 216:
				pushEntity.setType(typeTemp);
				pushEntity.setWaybillId(content.optString("waybill_id"));
				break;
			case 217:
				pushEntity.setType(typeTemp);
				pushEntity.setSupplyId(content.optString("goods_id"));
				break;
			case 218:
				pushEntity.setType(typeTemp);
				pushEntity.setSupplyId(content.optString("goods_id"));
				break;
			// Types 701 and 702 carry no extra field.
			case 701:
				pushEntity.setType(typeTemp);
				break;
			case 702:
				pushEntity.setType(typeTemp);
				break;
			case 802:
				pushEntity.setType(typeTemp);
				pushEntity.setBillId(content.optString("bill_id"));
				break;
			case 803:
				pushEntity.setType(typeTemp);
				pushEntity.setBillId(content.optString("bill_id"));
				break;
			case 804:
				pushEntity.setType(typeTemp);
				pushEntity.setBillId(content.optString("bill_id"));
				break;
			// Unlisted types still keep their number, so callers can see the type even without
			// extra data.
			default:
				pushEntity.setType(typeTemp);
				break;
			}
		}
		
		return pushEntity;
	}
}
