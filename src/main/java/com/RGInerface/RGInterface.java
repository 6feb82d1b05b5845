package com.RGInerface;

public interface RGInterface {
    /**
     * Result hook handed to the ad helpers; each argument becomes one quoted script argument.
     */
    interface CallBackFunction {
        /**
         * Any number of arguments, of any type.
         */
        void callBackFunc(Object... objects);
    }
}
