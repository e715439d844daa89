/*
 * Builds Android view animations for window transitions and for script-described frame animations.
 * createWindowAnimation is the entry point for windows: it checks the type and fills in a default
 * duration. It then dispatches on the style number to one of four builders, for a window opening
 * or closing and for the one entering or leaving. Each builder turns the type (push, movein, fade)
 * and the direction into a translation measured in multiples of the view's own size, or into a
 * scale-and-fade pair. When nothing matches, each falls back to a do-nothing alpha animation.
 * makeFrameAnimation separately builds a set from a duration, a curve name, a repeat count and
 * optional scale and translation targets.
 */
package com.pelronor.hybird.md.engine.util;

import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.pelronor.hybird.md.engine.entity.FrameAnimation;
import com.pelronor.hybird.md.engine.entity.MDPoint;
import com.pelronor.hybird.md.engine.entity.WindowAnimation;

public class MDAnimation {
	/**
	 * Type values compared with WindowAnimation.getType(); createWindowAnimation also checks the
	 * literal "none", which equals NONE.
	 */
	public static final String NONE = "none";
	public static final String PUSH = "push";
	public static final String MOVEIN = "movein";
	public static final String FADE = "fade";

	// animDirection
	public static final String DERECTION_LEFT = "from_left";
	/**
	 * Direction values compared with the subtype; on open each names the side the new window comes
	 * from, so from_right makes it start one width to the right.
	 */
	public static final String DERECTION_RIGHT = "from_right";
	public static final String DERECTION_TOP = "from_top";
	public static final String DERECTION_BOTTOM = "from_bottom";

	/**
	 * Style numbers that createWindowAnimation switches on; only 1 to 4 have builders, so the two
	 * fade styles, 5 and 6, get the do-nothing animation there.
	 */
	public static final int ANIM_STYLE_OPEN_ENTER = 1;
	public static final int ANIM_STYLE_OPEN_EXIT = 2;
	public static final int ANIM_STYLE_CLOSE_ENTER = 3;
	public static final int ANIM_STYLE_CLOSE_EXIT = 4;
	public static final int ANIM_STYLE_FADE_ENTER = 5;
	public static final int ANIM_STYLE_FADE_EXIT = 6;
	public static final int INTERPOLATOR_LINEAR = 1;
	/**
	 * Milliseconds; used when a window animation has no positive duration, and always for both the
	 * scale and alpha parts of the fade animations.
	 */
	public static final long DEFALUT_DURATION = 300;
	public static final long DEFAULT_NONEDURATION = 10;

	public static WindowAnimation currentWindowAnimation;

	public MDAnimation() {

	}

	/**
	 * Push from the right over 300 ms; the style number is not set here, so it keeps whatever
	 * WindowAnimation starts with.
	 */
	public static WindowAnimation createDefaultAnimation() {
		WindowAnimation windowAnimation = new WindowAnimation();
		windowAnimation.setSubType(MDAnimation.DERECTION_RIGHT);
		windowAnimation.setType(MDAnimation.PUSH);
		windowAnimation.setDuration(MDAnimation.DEFALUT_DURATION);

		return windowAnimation;
	}

	public static Animation createWindowAnimation(
			WindowAnimation windowAnimation) {
		// A null descriptor or an empty type yields the do-nothing animation rather than an error.
		if (windowAnimation == null
				|| TextUtils.isEmpty(windowAnimation.getType()))
			return createNoAnimation();

		if (windowAnimation.getType().equals("none"))
			return createNoAnimation();
		// Zero or negative durations are replaced with 300 ms on the passed object itself, so the
		// caller sees the changed value afterwards.
		if (windowAnimation.getDuration() <= 0) {
			windowAnimation.setDuration(DEFALUT_DURATION);
		}

		Animation result = null;
		// The case labels are the values of ANIM_STYLE_OPEN_ENTER through ANIM_STYLE_CLOSE_EXIT.
		switch (windowAnimation.getAnimationStyle()) {
		case 1:
			result = createOpenEnterAnimation(windowAnimation);
			break;
		case 2:
			result = createOpenExitAnimation(windowAnimation);
			break;
		case 3:
			result = createCloseEnterAnimation(windowAnimation);
			break;
		case 4:
			result = createCloseExitAnimation(windowAnimation);
			break;
		default:
			result = createNoAnimation();
			break;
		}
		return result;
	}

	/**
	 * TranslateAnimation arguments are fromX, toX, fromY, toY as fractions of the view's own size,
	 * where 1 is one full width or height. For an opening window, push and movein behave the same:
	 * the new window slides from the named side to its rest position at 0.
	 */
	private static Animation createOpenEnterAnimation(
			WindowAnimation windowAnimation) {
		String type = windowAnimation.getType();
		Animation animation = null;
		// Sharing the interpolator (true) makes the linear interpolator set on the set apply to
		// the translation added to it.
		AnimationSet animationSet = new AnimationSet(true);

		if (type.equals(PUSH) || type.equals(MOVEIN)) {
			// a missing direction matches none of the four below
			String derection = String.valueOf(windowAnimation.getSubType());
			if (derection.equals(DERECTION_RIGHT)) {
				// from_right: x goes from 1 to 0, so the window starts one width to the right and
				// slides left into place.
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 1,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
			} else if (derection.equals(DERECTION_LEFT)) {
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, -1,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
			} else if (derection.equals(DERECTION_TOP)) {
				// from_top: y goes from -1 to 0, so the window drops in from one height above.
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, -1,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
			} else if (derection.equals(DERECTION_BOTTOM)) {
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
			}
		} else if (type.equals(FADE)) {
			// Zooms in from 112.5% to full size while fading from transparent to opaque; the
			// descriptor's duration is not used on this path.
			return makeFadeAnimation(1.125f, 1f, 0.0f, 1.0f);
		}

		// animation is still null when the type is not push, movein or fade, or the direction is
		// none of the four known values; no animation plays then.
		if (animation == null) {
			return createNoAnimation();
		}
		// The duration goes on the child only; the set gets none of its own.
		animation.setDuration(windowAnimation.getDuration());
		animationSet.setInterpolator(getInterpolator(INTERPOLATOR_LINEAR));
		animationSet.addAnimation(animation);
		return animationSet;
	}

	/**
	 * For the window being covered on open, push moves it off toward the side opposite the named
	 * one, while movein keeps it in place so the new window slides over it.
	 */
	private static Animation createOpenExitAnimation(
			WindowAnimation windowAnimation) {
		String type = windowAnimation.getType();
		Animation currentAnimation = null;
		AnimationSet currentAnimationSet = new AnimationSet(true);

		if (type.equals(PUSH)) {
			// a missing direction matches none of the four below
			String derection = String.valueOf(windowAnimation.getSubType());
			if (derection.equals(DERECTION_RIGHT)) {
				// from_right: x goes from 0 to -1, so the old window leaves to the left as the new
				// one comes in from the right.
				currentAnimation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, -1,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
			} else if (derection.equals(DERECTION_LEFT)) {
				currentAnimation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
			} else if (derection.equals(DERECTION_TOP)) {
				currentAnimation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1);
			} else if (derection.equals(DERECTION_BOTTOM)) {
				currentAnimation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, -1);
			}
		} else if (type.equals(FADE)) {
			// Shrinks slightly to 97.5% and fades out.
			return makeFadeAnimation(1.0f, 0.975f, 1.0f, 0.0f);
		} else if (type.equals(MOVEIN)) {
			// All four values are 0, so the view does not move, but the animation still runs for
			// the descriptor's duration.
			currentAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
		}

		if (currentAnimation == null) {
			return createNoAnimation();
		}
		currentAnimation.setDuration(windowAnimation.getDuration());
		currentAnimationSet.setInterpolator(getInterpolator(INTERPOLATOR_LINEAR));
		currentAnimationSet.addAnimation(currentAnimation);
		return currentAnimationSet;
	}

	/**
	 * For the window revealed on close, push brings it back from the side opposite the named one,
	 * reversing the open-exit move, and movein leaves it in place.
	 */
	private static Animation createCloseEnterAnimation(
			WindowAnimation windowAnimation) {
		String type = windowAnimation.getType();
		Animation animation = null;
		AnimationSet animationSet = new AnimationSet(true);

		if (type.equals(PUSH)) {
			// a missing direction matches none of the four below
			String derection = String.valueOf(windowAnimation.getSubType());
			if (derection.equals(DERECTION_RIGHT)) {
				// from_right: x goes from -1 to 0, the reverse of the open-exit move for the same
				// direction.
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, -1,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
			} else if (derection.equals(DERECTION_LEFT)) {
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 1,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
			} else if (derection.equals(DERECTION_TOP)) {
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
			} else if (derection.equals(DERECTION_BOTTOM)) {
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, -1,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
			}
		} else if (type.equals(FADE)) {
			// Grows back from 97.5% to full size while fading in, undoing the open-exit fade.
			return makeFadeAnimation(0.975f, 1f, 0.0f, 1.0f);
		} else if (type.equals(MOVEIN)) {
			animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
		}

		if (animation == null) {
			return createNoAnimation();
		}
		animation.setDuration(windowAnimation.getDuration());
		animationSet.setInterpolator(getInterpolator(INTERPOLATOR_LINEAR));
		animationSet.addAnimation(animation);

		return animationSet;
	}

	/**
	 * For the window being closed, push and movein both slide it out toward the side it entered
	 * from on open.
	 */
	private static Animation createCloseExitAnimation(
			WindowAnimation windowAnimation) {
		String type = windowAnimation.getType();
		Animation animation = null;
		AnimationSet animationSet = new AnimationSet(true);
		if (type.equals(PUSH) || type.equals(MOVEIN)) {
			// a missing direction matches none of the four below
			String derection = String.valueOf(windowAnimation.getSubType());
			if (derection.equals(DERECTION_RIGHT)) {
				// from_right: x goes from 0 to 1, so the window leaves to the right, where it came
				// in.
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
			} else if (derection.equals(DERECTION_LEFT)) {
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, -1,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
			} else if (derection.equals(DERECTION_TOP)) {
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, -1);
			} else if (derection.equals(DERECTION_BOTTOM)) {
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1);
			}
		} else if (type.equals(FADE)) {
			// Grows to 107.5% while fading out.
			return makeFadeAnimation(1.0f, 1.075f, 1.0f, 0.0f);
		}

		if (animation == null) {
			return createNoAnimation();
		}
		animation.setDuration(windowAnimation.getDuration());
		animationSet.setInterpolator(getInterpolator(INTERPOLATOR_LINEAR));
		animationSet.addAnimation(animation);
		return animationSet;
	}

	/**
	 * Alpha from 1 to 1 with no duration set keeps the view fully opaque and ends at once; every
	 * builder returns this when no case matches.
	 */
	public static Animation createNoAnimation() {
		Animation alphaAnimation = new AlphaAnimation(1, 1);
		return alphaAnimation;
	}

	/**
	 * Both branches return a new LinearInterpolator, so every window transition built here is
	 * linear whatever code is passed.
	 */
	private static Interpolator getInterpolator(int currentInterpolator) {
		Interpolator interpolator = null;
		switch (currentInterpolator) {
		case INTERPOLATOR_LINEAR:
			interpolator = new LinearInterpolator();
			break;
		default:
			interpolator = new LinearInterpolator();
			break;
		}

		return interpolator;
	}

	/**
	 * The set does not share its interpolator (false), so the scale and alpha parts each keep
	 * their own decelerate curve, and both run 300 ms regardless of any window duration. Scaling
	 * pivots on the view's centre, at 0.5 of its width and height.
	 */
	private static Animation makeFadeAnimation(float fromScale, float toScale,
			float fromAlpha, float toAlpha) {
		AnimationSet set = new AnimationSet(false);

		Animation scale = new ScaleAnimation(fromScale, toScale, fromScale,
				toScale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setInterpolator(DECELERATE_QUINT);
		scale.setDuration(DEFALUT_DURATION);
		set.addAnimation(scale);

		Animation alpha = new AlphaAnimation(fromAlpha, toAlpha);
		alpha.setInterpolator(DECELERATE_CUBIC);
		alpha.setDuration(DEFALUT_DURATION);
		set.addAnimation(alpha);

		return set;
	}

	/**
	 * 对外提供用于帧动画的相关方法.
	 */
	public static Animation makeFrameAnimation(FrameAnimation frameAnimation) {
		// Duration, interpolator and repeat count are set on the set; with sharing on, the set's
		// curve drives every child added below.
		Animation returnAnimation = null;
		AnimationSet set = new AnimationSet(true);
		// 动画执行时长
		if (frameAnimation.duration < 0) {
			// A negative duration is clamped to 0, so the animation finishes at once.
			set.setDuration(0);
		} else {
			set.setDuration(frameAnimation.duration);
		}

		// 加速器
		Interpolator interpolator = getInterpolator(frameAnimation.curve);
		// The curve string picks the interpolator, and unknown strings give linear.
		set.setInterpolator(interpolator);

		// 重复次数
		set.setRepeatCount(frameAnimation.repeatCount);

		// 缩放
		if (frameAnimation.scale != null) {
			// Scales from nothing to point.x and point.y times the view's size, pivoting at the
			// view's top-left corner because no pivot is given.
			MDPoint point = frameAnimation.scale;
			ScaleAnimation animation = new ScaleAnimation(0f, point.x, 0f,
					point.y);
			set.addAnimation(animation);
		}

		// 移动
		if (frameAnimation.translation != null) {
			// This constructor takes absolute values, so the view moves point.x and point.y pixels
			// from where it is.
			MDPoint point = frameAnimation.translation;
			TranslateAnimation animation = new TranslateAnimation(0f, point.x,
					0f, point.y);
			set.addAnimation(animation);
		}

		// With neither scale nor translation set, the result is an empty set that only carries
		// timing.
		returnAnimation = set;
		return returnAnimation;
	}

	/**
	 * A larger factor makes the decelerate curve steeper, so 2.5 slows toward the end more sharply
	 * than 1.5; makeFadeAnimation uses these two for its scale and alpha parts.
	 */
	static final Interpolator DECELERATE_QUINT = new DecelerateInterpolator(
			2.5f);
	static final Interpolator DECELERATE_CUBIC = new DecelerateInterpolator(
			1.5f);
	static final Interpolator ACCELERATE_QUINT = new AccelerateInterpolator(
			2.5f);
	static final Interpolator ACCELERATE_CUBIC = new AccelerateInterpolator(
			1.5f);

	/**
	 * 动画插值器.
	 */
	private static Interpolator getInterpolator(String key) {
		// Maps the MDConstants interpolator keys to new interpolator instances on each call, and
		// any unrecognised key falls back to linear.
		Interpolator interpolator;
		if (key.equals(MDConstants.INTER_EASEIN)) {
			interpolator = new AccelerateInterpolator();
		} else if (key.equals(MDConstants.INTER_EASEINOUT)) {
			interpolator = new AccelerateDecelerateInterpolator();
		} else if (key.equals(MDConstants.INTER_EASEOUT)) {
			interpolator = new DecelerateInterpolator();
		} else if (key.equals(MDConstants.INTER_LINEAR)) {
			interpolator = new LinearInterpolator();
		} else {
			interpolator = new LinearInterpolator();
		}

		return interpolator;
	}
}
