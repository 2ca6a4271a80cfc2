/*
 * Holds distinct integer codes that label scan-flow messages: decode success or failure, preview
 * restart, result display, page launch, decode, quit, and light off or on.
 */
package cordova.plugins.qrcode;

public class QRCodeConstants {

	//解码成功
	public static final int DECODE_SUCCESS = 1;
	//解码失败
	public static final int DECODE_ERROR = -1;
	//重新预览
	public static final int RESTART_PREVIEW = -2;
	//显示扫描结果
	public static final int RESULT_SCAN_RESULT = 2;	
	//去基本资料页面
	public static final int LAUNCH_PRODUCT_QUERY = 3;
	//解码
	public static final int DECODE = 4;
	//退出
	public static final int QUIT = 5;
	//关灯
	public static final int Light_LOW = 6;
	//开灯
	public static final int Light_HIGH = 7;

}
