package com.newland.depend;

import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.swiper.SwipResult;

/**
 * 支付结果回调接口
 *
 */
public interface TransferListener  extends EmvControllerListener{
	/**
	 * 
	 * 描述：刷卡器主动取消
	 */
	void onOpenCardreaderCanceled();
	/**
	 * 
	 * 描述：EMV交易完成，把完整的55域和59域、卡号等信息返回给调用程序
	 *
	 */
	void onQpbocFinished(EmvTransInfo  emvTransInfo);
	/**
	 * 
	 * 描述：磁条卡交易完成，把一二三磁道信息返回给调用程序
	 */
	void onSwipMagneticCard(SwipResult swipResult);
 
}
