/*
 * Slides views out of or into the bottom of their parent and fades them out, in or to a fixed
 * alpha, all through view animations. Animations that end with the view hidden attach
 * hideOnAnimationEnd, which sets it GONE once the animation finishes; those that show a view set
 * it VISIBLE before starting. Slide distances come from the parent's height minus the view's top,
 * with a fallback to a full parent-relative distance when sizes are still zero.
 */
package d.android.base.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class DAnimation {
	public static void hideOnAnimationEnd(Animation ani, final View v){
		// add a the animation listener for hiding it if necessary
		ani.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation){}

			@Override
			public void onAnimationRepeat(Animation animation){}

			@Override
			public void onAnimationEnd(Animation animation){
				// Any exception from hiding is caught, so the end callback itself never throws.
				try{v.setVisibility(View.GONE);} catch(Exception e){}
			}
		});
	}

	public static void moveOutToBottom(View v, int duration){
		moveOutToBottom(v, duration, new LinearInterpolator());
	}

	public static void moveOutToBottom(View v, int duration, Interpolator interpolator){
		// Hides at once without creating an animation or listener.
		if(duration==0){ // if duration is 0, it's an without animation operation
			v.setVisibility(View.GONE);
			return;
		}
		int w = v.getWidth();
		int h = v.getHeight();
		int ph = 0;
		// If the parent is null or not a View, the exception is caught and ph stays 0, which
		// forces the relative fallback.
		try{ph = ((View)v.getParent()).getHeight();} catch(Exception e){}

		Animation ani;
		// Example: parent height 800 and view top 600 give a drop of 200 px, so the view's top
		// ends at the parent's bottom; the fallback drops by one parent height.
		if((w==0 && h==0) || ph==0) // don't know the parent's height nor the view height fallback to use relative value
			ani = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, 1);
		else // move down by the distance to the parent's bottom
			ani = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.ABSOLUTE, ph-v.getTop());

		ani.setDuration(duration);
		ani.setInterpolator(interpolator);
		// Without fill-after the view returns to its layout position, so the GONE set at the end
		// is what keeps it hidden.
		ani.setFillAfter(false);

		hideOnAnimationEnd(ani, v);

		v.startAnimation(ani);
	}

	public static void moveInFromBottom(View v, int duration){
		moveInFromBottom(v, duration, new LinearInterpolator());
	}

	public static void moveInFromBottom(View v, int duration, Interpolator interpolator){
		v.setVisibility(View.VISIBLE);
		int w = v.getWidth();
		int h = v.getHeight();
		int ph = 0;
		try{ph = ((View)v.getParent()).getHeight();} catch(Exception e){}
		Animation ani;
		// Mirrors moveOutToBottom: with ph 800 and top 600 the view starts 200 px lower and ends
		// at its layout position.
		if((w==0 && h==0) || ph==0) // don't know the parent's height nor the view height fallback to use relative value
			ani = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, 1,
					TranslateAnimation.RELATIVE_TO_PARENT, 0);
		else // start from the distance to the parent's bottom
			ani = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.ABSOLUTE, ph-v.getTop(),
					TranslateAnimation.RELATIVE_TO_PARENT, 0);
		ani.setDuration(duration);
		ani.setInterpolator(interpolator);
		ani.setFillAfter(false);
		v.startAnimation(ani);
	}

	public static void fadeOut(View v, int duration){
		Animation a = new AlphaAnimation(1.00f, 0.00f);
		a.setDuration(duration);
		a.setFillAfter(false);
		hideOnAnimationEnd(a, v);
		v.startAnimation(a);
	}

	public static void fadeIn(View v, int duration){
		v.setVisibility(View.VISIBLE);
		Animation ani = new AlphaAnimation(0f, 1f);
		ani.setDuration(duration);
		ani.setFillAfter(false);
		v.startAnimation(ani);
	}

	public static void setTransparent(View v, float alpha){
		v.setVisibility(View.VISIBLE);
		// Equal start and end alpha with zero duration and fill-after keeps the view drawn at that
		// alpha after the animation ends.
		Animation ani = new AlphaAnimation(alpha, alpha);
		ani.setDuration(0);
		ani.setFillAfter(true);
		v.startAnimation(ani);
	}

}
