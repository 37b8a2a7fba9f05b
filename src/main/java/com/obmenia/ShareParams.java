package com.obmenia;

/**
 * What to share; passed through SharePlugin to the share plugin unread.
 */
public class ShareParams {
}
