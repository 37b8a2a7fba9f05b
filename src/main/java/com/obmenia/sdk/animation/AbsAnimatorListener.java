package com.obmenia.sdk.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener with empty callbacks; override only what is needed.
 */
public abstract class AbsAnimatorListener extends AnimatorListenerAdapter {
}
