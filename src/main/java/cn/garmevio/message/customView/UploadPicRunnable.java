/*
 * A Runnable in this package; its run method takes no action.
 */
package cn.garmevio.message.customView;

public class UploadPicRunnable implements Runnable {

	@Override
	public void run() {

	}
}
