package d.android.base.canvas;

import android.graphics.Color;

/** 색상 - rgb */
public class DColor {

  /**
   * Values are ARGB with alpha 0xff, so every constant is fully opaque.
   */
  public static final int BLACK = 0xff000000; /**< 검은색 */
  public static final int GRAY = 0xff888888;  /**< 회색(거의 진한) */
  public static final int SILVER = 0xffcccccc;/**< 실버(거의 밝은) */
  public static final int WHITE = 0xffffffff; /**< 흰색 */
  public static final int RED = 0xffff0000;   /**< 빨간색 */
  public static final int GREEN = 0xff00ff00; /**< 초록색 */
  public static final int YELLOW = 0xffffff00;/**< 노란색 */
  public static final int BLUE = 0xff0000ff;  /**< 파란색 */
  
  /**
   * 색상 픽셀에서 빨간색(Red) 추출
   * @param pixel 색상 픽셀
   * @return red
   */
  public static int getR( int pixel ) {
    return Color.red( pixel );
  }
  
  /**
   * 색상 픽셀에서 초록색(Green) 추출
   * @param pixel 색상 픽셀
   * @return green
   */
  public static int getG( int pixel ) {
    return Color.green( pixel );
  }
  
  /**
   * 색상 픽셀에서 파란색(Blue) 추출
   * @param pixel 색상 픽셀
   * @return blue
   */
  public static int getB( int pixel ) {
    return Color.blue( pixel );
  }
  
  /**
   * 색 지정
   * @param r 빨간색 강도 0~255(최대)
   * @param g 초록색 강도 0~255(최대)
   * @param b 파란색 강도 0~255(최대)
   * @return rgb
   */
  public static int rgb( int r , int g , int b ) {
    // Always returns an opaque colour (alpha 255). Each channel is expected to be in the range 0
    // to 255.
    return Color.rgb( r , g , b );
  }
}
