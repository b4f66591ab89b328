package cn.garmevio.message.swipe.touch;

public interface IOnMenuStateListener {

    /**
     * True when a row's menu has opened, false when it has closed again.
     */
    void onMenuStateChange(boolean isMenuOpen);
}
