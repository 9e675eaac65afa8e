package com.cyvonia.kzwlg.driverclient.tasks;

/**
 * 拉取区县列表 获取城市以下的区，一般作为筛选条件
 * 
 * 已废弃
 */
@Deprecated()
public class GetDistrictListTask {

}
