package cordova.plugins.video;

/**
 * 底部功能区域的监听事件
 */
public interface BottomClickedListener {
    /**
     *  在点击全屏按钮的点击事件
     */
    public void changeToFullScreen();

    /**
     * 当点击取消全屏按钮的点击事件
     */
    public void changeToHalfScreen();

    /**
     * 当点击再次点击点播按钮的点击事件时
     */
    public void clickToPlay();
}
