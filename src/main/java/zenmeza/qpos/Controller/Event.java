/*
 * Receivers get an untyped payload and tell events apart by the what number.
 */
package zenmeza.qpos.Controller;

/**
 * 事件回调：POS 把状态、收发数据和耗时以事件号加数据交给 POSManage
 */
public interface Event {
	public void setEvent(int what, Object obj);
}
