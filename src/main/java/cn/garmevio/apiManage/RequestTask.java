package cn.garmevio.apiManage;

//任务抽象类
public abstract class RequestTask implements Runnable {
	private volatile boolean stop = false;// 线程任务是否停止

	/**
	 * 判断任务是否停止
	 *
	 * @return true 任务已停止<br/>
	 *         false 任务仍在执行
	 */
	public boolean isStop() {
		return stop;
	}

	/**
	 * 停止当前任务
	 */
	public void stopTask() {
		this.stop = true;
	}
}
