package com.obmenia.sdk.dialog;

/**
 * Base of CommonDialog; the same as BaseDialogFragment.
 */
public abstract class BaseCustomDialogFragment extends BaseDialogFragment {
}
