/*
 * Holds the process-wide one-tap login helper. init loads the implementation class by name through
 * reflection and catches the exception if it is missing. getHelper lazily creates an empty
 * AbstractOneLoginHelper when none is loaded. A later successful init replaces that fallback,
 * together with any listener already set on it.
 */
package com.obmenia.sdk.onelogin;

public class BeOneLoginManager {

    private static volatile BeOneLoginManager sOneLoginManager= null;
    private AbstractOneLoginHelper mAbstractOneLoginHelper;

    public static BeOneLoginManager getInstance() {

        if (sOneLoginManager == null) {
            synchronized (BeOneLoginManager.class) {
                if (sOneLoginManager == null) {
                    sOneLoginManager = new BeOneLoginManager();

                }
            }
        }

        return sOneLoginManager;
    }

    public AbstractOneLoginHelper getHelper(){
        if(mAbstractOneLoginHelper == null){
            mAbstractOneLoginHelper = new AbstractOneLoginHelper() {
            };
        }
        return mAbstractOneLoginHelper;
    }

    public void init(){

        try {
            Class<?> clazz =Class.forName("com.obmenia.onelogin.BeOneLoginHelper");
            // newInstance needs a public no-argument constructor, and the cast fails unless the
            // class extends AbstractOneLoginHelper.
            mAbstractOneLoginHelper = (AbstractOneLoginHelper)clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
