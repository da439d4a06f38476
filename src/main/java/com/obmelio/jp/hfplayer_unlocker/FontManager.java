package com.obmelio.jp.hfplayer_unlocker;

import android.content.Context;

/**
 * フォント管理マネージャ: keeps the application context it is created with.
 */
public class FontManager {
    private Context mContext = null;
    
    /**
     * Stores the given context without any null check.
     */
    public FontManager(Context aContext) {
        mContext = aContext;
    }
}
