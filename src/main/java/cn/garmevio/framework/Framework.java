/*
 * Keeps a static, layered navigation stack of pages for one activity and drives the transitions
 * between them. Each of up to MAX_LAYER layers has a history of BaseSite entries in s_siteList and
 * at most one live IPage in s_layerList, and s_currentIndex names the top layer. Open calls
 * replace the top layer's live page and append to its history. Popup pushes a layer, ClosePopup
 * pops layers, and BackTo or BackAndOpen rewind to an earlier history entry, rebuilding its page
 * through MakePage. Views are attached and detached only through s_cb, and animated variants lock
 * the UI, keep the outgoing page until its animation ends, then close it and unlock.
 */
package cn.garmevio.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All members are static, so the whole app shares one stack. Every navigation call mutates
 * s_layerList, s_siteList and s_currentIndex together, and the code keeps a layer's live page
 * matching the newest BaseSite in that layer's list.
 */
public class Framework
{
	/**
	 * Layers are indexed 0 to 7. SITE_Popup is the only call that raises s_currentIndex, and it
	 * refuses to push at 7, so the arrays are not indexed past their end.
	 */
	public static final int MAX_LAYER = 8;
	public static final int ANIM_NONE = 0;
	/**
	 * These are animation selectors passed as the int anim argument. The dispatchers match them by
	 * exact value in a switch, so an OR of two selectors matches no case and falls back to no
	 * animation.
	 */
	public static final int ANIM_TRANSLATION_LEFT   = 0x0001;
	public static final int ANIM_TRANSLATION_BOTTOM = 0x0002;
	public static final int ANIM_TRANSLATION_TOP    = 0x0004;
	public static final int ANIM_TRANSLATION_RIGHT  = 0x0010;
	/**
	 * This fade selector shares the value 0x0008 with ANIM_O_B, but selectors only reach switch
	 * statements and ANIM_O_B only reaches the Make helpers, so the two do not meet.
	 */
	public static final int ANIM_TRANSITION = 0x0008;
	/**
	 * These are bit flags for the Make helpers: ANIM_T_O marks the outgoing view and ANIM_O_R the
	 * forward direction. Only those two bits are tested, so ANIM_T_N and ANIM_O_B act the same as
	 * leaving the bit clear.
	 */
	protected static final int ANIM_T_O = 0x0001;
	protected static final int ANIM_T_N = 0x0002;
	protected static final int ANIM_O_R = 0x0004;
	protected static final int ANIM_O_B = 0x0008;

	/**
	 * This is the duration in milliseconds of every translate animation.
	 */
	public static final long ANIM_TIME = 350;
	/**
	 * The fade duration is 350 * 12 / 7 = 4200 / 7 = 600 ms, exact in long arithmetic.
	 */
	public static final long ANIM_TIME2 = ANIM_TIME * 12 / 7;

	/**
	 * Holds each layer's history of opened sites, newest last. Lists are created lazily on a
	 * layer's first use and are cleared rather than dropped when the layer is popped, so later
	 * pushes reuse them.
	 */
	public static ArrayList<BaseSite>[] s_siteList = new ArrayList[MAX_LAYER];
	/**
	 * Holds the single live page of each layer, or null. Slots above s_currentIndex are nulled
	 * whenever their layer is popped.
	 */
	public static IPage[] s_layerList = new IPage[MAX_LAYER];
	/**
	 * Holds the index of the top layer; 0 means no popup layer is open.
	 */
	public static int s_currentIndex = 0;

	/**
	 * This is the host hook for attaching views and locking input. Every call site null-checks it,
	 * so without a callback the stack state still changes but no view is added or removed.
	 */
	public static Framework.Callback s_cb = null;

	/**
	 * The host container implements this. AddView is called with -1 for a newly opened page and
	 * with 0 for a lower page revealed beneath the outgoing one. LockUI(true) begins each animated
	 * transition and LockUI(false) is sent from its end callback.
	 */
	public interface Callback
	{
		public void AddView(BasePage page, int index);
		public void RemoveAllView();
		public void RemoveView(BasePage page);
		public void LockUI(boolean lock);
	}

	/**
	 * The constructor is protected, so the class can be subclassed to reach the protected static
	 * SITE_ methods but cannot be instantiated outside the package or its subclasses.
	 */
	protected Framework()
	{
	}

	/**
	 * Searches from s_currentIndex down to layer 0 for the highest live page whose class is id or
	 * a subclass of it, returning null if none matches. A null id falls back to GetTopPage.
	 * Matching uses isAssignableFrom, whereas GetSitePos requires the exact class.
	 */
	public static IPage GetCurrentPage(Class<? extends IPage> id)
	{
		IPage out = null;
		if(id != null)
		{
			IPage temp;
			for(int i = s_currentIndex; i >= 0; i --)
			{
				temp = s_layerList[i];
				if(temp != null && id.isAssignableFrom(temp.getClass()))
				{
					out = temp;
					break;
				}
			}
		}
		else
		{
			out = GetTopPage();
		}
		return out;
	}
	
	/**
	 * Returns the page of the highest non-null slot at or below s_currentIndex, or null if every
	 * such slot is empty.
	 */
	public static IPage GetTopPage()
	{
		IPage out = null;
		IPage temp;
		for(int i = s_currentIndex; i >= 0; i --)
		{
			temp = s_layerList[i];
			if(temp != null)
			{
				out = temp;
				break;
			}
		}
		return out;
	}
	
	/**
	 * Builds a horizontal slide measured in multiples of the view's own width. The outgoing view
	 * moves 0 to -1 going forward (exits left) and 0 to 1 going back. The incoming view moves 1 to
	 * 0 going forward and -1 to 0 going back. For example, ANIM_T_O|ANIM_O_R moves the old page
	 * one full width left over 350 ms.
	 */
	protected static TranslateAnimation MakeTAL(int who)
	{
		TranslateAnimation out;
		float oldX = 0.0f, newX = 0.0f;
		if((who & ANIM_T_O) != 0)
		{
			if((who & ANIM_O_R) != 0)
			{
				oldX = 0;
				newX = -1;
			}
			else
			{
				oldX = 0;
				newX = 1;
			}
		}
		else
		{
			if((who & ANIM_O_R) != 0)
			{
				oldX = 1;
				newX = 0;
			}
			else
			{
				oldX = -1;
				newX = 0;
			}
		}
		out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, oldX, TranslateAnimation.RELATIVE_TO_SELF, newX, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		out.setDuration(ANIM_TIME);
		return out;
	}
	
	/**
	 * Mirrors MakeTAL. The outgoing view moves 0 to 1 forward and 0 to -1 back; the incoming view
	 * moves -1 to 0 forward and 1 to 0 back, in multiples of the view's width.
	 */
	protected static TranslateAnimation MakeTAR(int who)
	{
		TranslateAnimation out;
		float oldX = 0.0f, newX = 0.0f;
		if((who & ANIM_T_O) != 0)
		{
			if((who & ANIM_O_R) != 0)
			{
				oldX = 0;
				newX = 1;
			}
			else
			{
				oldX = 0;
				newX = -1;
			}
		}
		else
		{
			if((who & ANIM_O_R) != 0)
			{
				oldX = -1;
				newX = 0;
			}
			else
			{
				oldX = 1;
				newX = 0;
			}
		}
		out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, oldX, TranslateAnimation.RELATIVE_TO_SELF, newX, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		out.setDuration(ANIM_TIME);
		return out;
	}
	
	/**
	 * Builds a vertical slide in multiples of the view's own height, with positive Y pointing
	 * down. The outgoing view moves 0 to 1 forward and 0 to -1 back; the incoming view moves -1 to
	 * 0 forward and 1 to 0 back.
	 */
	protected static TranslateAnimation MakeTAB(int who)
	{
		TranslateAnimation out;
		float oldY = 0.0f, newY = 0.0f;
		if((who & ANIM_T_O) != 0)
		{
			if((who & ANIM_O_R) != 0)
			{
				oldY = 0;
				newY = 1;
			}
			else
			{
				oldY = 0;
				newY = -1;
			}
		}
		else
		{
			if((who & ANIM_O_R) != 0)
			{
				oldY = -1;
				newY = 0;
			}
			else
			{
				oldY = 1;
				newY = 0;
			}
		}
		out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, oldY, TranslateAnimation.RELATIVE_TO_SELF, newY);
		out.setDuration(ANIM_TIME);
		return out;
	}
	
	/**
	 * Mirrors MakeTAB vertically. The outgoing view moves 0 to -1 forward and 0 to 1 back; the
	 * incoming view moves 1 to 0 forward and -1 to 0 back.
	 */
	protected static TranslateAnimation MakeTAT(int who)
	{
		TranslateAnimation out;
		float oldY = 0.0f, newY = 0.0f;
		if((who & ANIM_T_O) != 0)
		{
			if((who & ANIM_O_R) != 0)
			{
				oldY = 0;
				newY = -1;
			}
			else
			{
				oldY = 0;
				newY = 1;
			}
		}
		else
		{
			if((who & ANIM_O_R) != 0)
			{
				oldY = 1;
				newY = 0;
			}
			else
			{
				oldY = -1;
				newY = 0;
			}
		}
		out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, oldY, TranslateAnimation.RELATIVE_TO_SELF, newY);
		out.setDuration(ANIM_TIME);
		return out;
	}

	/**
	 * Only an outgoing view going back fades 1 to 0, and only an incoming view going forward fades
	 * 0 to 1, each over ANIM_TIME2 (600 ms). The other two combinations return null, which AddAnim
	 * treats as no animation for that view.
	 */
	protected static AlphaAnimation MakeTAA(int who)
	{
		AlphaAnimation out = null;
		if( ( who & ANIM_T_O ) != 0 )
		{
			if(( who & ANIM_O_R ) == 0 )
			{
				out = new AlphaAnimation( 1.0f, 0.0f );
				out.setDuration( ANIM_TIME2 );
			}
		}
		else
		{
			if( ( who & ANIM_O_R ) != 0 )
			{
				out = new AlphaAnimation( 0.0f, 1.0f );
				out.setDuration( ANIM_TIME2 );
			}
		}
		return out;
	}

	/**
	 * Starts optional animations on the outgoing and incoming views and reports to lst through one
	 * Animation listener. The listener is attached to a single animation, preferring the new
	 * view's, so the end callback follows that one. Paired translations both last 350 ms and
	 * therefore finish together.
	 */
	protected static void AddAnim(View oldView, Animation oldAnim, View newView, Animation newAnim, final AnimatorHolder.AnimatorListener lst)
	{
		final AnimatorHolder.AnimatorListener temp = lst;
		Animation.AnimationListener animLst = new Animation.AnimationListener(){
			
			@Override
			public void onAnimationStart(Animation animation)
			{
				temp.OnAnimationStart();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				temp.OnAnimationEnd();
			}
		};

		// The listener goes on the new animation when it will run, otherwise on the old one.
		if(newAnim != null && newView != null)
		{
			newAnim.setAnimationListener(animLst);
		}
		else if(oldAnim != null && oldView != null)
		{
			oldAnim.setAnimationListener(animLst);
		}
		else
		{
			// Nothing will animate, so the end is reported synchronously before this method
			// returns. Callers then close the outgoing page and unlock the UI at once.
			animLst.onAnimationEnd(null);
		}

		// Both animations start within the same call, so they run in parallel.
		if(oldAnim != null && oldView != null)
		{
			oldView.startAnimation(oldAnim);
		}
		if(newAnim != null && newView != null)
		{
			newView.startAnimation(newAnim);
		}
	}
	
	/**
	 * Replaces the top page with an animation. The outgoing page leaves its slot first but stays
	 * attached and open until the animation ends, while the new page is built, attached with
	 * AddView(-1) and given params. With newLink, every other page in all layers is closed and
	 * detached, all histories are cleared and the stack collapses to layer 0 before the new site
	 * is pushed. A null holder delegates to the synchronous overload.
	 */
	protected static void SITE_Open(Context context, boolean newLink, Class<? extends BaseSite> siteId, HashMap<String, Object> params, final AnimatorHolder holder)
	{
		if(context != null)
		{
			if(holder == null)
			{
				SITE_Open(context, newLink, siteId, params);
			}
			else
			{
				if(s_cb != null)
				{
					s_cb.LockUI(true);
				}
				
				// Nulling the slot hides the outgoing page from the newLink loop and from lookups
				// such as GetTopPage until the new page is stored.
				final IPage oldPage = s_layerList[s_currentIndex];
				s_layerList[s_currentIndex] = null;
				
				if(newLink)
				{
					IPage page;
					for(int i = s_currentIndex; i >= 0; i --)
					{
						page = s_layerList[i];
						if(page != null && page != oldPage)
						{
							page.onClose();
							FileCacheMgr.ClearPageCache(page);
							if(s_cb != null)
							{
								s_cb.RemoveView(page);
							}
						}
						s_layerList[i] = null;
						ArrayList<BaseSite> arr = s_siteList[i];
						if(arr != null)
						{
							arr.clear();
						}
					}
					// Every layer is now empty, and the outgoing page belongs to no slot; the end
					// callback closes it.
					s_currentIndex = 0;
					FileCacheMgr.ClearLineCache();
				}
				
				// Without newLink the new site is appended after the old one in the top layer's
				// history, so a later back step can rebuild the previous page from its stored
				// m_inParams.
				if(s_siteList[s_currentIndex] == null)
				{
					s_siteList[s_currentIndex] = new ArrayList<BaseSite>();
				}
				// The site keeps params so that SITE_BackTo, SITE_BackAndOpen or onCreate can
				// later rebuild its page with the same data.
				BaseSite site = BaseSite.MakeSite(siteId);
				site.m_inParams = params;
				s_siteList[s_currentIndex].add(site);
				IPage page = site.MakePage(context);
				s_layerList[s_currentIndex] = page;
				if(s_cb != null)
				{
					s_cb.AddView(page, -1);
				}
				page.SetData(params);
				
				// The end callback finishes the teardown that the synchronous path does up front:
				// it cancels the animation, closes the page, clears its file cache, detaches its
				// view and then unlocks input.
				holder.doAnimation(oldPage, page, new AnimatorHolder.AnimatorListener(){
					
					@Override
					public void OnAnimationStart()
					{
						
					}
					
					@Override
					public void OnAnimationEnd()
					{
						if(oldPage != null)
						{
							oldPage.clearAnimation();
							oldPage.onClose();
							FileCacheMgr.ClearPageCache(oldPage);
							if(s_cb != null)
							{
								s_cb.RemoveView(oldPage);
							}
						}
						if(s_cb != null)
						{
							s_cb.LockUI(false);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Maps an ANIM_ selector to a forward transition. For the four slides the old page exits and
	 * the new page enters in the same direction; for example, LEFT moves the old page 0 to -1
	 * widths and the new page 1 to 0. TRANSITION fades only the new page in over 600 ms, and
	 * ANIM_NONE or any other value takes the synchronous path.
	 */
	protected static void SITE_Open(Context context, boolean newLink, Class<? extends BaseSite> siteId, HashMap<String, Object> params, int anim)
	{
		switch(anim)
		{
			case ANIM_TRANSLATION_LEFT:
				SITE_Open(context, newLink, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAL(ANIM_T_O|ANIM_O_R), n, MakeTAL(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSLATION_BOTTOM:
				SITE_Open(context, newLink, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAB(ANIM_T_O|ANIM_O_R), n, MakeTAB(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSLATION_TOP:
				SITE_Open(context, newLink, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAT(ANIM_T_O|ANIM_O_R), n, MakeTAT(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSLATION_RIGHT:
				SITE_Open(context, newLink, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAR(ANIM_T_O|ANIM_O_R), n, MakeTAR(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSITION:
				SITE_Open(context, newLink, siteId, params, new AnimatorHolder(){ public void doAnimation( View o, View n, AnimatorHolder.AnimatorListener lst ){ AddAnim( o, null, n, MakeTAA( ANIM_T_N | ANIM_O_R ), lst ); } });
				break;
			case ANIM_NONE:
			default:
				SITE_Open(context, newLink, siteId, params, (AnimatorHolder)null);
				break;
		}
	}
	
	/**
	 * Replaces the top page synchronously. With newLink, every live page from s_currentIndex down
	 * to 0 is closed, all histories are cleared, the file line cache is dropped and the stack
	 * collapses to layer 0. Otherwise only the top page is closed. All views are then removed
	 * before the new page is attached and given params.
	 */
	protected static void SITE_Open(Context context, boolean newLink, Class<? extends BaseSite> siteId, HashMap<String, Object> params)
	{
		if(context != null)
		{
			IPage page;
			if(newLink)
			{
				for(int i = s_currentIndex; i >= 0; i --)
				{
					page = s_layerList[i];
					if(page != null)
					{
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
					}
					s_layerList[i] = null;
					ArrayList<BaseSite> arr = s_siteList[i];
					if(arr != null)
					{
						arr.clear();
					}
				}
				if(s_cb != null)
				{
					s_cb.RemoveAllView();
				}
				s_currentIndex = 0;
				FileCacheMgr.ClearLineCache();
			}
			else
			{
				// Only the top page is closed here. Its site stays in the history for back steps,
				// and pages in lower layers stay alive.
				page = s_layerList[s_currentIndex];
				if(page != null)
				{
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
				}
				s_layerList[s_currentIndex] = null;
				if(s_cb != null)
				{
					s_cb.RemoveAllView();
				}
			}
			if(s_siteList[s_currentIndex] == null)
			{
				s_siteList[s_currentIndex] = new ArrayList<BaseSite>();
			}
			BaseSite site = BaseSite.MakeSite(siteId);
			site.m_inParams = params;
			s_siteList[s_currentIndex].add(site);
			IPage page2 = site.MakePage(context);
			s_layerList[s_currentIndex] = page2;
			if(s_cb != null)
			{
				s_cb.AddView(page2, -1);
			}
			page2.SetData(params);
		}
	}
	
	/**
	 * Opens in the same layer without resetting the stack.
	 */
	protected static void SITE_Open(Context context, Class<? extends BaseSite> siteId, HashMap<String, Object> params)
	{
		SITE_Open(context, false, siteId, params);
	}
	
	/**
	 * Pushes a new layer holding the new site and page, attached above the current page. The page
	 * below is not closed: at the end of the animation, or at once when holder is null, its view
	 * is only detached, so it stays alive in its layer and still receives lifecycle calls. The
	 * call is ignored when context is null or the stack is already at layer 7.
	 */
	protected static void SITE_Popup(Context context, Class<? extends BaseSite> siteId, HashMap<String, Object> params, final AnimatorHolder holder)
	{
		if(context != null && s_currentIndex < MAX_LAYER - 1)
		{
			if(s_cb != null)
			{
				s_cb.LockUI(true);
			}
			
			final IPage oldPage = s_layerList[s_currentIndex];
			s_currentIndex ++;
			// Any page left in the slot above is closed before the slot is reused.
			IPage page = s_layerList[s_currentIndex];
			if(page != null)
			{
				page.onClose();
				FileCacheMgr.ClearPageCache(page);
			}
			s_layerList[s_currentIndex] = null;
			if(s_siteList[s_currentIndex] == null)
			{
				s_siteList[s_currentIndex] = new ArrayList<BaseSite>();
			}
			BaseSite site = BaseSite.MakeSite(siteId);
			site.m_inParams = params;
			s_siteList[s_currentIndex].add(site);
			page = site.MakePage(context);
			s_layerList[s_currentIndex] = page;
			if(s_cb != null)
			{
				s_cb.AddView(page, -1);
			}
			page.SetData(params);

			AnimatorHolder.AnimatorListener lst = new AnimatorHolder.AnimatorListener(){
				
				@Override
				public void OnAnimationStart()
				{
					
				}
				
				@Override
				public void OnAnimationEnd()
				{
					if(oldPage != null)
					{
						oldPage.clearAnimation();
						if(s_cb != null)
						{
							s_cb.RemoveView(oldPage);
						}
					}
					if(s_cb != null)
					{
						s_cb.LockUI(false);
					}
				}
			};
			if(holder != null)
			{
				holder.doAnimation(oldPage, page, lst);
			}
			else
			{
				// Without an animation the same cleanup runs immediately, including the
				// LockUI(true) and LockUI(false) pair.
				lst.OnAnimationEnd();
			}
		}
	}
	
	/**
	 * Popup animations move only the new page, in the forward direction, while the covered page
	 * stays still underneath. For example, BOTTOM starts the page one height up (-1) and ends at
	 * 0, and TRANSITION fades it from 0 to 1 over 600 ms.
	 */
	protected static void SITE_Popup(Context context, Class<? extends BaseSite> siteId, HashMap<String, Object> params, int anim)
	{
		switch(anim)
		{
			case ANIM_TRANSLATION_LEFT:
				SITE_Popup(context, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, null, n, MakeTAL(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSLATION_BOTTOM:
				SITE_Popup(context, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, null, n, MakeTAB(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSLATION_TOP:
				SITE_Popup(context, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, null, n, MakeTAT(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSLATION_RIGHT:
				SITE_Popup(context, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, null, n, MakeTAR(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSITION:
				SITE_Popup( context, siteId, params, new AnimatorHolder(){ public void doAnimation( View o, View n, AnimatorHolder.AnimatorListener lst ){ AddAnim( o, null, n, MakeTAA( ANIM_T_N | ANIM_O_R ), lst ); } });
				break;
			case ANIM_NONE:
			default:
				SITE_Popup(context, siteId, params, (AnimatorHolder)null);
				break;
		}
	}
	
	/**
	 * Closes one popup layer. The literal 1 together with an int anim resolves to the selector
	 * overload of SITE_ClosePopup2.
	 */
	protected static void SITE_ClosePopup(Context context, HashMap<String, Object> params, int anim)
	{
		SITE_ClosePopup2(context, params, 1, anim);
	}
	
	/**
	 * Pops layerNum layers and hands a result to the page that becomes top. It requires
	 * s_currentIndex > 0 and s_currentIndex >= layerNum; a layerNum of 0 or less pops down to
	 * layer 0. The revealed page is re-attached with AddView(0) and gets onPageResult with the
	 * newest top site's m_id and params. Intermediate layers close at once, and the top page
	 * closes when its animation ends.
	 */
	protected static void SITE_ClosePopup2(Context context, HashMap<String, Object> params, int layerNum, final AnimatorHolder holder)
	{
		if(context != null && s_currentIndex > 0 && s_currentIndex >= layerNum)
		{
			if(layerNum <= 0)
			{
				layerNum = s_currentIndex;
			}

			if(holder == null)
			{
				SITE_ClosePopup2(context, params, layerNum);
			}
			else
			{
				if(s_cb != null)
				{
					s_cb.LockUI(true);
				}
				
				final IPage oldPage = s_layerList[s_currentIndex];
				s_layerList[s_currentIndex] = null;
				ArrayList<BaseSite> arr = s_siteList[s_currentIndex];
				// The top layer's history must be non-empty here, because its newest entry's m_id
				// tells the receiver which page is closing.
				int currentShowId = ((BaseSite)arr.get(arr.size() - 1)).m_id;
				arr.clear();
				
				// For example, s_currentIndex 3 and layerNum 2 give di 1: the loop closes layer 2,
				// the end callback closes layer 3, and layer 1 becomes the top.
				int di = s_currentIndex - layerNum;
				IPage page;
				for(int i = s_currentIndex - 1; i > di; i --)
				{
					page = s_layerList[i];
					if(page != null)
					{
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						if(s_cb != null)
						{
							s_cb.RemoveView(page);
						}
					}
					s_layerList[i] = null;
					arr = s_siteList[i];
					if(arr != null)
					{
						arr.clear();
					}
				}
				s_currentIndex = di;
				
				page = s_layerList[s_currentIndex];
				if(page != null)
				{
					if(s_cb != null)
					{
						s_cb.AddView(page, 0);
					}
					page.onPageResult(currentShowId, params);
				}

				holder.doAnimation(oldPage, page, new AnimatorHolder.AnimatorListener(){
					
					@Override
					public void OnAnimationStart()
					{
					}
					
					@Override
					public void OnAnimationEnd()
					{
						if(oldPage != null)
						{
							oldPage.clearAnimation();
							oldPage.onClose();
							FileCacheMgr.ClearPageCache(oldPage);
							if(s_cb != null)
							{
								s_cb.RemoveView(oldPage);
							}
						}
						if(s_cb != null)
						{
							s_cb.LockUI(false);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Closing animations move only the outgoing page, in the back direction, over the still page
	 * beneath. LEFT moves it 0 to 1 widths, RIGHT 0 to -1, BOTTOM 0 to -1 heights and TOP 0 to 1,
	 * while TRANSITION fades it 1 to 0 over 600 ms.
	 */
	protected static void SITE_ClosePopup2(Context context, HashMap<String, Object> params, int layerNum, int anim)
	{
		switch(anim)
		{
			case ANIM_TRANSLATION_LEFT:
				SITE_ClosePopup2(context, params, layerNum, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAL(ANIM_T_O|ANIM_O_B), n, null, lst); } });
				break;
			case ANIM_TRANSLATION_BOTTOM:
				SITE_ClosePopup2(context, params, layerNum, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAB(ANIM_T_O|ANIM_O_B), n, null, lst); } });
				break;
			case ANIM_TRANSLATION_TOP:
				SITE_ClosePopup2(context, params, layerNum, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAT(ANIM_T_O|ANIM_O_B), n, null, lst); } });
				break;
			case ANIM_TRANSLATION_RIGHT:
				SITE_ClosePopup2(context, params, layerNum, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAR(ANIM_T_O|ANIM_O_B), n, null, lst); } });
				break;
			case ANIM_TRANSITION:
				SITE_ClosePopup2(context, params, layerNum, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAA(ANIM_T_O|ANIM_O_B), n, null, lst); } });
				break;
			case ANIM_NONE:
			default:
				SITE_ClosePopup2(context, params, layerNum, (AnimatorHolder)null);
				break;
		}
	}
	
	/**
	 * Closes one layer synchronously.
	 */
	protected static void SITE_ClosePopup(Context context, HashMap<String, Object> params)
	{
		SITE_ClosePopup2(context, params, 1);
	}
	
	/**
	 * This synchronous form has the same preconditions as the animated one. Its loop also closes
	 * the top page, then every view is removed and only the revealed page is re-attached before
	 * onPageResult. For example, layerNum 0 with s_currentIndex 2 closes layers 2 and 1 and makes
	 * layer 0 the top.
	 */
	protected static void SITE_ClosePopup2(Context context, HashMap<String, Object> params, int layerNum)
	{
		if(context != null && s_currentIndex > 0 && s_currentIndex >= layerNum)
		{
			if(layerNum <= 0)
			{
				layerNum = s_currentIndex;
			}
			
			ArrayList<BaseSite> arr = s_siteList[s_currentIndex];
			int currentShowId = ((BaseSite)arr.get(arr.size() - 1)).m_id;
			
			int di = s_currentIndex - layerNum;
			IPage page;
			for(int i = s_currentIndex; i > di; i --)
			{
				page = s_layerList[i];
				if(page != null)
				{
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
				}
				s_layerList[i] = null;
				arr = s_siteList[i];
				if(arr != null)
				{
					arr.clear();
				}
			}
			if(s_cb != null)
			{
				s_cb.RemoveAllView();
			}
			s_currentIndex = di;
			
			page = s_layerList[s_currentIndex];
			if(page != null)
			{
				if(s_cb != null)
				{
					s_cb.AddView(page, 0);
				}
				page.onPageResult(currentShowId, params);
			}
		}
	}
	
	/**
	 * Pops layers and replaces the page of the layer it lands on, keeping that layer's history so
	 * the new site is appended after it. The call does nothing when context is null or
	 * s_currentIndex is 0, even with newLink. newLink hands off to SITE_Open, which collapses the
	 * whole stack, and a layerNum of 0 or less lands on layer 0.
	 */
	protected static void SITE_OpenAndClosePopup(Context context, boolean newLink, int layerNum, Class<? extends BaseSite> siteId, HashMap<String, Object> params, final AnimatorHolder holder)
	{
		if(context != null && s_currentIndex > 0 && s_currentIndex >= layerNum)
		{
			if(newLink)
			{
				SITE_Open(context, newLink, siteId, params, holder);
			}
			else
			{
				if(layerNum <= 0)
				{
					layerNum = s_currentIndex;
				}

				if(holder == null)
				{
					SITE_OpenAndClosePopup(context, newLink, layerNum, siteId, params);
				}
				else
				{
					if(s_cb != null)
					{
						s_cb.LockUI(true);
					}

					final IPage oldPage = s_layerList[s_currentIndex];
					s_layerList[s_currentIndex] = null;
					
					IPage page;
					int di = s_currentIndex - layerNum;
					// Unlike in SITE_ClosePopup2, this loop includes layer di and closes its live
					// page so the new page can replace it; only the histories above di are
					// cleared. For example, with s_currentIndex 2 and layerNum 1, layer 2's page
					// animates out, layer 1's page closes, and the new site joins layer 1's
					// history.
					for(int i = s_currentIndex; i >= di; i --)
					{
						page = s_layerList[i];
						if(page != null && page != oldPage)
						{
							page.onClose();
							FileCacheMgr.ClearPageCache(page);
							if(s_cb != null)
							{
								s_cb.RemoveView(page);
							}
						}
						s_layerList[i] = null;
						if(i > di)
						{
							ArrayList<BaseSite> arr = s_siteList[i];
							if(arr != null)
							{
								arr.clear();
							}
						}
					}
					s_currentIndex = di;
					if(s_siteList[s_currentIndex] == null)
					{
						s_siteList[s_currentIndex] = new ArrayList<BaseSite>();
					}

					BaseSite site = BaseSite.MakeSite(siteId);
					site.m_inParams = params;
					s_siteList[s_currentIndex].add(site);
					page = site.MakePage(context);
					s_layerList[s_currentIndex] = page;
					if(s_cb != null)
					{
						s_cb.AddView(page, -1);
					}
					page.SetData(params);

					holder.doAnimation(oldPage, page, new AnimatorHolder.AnimatorListener(){
						
						@Override
						public void OnAnimationStart()
						{
						}
						
						@Override
						public void OnAnimationEnd()
						{
							if(oldPage != null)
							{
								oldPage.clearAnimation();
								oldPage.onClose();
								FileCacheMgr.ClearPageCache(oldPage);
								if(s_cb != null)
								{
									s_cb.RemoveView(oldPage);
								}
							}
							if(s_cb != null)
							{
								s_cb.LockUI(false);
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Uses the same forward animations as SITE_Open: both pages slide the same way, or only the
	 * new page fades in.
	 */
	protected static void SITE_OpenAndClosePopup(Context context, boolean newLink, int layerNum, Class<? extends BaseSite> siteId, HashMap<String, Object> params, int anim)
	{
		switch(anim)
		{
			case ANIM_TRANSLATION_LEFT:
				SITE_OpenAndClosePopup(context, newLink, layerNum, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAL(ANIM_T_O|ANIM_O_R), n, MakeTAL(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSLATION_BOTTOM:
				SITE_OpenAndClosePopup(context, newLink, layerNum, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAB(ANIM_T_O|ANIM_O_R), n, MakeTAB(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSLATION_TOP:
				SITE_OpenAndClosePopup(context, newLink, layerNum, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAT(ANIM_T_O|ANIM_O_R), n, MakeTAT(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSLATION_RIGHT:
				SITE_OpenAndClosePopup(context, newLink, layerNum, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAR(ANIM_T_O|ANIM_O_R), n, MakeTAR(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSITION:
				SITE_OpenAndClosePopup(context, newLink, layerNum, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, null, n, MakeTAA(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_NONE:
			default:
				SITE_OpenAndClosePopup(context, newLink, layerNum, siteId, params, (AnimatorHolder)null);
				break;
		}
	}
	
	/**
	 * Replaces the page one layer down.
	 */
	protected static void SITE_OpenAndClosePopup(Context context, boolean newLink, Class<? extends BaseSite> siteId, HashMap<String, Object> params, int anim)
	{
		SITE_OpenAndClosePopup(context, newLink, 1, siteId, params, anim);
	}
	
	/**
	 * In this synchronous form, every page from s_currentIndex down to layer di is closed and all
	 * views are removed. Layer di's history is kept and the new site is appended to it.
	 */
	protected static void SITE_OpenAndClosePopup(Context context, boolean newLink, int layerNum, Class<? extends BaseSite> siteId, HashMap<String, Object> params)
	{
		if(context != null && s_currentIndex > 0 && s_currentIndex >= layerNum)
		{
			if(newLink)
			{
				SITE_Open(context, newLink, siteId, params);
			}
			else
			{
				if(layerNum <= 0)
				{
					layerNum = s_currentIndex;
				}
				
				IPage page;
				int di = s_currentIndex - layerNum;
				for(int i = s_currentIndex; i >= di; i --)
				{
					page = s_layerList[i];
					if(page != null)
					{
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
					}
					s_layerList[i] = null;
					if(i > di)
					{
						ArrayList<BaseSite> arr = s_siteList[i];
						if(arr != null)
						{
							arr.clear();
						}
					}
				}
				if(s_cb != null)
				{
					s_cb.RemoveAllView();
				}
				s_currentIndex = di;
				if(s_siteList[s_currentIndex] == null)
				{
					s_siteList[s_currentIndex] = new ArrayList<BaseSite>();
				}

				BaseSite site = BaseSite.MakeSite(siteId);
				site.m_inParams = params;
				s_siteList[s_currentIndex].add(site);
				page = site.MakePage(context);
				s_layerList[s_currentIndex] = page;
				if(s_cb != null)
				{
					s_cb.AddView(page, -1);
				}
				page.SetData(params);
			}
		}
	}
	
	/**
	 * Synchronous, one layer down.
	 */
	protected static void SITE_OpenAndClosePopup(Context context, boolean newLink, Class<? extends BaseSite> siteId, HashMap<String, Object> params)
	{
		SITE_OpenAndClosePopup(context, newLink, 1, siteId, params);
	}
	
	/**
	 * Synchronous, one layer down, and it never resets the stack.
	 */
	protected static void SITE_OpenAndClosePopup(Context context, Class<? extends BaseSite> siteId, HashMap<String, Object> params)
	{
		SITE_OpenAndClosePopup(context, false, siteId, params);
	}
	
	/**
	 * A null site id makes SITE_BackTo step back by one history entry.
	 */
	protected static void SITE_Back(Context context, HashMap<String, Object> params, int anim)
	{
		SITE_BackTo(context, null, params, anim);
	}
	
	protected static void SITE_Back(Context context, HashMap<String, Object> params)
	{
		SITE_BackTo(context, null, params);
	}
	
	/**
	 * Scans layers from top to bottom, and each list from newest to oldest, for the newest entry
	 * whose class is exactly siteId. It returns {layer, index}, {-1, -1} when the site is absent,
	 * or null for a null siteId. The scan stops at the first hit, so the newest occurrence shadows
	 * older ones.
	 */
	public static int[] GetSitePos(Class<? extends BaseSite> siteId)
	{
		int[] out = null;
		if(siteId != null)
		{
			out = new int[]{-1, -1};
			ArrayList<BaseSite> arr;
			BaseSite temp;
			for(int i = s_currentIndex; i >= 0; i --)
			{
				arr = s_siteList[i];
				if(arr != null)
				{
					for(int j = arr.size() - 1; j >= 0; j --)
					{
						temp = arr.get(j);
						if(temp.getClass().equals(siteId))
						{
							out[0] = i;
							out[1] = j;
							return out;
						}
					}
				}
			}
		}
		return out;
	}
	
	/**
	 * Resolves the target of a back step. With a siteId, it returns that site's position, or null
	 * when the site is absent or is the current page itself. With a null siteId, it returns the
	 * previous entry of the top layer, else the newest entry of the layer below, else null at the
	 * bottom. For example, with layer 0 [A, B], layer 1 [C] and top 1: null gives {0, 1}, A gives
	 * {0, 0} and C gives null.
	 */
	public static int[] GetBackSitePos(Class<? extends BaseSite> siteId)
	{
		int[] out = GetSitePos(siteId);
		if(out != null)
		{
			if(out[0] >= 0 && out[1] >= 0)
			{
				if(out[0] == s_currentIndex && out[1] == s_siteList[s_currentIndex].size() - 1)
				{
					out = null;
				}
			}
			else
			{
				out = null;
			}
		}
		else if(s_currentIndex > -1)
		{
			// The top layer's list must exist here. When it has only one entry, the back target
			// lies on the layer below.
			ArrayList<BaseSite> arr = s_siteList[s_currentIndex];
			if(arr.size() > 1)
			{
				out = new int[]{s_currentIndex, arr.size() - 2};
			}
			else if(s_currentIndex > 0)
			{
				out = new int[2];
				out[0] = s_currentIndex - 1;
				out[1] = s_siteList[out[0]].size() - 1;
			}
		}
		return out;
	}

	/**
	 * Steps back synchronously to the position from GetBackSitePos and does nothing when that is
	 * null. Each layer above the target is closed without a null check while s_currentIndex drops
	 * in step with i, so those layers must hold live pages. If the target is its layer's newest
	 * entry, that live page is re-attached and gets onPageResult. Otherwise the layer's page is
	 * closed, newer entries are removed, and the target page is rebuilt with its stored
	 * m_inParams.
	 */
	protected static void SITE_BackTo(Context context, Class<? extends BaseSite> siteId, HashMap<String, Object> params)
	{
		if(context != null)
		{
			int[] is = GetBackSitePos(siteId);
			if(is != null)
			{
				int oldCurrentIndex = s_currentIndex;
				if(s_cb != null)
				{
					s_cb.RemoveAllView();
				}
				ArrayList<BaseSite> arr = s_siteList[s_currentIndex];
				// This is read before the loop clears the list, so the receiver learns which site
				// it is returning from.
				int currentShowId = ((BaseSite)arr.get(arr.size() - 1)).m_id;
				IPage page;
				for(int i = s_currentIndex; i > is[0]; i --, s_currentIndex --)
				{
					page = s_layerList[i];
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
					s_layerList[i] = null;
					s_siteList[i].clear();
				}
				
				arr = s_siteList[s_currentIndex];
				// This case arises only after popping layers, because GetBackSitePos never returns
				// the top layer's newest entry.
				if(is[1] == arr.size() - 1)
				{
					page = s_layerList[s_currentIndex];
					if(s_cb != null)
					{
						s_cb.AddView(page, 0);
					}
					page.onPageResult(currentShowId, params);
				}
				else
				{
					page = s_layerList[s_currentIndex];
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
					s_layerList[s_currentIndex] = null;
					for(; arr.size() - 1 > is[1];)
					{
						arr.remove(arr.size() - 1);
					}
					
					BaseSite site = arr.get(arr.size() - 1);
					page = site.MakePage(context);
					s_layerList[s_currentIndex] = page;
					if(s_cb != null)
					{
						s_cb.AddView(page, 0);
					}
					page.SetData(site.m_inParams);
					// A result is delivered only when layers were popped. For example, with top 0
					// holding [A, B] and a null siteId, B is closed, the list trims to [A], and A
					// is rebuilt from its params without an onPageResult.
					if(oldCurrentIndex != s_currentIndex)
					{
						page.onPageResult(currentShowId, params);
					}
				}
			}
		}
	}
	
	/**
	 * Steps back with an animation, like the synchronous overload, but the outgoing top page is
	 * taken out of its slot and closed only when the animation ends. The loop and the rebuild
	 * therefore skip it at oldCurrentIndex. The revealed or rebuilt page is attached with
	 * AddView(0), and the outgoing page animates over it.
	 */
	protected static void SITE_BackTo(Context context, Class<? extends BaseSite> siteId, HashMap<String, Object> params, final AnimatorHolder holder)
	{
		if(context != null)
		{
			int[] is = GetBackSitePos(siteId);
			if(is != null)
			{
				if(holder == null)
				{
					SITE_BackTo(context, siteId, params);
				}
				else
				{
					if(s_cb != null)
					{
						s_cb.LockUI(true);
					}

					final int oldCurrentIndex = s_currentIndex;
					final IPage oldPage = s_layerList[s_currentIndex];
					s_layerList[s_currentIndex] = null;
					ArrayList<BaseSite> arr = s_siteList[s_currentIndex];
					int currentShowId = ((BaseSite)arr.get(arr.size() - 1)).m_id;
					IPage page;
					for(int i = s_currentIndex; i > is[0]; i --, s_currentIndex --)
					{
						if(i != oldCurrentIndex)
						{
							page = s_layerList[i];
							page.onClose();
							FileCacheMgr.ClearPageCache(page);
							s_layerList[i] = null;
						}
						s_siteList[i].clear();
					}
					
					arr = s_siteList[s_currentIndex];
					if(is[1] == arr.size() - 1)
					{
						page = s_layerList[s_currentIndex];
						if(s_cb != null)
						{
							s_cb.AddView(page, 0);
						}
						page.onPageResult(currentShowId, params);
					}
					else
					{
						// When the target is in the same layer, that layer's live page is the
						// outgoing page, which is already held for the end callback.
						if(s_currentIndex != oldCurrentIndex)
						{
							page = s_layerList[s_currentIndex];
							page.onClose();
							FileCacheMgr.ClearPageCache(page);
							s_layerList[s_currentIndex] = null;
						}
						for(; arr.size() - 1 > is[1];)
						{
							arr.remove(arr.size() - 1);
						}
						
						BaseSite site = arr.get(arr.size() - 1);
						page = site.MakePage(context);
						s_layerList[s_currentIndex] = page;
						if(s_cb != null)
						{
							s_cb.AddView(page, 0);
						}
						page.SetData(site.m_inParams);
						if(oldCurrentIndex != s_currentIndex)
						{
							page.onPageResult(currentShowId, params);
						}
					}
					
					holder.doAnimation(oldPage, page, new AnimatorHolder.AnimatorListener(){
						
						@Override
						public void OnAnimationStart()
						{
						}
						
						@Override
						public void OnAnimationEnd()
						{
							if(oldPage != null)
							{
								oldPage.clearAnimation();
								oldPage.onClose();
								FileCacheMgr.ClearPageCache(oldPage);
								if(s_cb != null)
								{
									s_cb.RemoveView(oldPage);
								}
							}
							if(s_cb != null)
							{
								s_cb.LockUI(false);
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Picks a back animation. When the target is in the current layer both pages slide back; for
	 * example, LEFT moves the old page 0 to 1 widths and the new page -1 to 0. When layers are
	 * popped, only the old page moves off the still page beneath, and TRANSITION in either case
	 * fades just the old page from 1 to 0.
	 */
	protected static void SITE_BackTo(Context context, Class<? extends BaseSite> siteId, HashMap<String, Object> params, int anim)
	{
		int[] is = GetBackSitePos(siteId);
		if(is != null)
		{
			if(is[0] == s_currentIndex)
			{
				switch(anim)
				{
					case ANIM_TRANSLATION_LEFT:
						SITE_BackTo(context, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAL(ANIM_T_O|ANIM_O_B), n, MakeTAL(ANIM_T_N|ANIM_O_B), lst); } });
						break;
					case ANIM_TRANSLATION_BOTTOM:
						SITE_BackTo(context, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAB(ANIM_T_O|ANIM_O_B), n, MakeTAB(ANIM_T_N|ANIM_O_B), lst); } });
						break;
					case ANIM_TRANSLATION_TOP:
						SITE_BackTo(context, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAT(ANIM_T_O|ANIM_O_B), n, MakeTAT(ANIM_T_N|ANIM_O_B), lst); } });
						break;
					case ANIM_TRANSLATION_RIGHT:
						SITE_BackTo(context, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAR(ANIM_T_O|ANIM_O_B), n, MakeTAR(ANIM_T_N|ANIM_O_B), lst); } });
						break;
					case ANIM_TRANSITION:
						SITE_BackTo(context, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAA(ANIM_T_O|ANIM_O_B), n, null, lst); } });
						break;
					case ANIM_NONE:
					default:
						SITE_BackTo(context, siteId, params, (AnimatorHolder)null);
						break;
				}
			}
			else
			{
				switch(anim)
				{
					case ANIM_TRANSLATION_LEFT:
						SITE_BackTo(context, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAL(ANIM_T_O|ANIM_O_B), n, null, lst); } });
						break;
					case ANIM_TRANSLATION_BOTTOM:
						SITE_BackTo(context, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAB(ANIM_T_O|ANIM_O_B), n, null, lst); } });
						break;
					case ANIM_TRANSLATION_TOP:
						SITE_BackTo(context, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAT(ANIM_T_O|ANIM_O_B), n, null, lst); } });
						break;
					case ANIM_TRANSLATION_RIGHT:
						SITE_BackTo(context, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAR(ANIM_T_O|ANIM_O_B), n, null, lst); } });
						break;
					case ANIM_TRANSITION:
						SITE_BackTo(context, siteId, params, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAA(ANIM_T_O|ANIM_O_B), n, null, lst); } });
						break;
					case ANIM_NONE:
					default:
						SITE_BackTo(context, siteId, params, (AnimatorHolder)null);
						break;
				}
			}
		}
	}
	
	/**
	 * Rewinds and then opens synchronously. Every live page from s_currentIndex down to the target
	 * layer is closed, including that layer's own page, and the histories above it are cleared.
	 * The target layer's history is trimmed so the target is newest, then the new site is appended
	 * and shown. For example, layer 0 [A, B, C] going back to A and opening D leaves [A, D] with D
	 * live.
	 */
	protected static void SITE_BackAndOpen(Context context, Class<? extends BaseSite> backSiteId, Class<? extends BaseSite> openSiteId, HashMap<String, Object> openParams)
	{
		if(context != null)
		{
			int[] is = GetBackSitePos(backSiteId);
			if(is != null)
			{
				if(s_cb != null)
				{
					s_cb.RemoveAllView();
				}
				ArrayList<BaseSite> arr;
				IPage page;
				for(int i = s_currentIndex; i >= is[0]; i --)
				{
					page = s_layerList[i];
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
					s_layerList[i] = null;
					// The target layer's list is kept for trimming. s_currentIndex drops once per
					// popped layer and ends at is[0].
					if(i > is[0])
					{
						arr = s_siteList[i];
						arr.clear();
						s_currentIndex --;
					}
				}
				
				arr = s_siteList[s_currentIndex];
				for(; arr.size() - 1 > is[1];)
				{
					arr.remove(arr.size() - 1);
				}
				BaseSite site = BaseSite.MakeSite(openSiteId);
				site.m_inParams = openParams;
				arr.add(site);
				page = site.MakePage(context);
				s_layerList[s_currentIndex] = page;
				if(s_cb != null)
				{
					s_cb.AddView(page, -1);
				}
				page.SetData(openParams);
			}
		}
	}

	/**
	 * Works like the synchronous overload, except that the outgoing top page is removed from its
	 * slot, skipped by the loop and closed when the animation ends. The new page is attached with
	 * AddView(-1) and animated forward.
	 */
	protected static void SITE_BackAndOpen(Context context, Class<? extends BaseSite> backSiteId, Class<? extends BaseSite> openSiteId, HashMap<String, Object> openParams, final AnimatorHolder holder)
	{
		if(context != null)
		{
			int[] is = GetBackSitePos(backSiteId);
			if(is != null)
			{
				if(holder == null)
				{
					SITE_BackAndOpen(context, backSiteId, openSiteId, openParams);
				}
				else
				{
					if(s_cb != null)
					{
						s_cb.LockUI(true);
					}
					
					final int oldCurrentIndex = s_currentIndex;
					final IPage oldPage = s_layerList[s_currentIndex];
					s_layerList[s_currentIndex] = null;
					ArrayList<BaseSite> arr;
					IPage page;
					for(int i = s_currentIndex; i >= is[0]; i --)
					{
						if(i != oldCurrentIndex)
						{
							page = s_layerList[i];
							page.onClose();
							FileCacheMgr.ClearPageCache(page);
							s_layerList[i] = null;
						}
						if(i > is[0])
						{
							arr = s_siteList[i];
							arr.clear();
							s_currentIndex --;
						}
					}
					
					arr = s_siteList[s_currentIndex];
					for(; arr.size() - 1 > is[1];)
					{
						arr.remove(arr.size() - 1);
					}
					BaseSite site = BaseSite.MakeSite(openSiteId);
					site.m_inParams = openParams;
					arr.add(site);
					page = site.MakePage(context);
					s_layerList[s_currentIndex] = page;
					if(s_cb != null)
					{
						s_cb.AddView(page, -1);
					}
					page.SetData(openParams);
					
					holder.doAnimation(oldPage, page, new AnimatorHolder.AnimatorListener(){
						
						@Override
						public void OnAnimationStart()
						{
						}
						
						@Override
						public void OnAnimationEnd()
						{
							if(oldPage != null)
							{
								oldPage.clearAnimation();
								oldPage.onClose();
								FileCacheMgr.ClearPageCache(oldPage);
								if(s_cb != null)
								{
									s_cb.RemoveView(oldPage);
								}
							}
							if(s_cb != null)
							{
								s_cb.LockUI(false);
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Uses the same forward animations as SITE_Open.
	 */
	protected static void SITE_BackAndOpen(Context context, Class<? extends BaseSite> backSiteId, Class<? extends BaseSite> openSiteId, HashMap<String, Object> openParams, int anim)
	{
		switch(anim)
		{
			case ANIM_TRANSLATION_LEFT:
				SITE_BackAndOpen(context, backSiteId, openSiteId, openParams, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAL(ANIM_T_O|ANIM_O_R), n, MakeTAL(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSLATION_BOTTOM:
				SITE_BackAndOpen(context, backSiteId, openSiteId, openParams, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAB(ANIM_T_O|ANIM_O_R), n, MakeTAB(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSLATION_TOP:
				SITE_BackAndOpen(context, backSiteId, openSiteId, openParams, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAT(ANIM_T_O|ANIM_O_R), n, MakeTAT(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSLATION_RIGHT:
				SITE_BackAndOpen(context, backSiteId, openSiteId, openParams, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, MakeTAR(ANIM_T_O|ANIM_O_R), n, MakeTAR(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_TRANSITION:
				SITE_BackAndOpen(context, backSiteId, openSiteId, openParams, new AnimatorHolder(){ public void doAnimation(View o, View n, AnimatorHolder.AnimatorListener lst){ AddAnim(o, null, n, MakeTAA(ANIM_T_N|ANIM_O_R), lst); } });
				break;
			case ANIM_NONE:
			default:
				SITE_BackAndOpen(context, backSiteId, openSiteId, openParams, (AnimatorHolder)null);
				break;
		}
	}
	
	/**
	 * Rebuilds the top layer's page from the newest site in its history, replacing whatever that
	 * slot held, then sends onCreate to every live page from layer 0 upward. After onDestroy only
	 * layer 0's history survives, so this recreates that layer's last page with its stored params.
	 */
	protected static void onCreate(Context context, Bundle savedInstanceState)
	{
		ArrayList<BaseSite> sites = s_siteList[s_currentIndex];
		if(sites != null)
		{
			int len = sites.size();
			if(len > 0)
			{
				BaseSite site = sites.get(len - 1);
				IPage page = site.MakePage(context);
				s_layerList[s_currentIndex] = page;
				if(s_cb != null)
				{
					s_cb.AddView(page, -1);
				}
				page.SetData(site.m_inParams);
			}
		}
		
		IPage page;
		for(int i = 0; i <= s_currentIndex; i ++)
		{
			page = s_layerList[i];
			if(page != null)
			{
				page.onCreate(savedInstanceState);
			}
		}
	}
	
	/**
	 * Forwards the call to each live page from bottom to top, including lower layers covered by
	 * popups.
	 */
	public static void onStart(Context context)
	{
		IPage page;
		for(int i = 0; i <= s_currentIndex; i ++)
		{
			page = s_layerList[i];
			if(page != null)
			{
				page.onStart();
			}
		}
	}
	
	/**
	 * Uses the same bottom-to-top forwarding over every live layer.
	 */
	public static void onRestart(Context context)
	{
		IPage page;
		for(int i = 0; i <= s_currentIndex; i ++)
		{
			page = s_layerList[i];
			if(page != null)
			{
				page.onRestart();
			}
		}
	}
	
	/**
	 * Resumes covered lower-layer pages as well as the top one.
	 */
	public static void onResume(Context context)
	{
		IPage page;
		for(int i = 0; i <= s_currentIndex; i ++)
		{
			page = s_layerList[i];
			if(page != null)
			{
				page.onResume();
			}
		}
	}
	
	/**
	 * Pauses every live page, not only the visible top one.
	 */
	public static void onPause(Context context)
	{
		IPage page;
		for(int i = 0; i <= s_currentIndex; i ++)
		{
			page = s_layerList[i];
			if(page != null)
			{
				page.onPause();
			}
		}
	}
	
	/**
	 * Uses the same bottom-to-top forwarding over every live layer.
	 */
	public static void onStop(Context context)
	{
		IPage page;
		for(int i = 0; i <= s_currentIndex; i ++)
		{
			page = s_layerList[i];
			if(page != null)
			{
				page.onStop();
			}
		}
	}
	
	/**
	 * Closes and destroys every live page, detaches all views and resets to layer 0. Layer 0's
	 * history is kept so a later onCreate can rebuild its newest page, while all other histories
	 * are cleared.
	 */
	public static void onDestroy(Context context)
	{
		IPage page;
		for(int i = 0; i <= s_currentIndex; i ++)
		{
			page = s_layerList[i];
			if(page != null)
			{
				page.onClose();
				FileCacheMgr.ClearPageCache(page);
				page.onDestroy();
			}
		}
		if(s_cb != null)
		{
			s_cb.RemoveAllView();
		}
		s_currentIndex = 0;
		for(int i = 0; i < MAX_LAYER; i ++)
		{
			s_layerList[i] = null;
			if(i != 0)
			{
				ArrayList<BaseSite> arr = s_siteList[i];
				if(arr != null)
				{
					arr.clear();
				}
			}
		}
	}
	
	/**
	 * Works like onDestroy but also clears layer 0's history, so onCreate has nothing to rebuild.
	 */
	public static void Quit()
	{
		IPage page;
		for(int i = 0; i <= s_currentIndex; i ++)
		{
			page = s_layerList[i];
			if(page != null)
			{
				page.onClose();
				FileCacheMgr.ClearPageCache(page);
				page.onDestroy();
			}
		}
		if(s_cb != null)
		{
			s_cb.RemoveAllView();
		}
		s_currentIndex = 0;
		for(int i = 0; i < MAX_LAYER; i ++)
		{
			s_layerList[i] = null;
			ArrayList<BaseSite> arr = s_siteList[i];
			if(arr != null)
			{
				arr.clear();
			}
		}
	}
	
	/**
	 * Only the top layer's page sees key events; the result is false when that slot is empty.
	 */
	public static boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		boolean out = false;
		IPage page = s_layerList[s_currentIndex];
		if(page != null)
		{
			out = page.onActivityKeyDown(keyCode, event);
		}
		return out;
	}
	
	/**
	 * Like key down, this goes only to the top layer's page.
	 */
	public static boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		boolean out = false;
		IPage page = s_layerList[s_currentIndex];
		if(page != null)
		{
			out = page.onActivityKeyUp(keyCode, event);
		}
		return out;
	}
	
	/**
	 * Offers the result to live pages from top to bottom and stops at the first one that returns
	 * true. It returns false if no page handles the result.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean out = false;
		IPage page;
		for(int i = s_currentIndex; i > -1; i --)
		{
			page = s_layerList[i];
			if(page != null)
			{
				out = page.onActivityResult_2(requestCode, resultCode, data);
				if(out)
				{
					break;
				}
			}
		}
		return out;
	}
}
