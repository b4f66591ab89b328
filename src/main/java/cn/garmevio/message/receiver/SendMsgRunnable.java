/*
 * Runs a worker loop that takes cached outgoing chat messages from a shared blocking queue and
 * sends them one at a time. Text messages go straight to sendMsg. Image and video messages first
 * reuse a remote URL from an earlier successful upload, or else upload the local file. sendMsg
 * picks a send mode from the sender type, and each outcome ends in sendResultSuccess or
 * sendResultFail. The message being handled lives in the mCacheMsg field, which every helper and
 * the upload callback read and change.
 */
package cn.garmevio.message.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.message.FCIMBiz;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.mqtt.MQTTChat;
import cn.garmevio.msglib.mqtt.MsgCacheRecordDb;
import cn.garmevio.msglib.mqtt.ObjectStoreHandle;
import cn.garmevio.msglib.mqtt.entity.MsgCacheEntity;
import cn.garmevio.msglib.mqtt.entity.SendFileRecord;
import cn.garmevio.msglib.utils.StrUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class SendMsgRunnable implements Runnable
{

	/**
	 * Volatile so that a flag set by exist() on another thread is seen by the loop. It is only
	 * checked between messages, so a thread blocked in take() keeps waiting until a message
	 * arrives or the thread is interrupted.
	 */
	private volatile     boolean               mIsInterrupted = false;
	private              BlockingQueue<MsgCacheEntity> mTaskList;
	private              Context                     mContext;
	private              String                      mUser_id;
	private              String                      mAccess_token;
	private              MQTTChat.SendMsgCallback    mSendCallback;
	private              ObjectStoreHandle           mObjectStore;
	private              MsgCacheEntity              mCacheMsg;
	/**
	 * Bound to the main looper so the toast posted from this worker thread runs on the UI thread.
	 */
	private              Handler             mHandler = new Handler(Looper.getMainLooper());

	public SendMsgRunnable(String user_id, String access_token, Context context, BlockingQueue<MsgCacheEntity> taskList, MQTTChat.SendMsgCallback sendback)
	{
		mUser_id = user_id;
		mAccess_token = access_token;
		mContext = context;
		mTaskList = taskList;
		mSendCallback = sendback;
		mObjectStore = new ObjectStoreHandle();
	}

	/**
	 * Only requests a stop; the loop ends the next time its condition is checked, and then
	 * clearAll runs.
	 */
	public void exist()
	{
		mIsInterrupted = true;
	}

	@Override
	public void run()
	{
		while (!mIsInterrupted)
		{
			try
			{
				// take() blocks until a message is queued; an interrupt raises
				// InterruptedException, which the catch below turns into a stop.
				mCacheMsg = mTaskList.take();
				if (mCacheMsg != null)
				{
					// Official messages with owntype 1 are handed to sendOfficialMsgs with the
					// message's own userId as the only client. They skip the status updates and
					// callbacks done here.
					if (!StrUtils.isEmpty(mCacheMsg.sender_type) && mCacheMsg.sender_type.equals("official")
							&& mCacheMsg.owntype == 1)
					{
						String[] clients = {mCacheMsg.userId};
						FCMQChatUti.getInstance().sendOfficialMsgs(false, mCacheMsg, clients, true);
						continue;
					}
					// A message whose type is not text, image or video is taken off the queue and
					// left untouched.
					if (mCacheMsg.type.equals("text"))
					{
						// Marks the message as sending before notifying the callback. msgStatus 2
						// means in progress and is later replaced by 1 on success or 0 on failure.
						MsgCacheRecordDb.updateMsgSending(mCacheMsg);
						mCacheMsg.msgStatus = 2;
						mCacheMsg.owntype = 1;
						MsgRecordUtil.updateMsgFromCache(mCacheMsg, mCacheMsg.peer_msg_id);
						if (mSendCallback != null)
						{
							mSendCallback.onStartSend(mCacheMsg);
						}
						sendMsg();
					} else if (mCacheMsg.type.equals("image") || mCacheMsg.type.equals("video"))
					{
						//上传图片到阿里云
						MsgCacheRecordDb.updateMsgSending(mCacheMsg);
						mCacheMsg.msgStatus = 2;
						mCacheMsg.owntype = 1;
						MsgRecordUtil.updateMsgFromCache(mCacheMsg, mCacheMsg.peer_msg_id);
						if (mSendCallback != null)
						{
							mSendCallback.onStartSend(mCacheMsg);
						}

						//封面判断发送成功后，拿到阿里云url就不需要上传了.判断该条消息的所有发送记录，如果有一次是发送成功的，则拿该次的url
						String filePath;
						if (mCacheMsg.type.equals("image"))
						{
							filePath = mCacheMsg.img_path;
						} else
						{
							filePath = mCacheMsg.video_path;
						}
						boolean mIsFileExists = true;
						String remote_file_url = "";
						// Earlier upload attempts for this message UUID and file path, used to
						// avoid uploading the same file again.
						List<SendFileRecord> mSendFileResult = MsgRecordUtil.getSendFileResult(mCacheMsg.UUID, filePath);
						if (mSendFileResult != null && mSendFileResult.size() > 0)
						{
							for (SendFileRecord record : mSendFileResult)
							{
								// The first record flagged "1" that has a non-empty URL wins, and
								// the loop stops there.
								if (record.getIs_send_success().equals("1") && !StrUtils.isEmpty(record.getRomote_file_url()))
								{
									remote_file_url = record.getRomote_file_url();
									break;
								}
							}
							File file = new File(filePath);
							if (!file.exists() || !file.isFile())
							{
								mIsFileExists = false;
							}
							// Image reuse sets the thumbnail to the same URL, whereas a fresh
							// upload supplies a separate thumbnail URL.
							if (!StrUtils.isEmpty(remote_file_url))
							{
								if (mCacheMsg.type.equals("image"))
								{
									mCacheMsg.img_url = remote_file_url;
									mCacheMsg.img_thumb = remote_file_url;
								}
								if (mCacheMsg.type.equals("sound"))
								{
									mCacheMsg.sound_url = remote_file_url;
								}
								if (mCacheMsg.type.equals("video"))
								{
									mCacheMsg.video_url = remote_file_url;
								}
								sendMsg();
							} else
							{
								if (mIsFileExists)
								{
									uploadFile(filePath);
								} else
								{
									// When there are records but no usable URL and the file is
									// gone, only a toast is shown. Neither result helper runs, so
									// msgStatus stays 2.
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											ToastUtils.showToast(mContext, "消息文件不存在,请删除此消息");
										}
									});
								}
							}
						} else
						{
							boolean litFileExist = true;
							File file = new File(filePath);
							if (!file.exists() || !file.isFile())
							{
								litFileExist = false;
							}
							// With no earlier records and no local file, the message is failed
							// outright.
							if (!litFileExist)
							{
								sendResultFail();
							} else
							{
								uploadFile(filePath);
							}
						}

					}
				}
			} catch (InterruptedException e)
			{
				e.printStackTrace();
				// Sets the stop flag so the loop exits and clearAll runs.
				exist();
			}
		}
		clearAll();
	}

	private void sendMsg()
	{
		// An empty sender type is treated like "friend" and sent in normal mode.
		if (StrUtils.isEmpty(mCacheMsg.sender_type) ||
				(!StrUtils.isEmpty(mCacheMsg.sender_type) && mCacheMsg.sender_type.equals("friend")))
		{
			boolean sendResult = MsgRecordUtil.sendMsgWithoutFile(mContext, mCacheMsg, "send_msg_type_normal");
			sendMsgResult(sendResult);
		} else if (!StrUtils.isEmpty(mCacheMsg.sender_type) && mCacheMsg.sender_type.equals("partner"))
		{
			//每次发布时调用检查对方状态的接口
			String peer_result = FCIMBiz.checkPartnerState(mContext, mUser_id, mAccess_token, mCacheMsg.peer,
					"1");
			// A partner's state is checked on every send. Online uses receipt mode and offline
			// uses normal mode. Any result other than the four listed leaves the message without
			// an outcome.
			if (peer_result.equals("send_on_line"))
			{
				//调用发送文字接口
				boolean sendResult = MsgRecordUtil.sendMsgWithoutFile(mContext, mCacheMsg, "send_msg_type_receipt");
				sendMsgResult(sendResult);
			} else if (peer_result.equals("send_off_line"))
			{
				boolean sendResult = MsgRecordUtil.sendMsgWithoutFile(mContext, mCacheMsg, "send_msg_type_normal");
				sendMsgResult(sendResult);
			} else if (peer_result.equals("sender_token_expire"))
			{
				sendResultFail();
			} else if (peer_result.equals("can_no_send"))
			{
				// "can_no_send" records a read time and is reported as success, not failure.
				mCacheMsg.readTime = System.currentTimeMillis();
				sendResultSuccess();
			}
		}
	}

	private void sendMsgResult(boolean sendResult)
	{
		if (sendResult)
		{
			sendResultSuccess();
		} else
		{
			sendResultFail();
		}
	}

	private void sendResultSuccess()
	{
		//发送成功后，将消息从发送队列数据库中删除
		MsgCacheRecordDb.delete(mCacheMsg.id + "");
		mCacheMsg.readStatus = 3;
		mCacheMsg.msgStatus = 1;
		MsgRecordUtil.updateMsgFromCache(mCacheMsg, mCacheMsg.peer_msg_id);
		if (mSendCallback != null)
		{
			mSendCallback.onSuccess(mCacheMsg);
		}
	}

	private void sendResultFail()
	{
		//记录发送失败，然后不管
		MsgCacheRecordDb.delete(mCacheMsg.id + "");
		// msgStatus 0 marks the failure; readStatus is left unchanged.
		mCacheMsg.msgStatus = 0;
		MsgRecordUtil.updateMsgFromCache(mCacheMsg, mCacheMsg.peer_msg_id);
		if (mSendCallback != null)
		{
			mSendCallback.onFailure(mCacheMsg);
		}
	}

	private void clearAll()
	{
		// Drops references once the loop has ended; a later run would find the queue null.
		mSendCallback =null;
		mTaskList=null;
		mContext = null;
	}

	/**
	 * Uploads the message's file; with its address the message is sent, else it fails.
	 */
	private void uploadFile(String filePath)
	{
		mObjectStore.uploadFile(mUser_id, mAccess_token, filePath, mContext, mSendCallback, new ObjectStoreHandle.AliyunUploadCallBack()
		{
			@Override
			public void onResult(MQTTChat.SendMsgCallback sendXY, boolean isSuccess, String url, String img_thumb_url)
			{
				if (isSuccess)
				{
					// On success the returned URLs are stored before sendMsg runs, so the message
					// carries the remote address.
					if (mCacheMsg.type.equals("image"))
					{
						mCacheMsg.img_url = url;
						mCacheMsg.img_thumb = img_thumb_url;
					}
					if (mCacheMsg.type.equals("sound"))
					{
						mCacheMsg.sound_url = url;
					}
					if (mCacheMsg.type.equals("video"))
					{
						mCacheMsg.video_url = url;
					}
					sendMsg();
				} else
				{
					sendResultFail();
				}
			}
		});
	}
}
