package com.mimeren.eshore.ctsdk;

import com.mimeren.eshore.update.model.UpdateInfo;

/**
 * Update listener to retrieve Update result.
 */
public interface UpdateListener {
	
	/** 升级检测开始 */
	public void onCheckStart();

	/**
	 * 升级检测结果 info 非空且resultCode＝1时表明有可用的更新
	 * 
	 * @param info
	 *            升级包相关的信息
	 * @param resultCode
	 *            检测结果: 1:有新版本;3:没有新版本;其它:失败的错误码
	 */
	public void onCheckResult(UpdateInfo info, int resultCode);
}
