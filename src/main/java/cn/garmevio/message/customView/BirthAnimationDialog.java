package cn.garmevio.message.customView;

import android.app.Activity;
import android.view.ViewGroup;

import cn.garmevio.tianutils.AnimationDialog;

/**
 * The birthday animation over a message, with the user's nickname drawn on it.
 */
public class BirthAnimationDialog extends AnimationDialog
{
	public BirthAnimationDialog(Activity activity, Callback cb, String nickName)
	{
		super(activity, cb);
		BirthAnimationView view = new BirthAnimationView(activity);
		view.setNickName(nickName == null ? "" : nickName);
		m_view = view;
		setContentView(m_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
