package d.android.base.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import d.android.base.resource.DRes;

/** 화면 그리기(캔버스) 래퍼 클래스 */
public class DCanvas {

  protected float          left = 0;   /**< 좌표 X */
  protected float          top = 0;    /**< 좌표 Y */
  protected int            width;                    /**< 폭 */
  protected int            height;                   /**< 높이 */
  private Rect             rSrc = new Rect();
  private Rect             rDst = new Rect();
  private RectF            rF = new RectF();
  protected Paint	         fontPaint = new Paint();
  protected Paint	         penPaint = new Paint();
  protected Paint	         brushPaint = new Paint();
  protected String         fontName = null;
  protected boolean        fontBold = false;
  protected boolean        fontItalic = false;
  protected boolean        fontUnderline = false;
  protected float          textHeight , deltaTextHeight;
  protected Canvas         canvas;                   /**< 화면 그리기 */
  protected Bitmap         bitmap;                   /**< 비트맵 버퍼 */

  /**
   * Mixes glyphs that rise above the cap height and fall below the baseline, so the measured
   * height covers the whole line of text rather than one word.
   */
  private static final String MEASURE_FONT_HEIGHT_TEXT = "jpyQPTI_´^²"; /**< 글자 높이 검사 */

  /** 기본 생성자 */
  public DCanvas() {
    fontPaint.setAntiAlias( true );
    penPaint.setAntiAlias( true );
    penPaint.setStyle( Paint.Style.STROKE );
    penPaint.setStrokeCap( Paint.Cap.ROUND );
    penPaint.setStrokeWidth( 1 );
    brushPaint.setAntiAlias( true );

    // Measuring here means textHeight and deltaTextHeight hold values for the default paint before
    // any drawText call.
    getTextHeight( MEASURE_FONT_HEIGHT_TEXT );
  }

  /**
   * 크기만 설정하고 버퍼와 화면 그리기 초기화
   * @param width 폭
   * @param height 높이
   */
  public DCanvas( int width , int height ) {
    fontPaint.setAntiAlias( true );
    penPaint.setAntiAlias( true );
    penPaint.setStyle( Paint.Style.STROKE );
    penPaint.setStrokeCap( Paint.Cap.ROUND );
    penPaint.setStrokeWidth( 1 );
    brushPaint.setAntiAlias( true );

    getTextHeight( MEASURE_FONT_HEIGHT_TEXT );
    // ARGB_8888 keeps an alpha channel, so areas not yet drawn stay transparent when this buffer
    // is drawn onto another canvas.
    bitmap = Bitmap.createBitmap( width , height , Bitmap.Config.ARGB_8888 );
    canvas = new Canvas( bitmap );
    this.width = width;
    this.height = height;
  }

  /**
   * 화면 그리기 설정
   * @param canvas 다른 화면 그리기
   */
  public DCanvas( Canvas canvas ) {
    fontPaint.setAntiAlias( true );
    penPaint.setAntiAlias( true );
    penPaint.setStyle( Paint.Style.STROKE );
    penPaint.setStrokeCap( Paint.Cap.ROUND );
    penPaint.setStrokeWidth( 1 );
    brushPaint.setAntiAlias( true );

    getTextHeight( MEASURE_FONT_HEIGHT_TEXT );
    // The other canvas supplies size only; no bitmap is kept, so this object cannot be used as the
    // source of a draw call.
    setCanvas( canvas );
  }

  /**
   * 화면과 버퍼 설정
   * @param canvas 다른 화면 그리기
   * @param bitmap 비트맵 버퍼
   */
  public DCanvas( Canvas canvas , Bitmap bitmap ) {
    fontPaint.setAntiAlias( true );
    penPaint.setAntiAlias( true );
    penPaint.setStyle( Paint.Style.STROKE );
    penPaint.setStrokeCap( Paint.Cap.ROUND );
    penPaint.setStrokeWidth( 1 );
    brushPaint.setAntiAlias( true );

    getTextHeight( MEASURE_FONT_HEIGHT_TEXT );
    setCanvas( canvas , bitmap );
  }

  /**
   * 다른 화면 그리기의 버퍼와 화면을 공유
   * @param mainCanvas 다른 화면 그리기
   */
  public DCanvas( DCanvas mainCanvas ) {
    fontPaint.setAntiAlias( true );
    penPaint.setAntiAlias( true );
    penPaint.setStyle( Paint.Style.STROKE );
    penPaint.setStrokeCap( Paint.Cap.ROUND );
    penPaint.setStrokeWidth( 1 );
    brushPaint.setAntiAlias( true );

    getTextHeight( MEASURE_FONT_HEIGHT_TEXT );
    setCanvas( mainCanvas );
  }

  /**
   * 다른 화면 그리기의 일부 영역을 공유
   * @param mainCanvas 다른 화면 그리기
   * @param left 영역 좌측
   * @param top 영역 상단
   * @param maskWidth 영역 폭
   * @param maskHeight 영역 높이
   */
  public DCanvas( DCanvas mainCanvas , float left , float top , int maskWidth , int maskHeight ) {
    fontPaint.setAntiAlias( true );
    penPaint.setAntiAlias( true );
    penPaint.setStyle( Paint.Style.STROKE );
    penPaint.setStrokeCap( Paint.Cap.ROUND );
    penPaint.setStrokeWidth( 1 );
    brushPaint.setAntiAlias( true );

    getTextHeight( MEASURE_FONT_HEIGHT_TEXT );
    setCanvas( mainCanvas , left , top , maskWidth , maskHeight );
  }

  /**
   * 화면과 버퍼 모두 설정
   * @param mainCanvas 다른 화면 그리기
   * @return 자신
   */
  public DCanvas setCanvas( DCanvas mainCanvas ) {
    // Keeps the other object's offset and size, so both draw at the same place on the same bitmap.
    return setCanvas( mainCanvas , mainCanvas.left , mainCanvas.top , mainCanvas.width , mainCanvas.height );
  }

  /**
   * 다른 화면 그리기의 일부 영역을 공유하도록 설정
   * @param mainCanvas 다른 화면 그리기
   * @param left 영역 좌측
   * @param top 영역 상단
   * @param maskWidth 영역 폭
   * @param maskHeight 영역 높이
   * @return 자신
   */
  public DCanvas setCanvas( DCanvas mainCanvas , float left , float top , int maskWidth , int maskHeight ) {
    // Shares the bitmap and canvas rather than copying them, so drawing here changes the other
    // object's pixels. Nothing clips to maskWidth or maskHeight; they are only reported by
    // getWidth and getHeight.
    this.bitmap = mainCanvas.bitmap;
    this.canvas = mainCanvas.canvas;
    // Every drawing method adds left and top, so (0,0) here maps to (left,top) on the shared
    // canvas.
    this.left = left;
    this.top = top;
    this.width = maskWidth;
    this.height = maskHeight;
    return this;
  }

  /**
   * 화면 그리기 설정
   * @param canvas 다른 화면 그리기
   */
  public void setCanvas( Canvas canvas ) {
    setCanvas( canvas , null );
  }

  /**
   * 화면과 버퍼 설정
   * @param canvas 다른 화면 그리기
   * @param bitmap 비트맵 버퍼
   */
  public void setCanvas( Canvas canvas , Bitmap bitmap ) {
    this.canvas = canvas;
    this.bitmap = bitmap;
    // Size comes from the canvas, not the bitmap. setCanvas(Canvas) passes a null bitmap, so
    // canvas must not be null.
    this.width = canvas.getWidth();
    this.height = canvas.getHeight();
  }
  /**
   * 이 클래스의 화면 반환
   * @return 화면
   */
  public Canvas getCanvas() {
    return canvas;
  }
  /**
   * 이 클래스의 비트맵 반환
   * @return 비트맵
   */
  public Bitmap getBitmap() {
    return bitmap;
  }
  /**
   * 이 클래스의 폭 반환
   * @return 폭
   */
  public int getWidth() {
    return width;
  }
  /**
   * 이 클래스의 높이 반환
   * @return 높이
   */
  public int getHeight() {
    return height;
  }
  /**
   * 이 클래스의 좌측 반환
   * @return 좌측
   */
  public float getLeft() {
    return left;
  }
  /**
   * 이 클래스의 상단 반환
   * @return 상단
   */
  public float getTop() {
    return top;
  }
  /**
   * 이 클래스의 좌측 설정
   * @param value 좌측
   * @return 자신
   */
  public DCanvas setLeft( float value ) {
    left = value;
    return this;
  }
  /**
   * 이 클래스의 상단 설정
   * @param value 상단
   * @return 자신
   */
  public DCanvas setTop( float value ) {
    top = value;
    return this;
  }

  /**
   * 미리 설정한 글꼴로 설정
   * @return 자신
   */
  protected DCanvas calculateFont() {
    Typeface typeface;
    if( fontName == null || fontName.equals( "" ) ) {
      if( fontBold ) {
        if( fontItalic ) typeface = Typeface.defaultFromStyle( Typeface.BOLD_ITALIC );
        else typeface = Typeface.defaultFromStyle( Typeface.BOLD );
      } else {
        if( fontItalic ) typeface = Typeface.defaultFromStyle( Typeface.ITALIC );
        else typeface = Typeface.defaultFromStyle( Typeface.NORMAL );
      }
    } else {
      if( fontBold ) {
        if( fontItalic ) typeface = Typeface.create( fontName , Typeface.BOLD_ITALIC );
        else typeface = Typeface.create( fontName , Typeface.BOLD );
      } else {
        if( fontItalic ) typeface = Typeface.create( fontName , Typeface.ITALIC );
        else typeface = Typeface.create( fontName , Typeface.NORMAL );
      }
    }

    fontPaint.setTypeface( typeface );
    // Sets the colour to its current value, so the colour stays the same after the typeface
    // changes.
    fontPaint.setColor( fontPaint.getColor() );
    fontPaint.setUnderlineText( fontUnderline );

    // Re-measures after every font change, so drawText places the baseline for the new size and
    // style.
    getTextHeight( MEASURE_FONT_HEIGHT_TEXT );

    return this;
  }
  /**
   * 글꼴 이름 반환
   * @return 글꼴 이름
   */
  public String getFontName() {
    return fontName;
  }
  /**
   * 글자 크기 반환
   * @return 글자 크기 (픽셀)
   */
  public float getFontSize() {
    return fontPaint.getTextSize();
  }
  /**
   * 글자 높이 반환<BR>
   * 마지막으로 getTextHeight( String )으로 측정한 높이
   * @return 글자 높이 (픽셀)
   */
  public float getTextHeight() {
    return textHeight;
  }
  /**
   * 글자가 차지하는 높이를 픽셀로 반환한다.<BR>
   * 측정한 높이와 기준선 위치는 저장되어 drawText에 사용된다.
   * @param text 확인할 글자
   * @return 글자 높이
   */
  public float getTextHeight( String text ) {
    Rect bounds = new Rect();
    fontPaint.getTextBounds( text , 0 , text.length() , bounds );
    // With the example bounds top = -20 and bottom = 5, textHeight is 25.
    textHeight = bounds.bottom - bounds.top;
    // bounds.top is negative above the baseline, so with top = -20 this gives 21, which puts the
    // baseline 21 px below the y given to drawText.
    deltaTextHeight = -bounds.top+1;
    return textHeight;
  }
  /**
   * 글자가 차지하는 폭을 픽셀로 반환한다.<BR>
   * @param text 확인할 글자
   * @return 글자 폭
   */
  public float getTextWidth( String text ) {
    Rect r = new Rect();
    fontPaint.getTextBounds( text , 0 , text.length() , r );
    // Returns the right edge of the ink bounds, measured from the text origin, so any left side
    // bearing is included in the width.
    return r.right;
  }
  /**
   * 진한 글씨체 확인
   * @return 진한 글씨 체
   */
  public boolean getFontBold() {
    return fontBold;
  }
  /**
   * 기울임 글씨체 반환<BR>
   * @return 기울임 글씨체
   */
  public boolean getFontItalic() {
    return fontItalic;
  }
  /**
   * 밑줄 여부 반환
   * @return 밑줄 여부
   */
  public boolean getFontUnderline() {
    return fontUnderline;
  }
  /**
   * 글자색 반환
   * @return 글자색
   */
  public int getFontColor() {
    return fontPaint.getColor();
  }
  /**
   * 글꼴 이름 설정
   * @param fontName 글꼴 이름
   * @return 자신
   */
  public DCanvas setFontName( String fontName ) {
    this.fontName = fontName;
    calculateFont();
    return this;
  }
  /**
   * 글자 크기 설정
   * @param fontSize 글자 크기 (픽셀)
   * @return 자신
   */
  public DCanvas setFontSize( float fontSize ) {
    fontPaint.setTextSize( fontSize );
    calculateFont();
    return this;
  }
  /**
   * 진한 글씨체 설정
   * @param fontBold 진한 글씨체
   * @return 자신
   */
  public DCanvas setFontBold( boolean fontBold ) {
    this.fontBold = fontBold;
    calculateFont();
    return this;
  }
  /**
   * 기울임 글씨체 설정
   * @param fontItalic 기울임 글씨체
   * @return 자신
   */
  public DCanvas setFontItalic( boolean fontItalic ) {
    this.fontItalic = fontItalic;
    calculateFont();
    return this;
  }
  /**
   * 밑줄 설정
   * @param underline 밑줄 여부
   * @return 자신
   */
  public DCanvas setFontUnderline( boolean underline ) {
    this.fontUnderline = underline;
    calculateFont();
    return this;
  }
  /**
   * 글자색 설정
   * @param fontColor 글자색
   * @return 자신
   */
  public DCanvas setFontColor( int fontColor ) {
    fontPaint.setColor( fontColor );
    calculateFont();
    return this;
  }
  /**
   * 펜색 반환
   * @return 펜색
   */
  public int getPenColor() {
    return penPaint.getColor();
  }
  /**
   * 펜색 설정
   * @param color 펜색
   * @return 자신
   */
  public DCanvas setPenColor( int color ) {
    penPaint.setColor( color );
    return this;
  }
  /**
   * 채우기색 반환
   * @return 채우기색
   */
  public int getBrushColor() {
    return brushPaint.getColor();
  }
  /**
   * 채우기색 설정
   * @param color 채우기색
   * @return 자신
   */
  public DCanvas setBrushColor( int color ) {
    brushPaint.setColor( color );
    return this;
  }
  /**
   * 펜 크기 반환
   * @return 펜 크기
   */
  public float getPenSize() {
    return penPaint.getStrokeWidth();
  }
  /**
   * 펜 크기 설정
   * @param size 펜 크기
   * @return 자신
   */
  public DCanvas setPenSize( float size ) {
    penPaint.setStrokeWidth( size );
    return this;
  }

  /**
   * 현재 클래스의 스타일(글꼴 / 펜 / 채우기)를 복사
   * @param dest 복사할 클래스
   */
  public void cloneStyle( DCanvas dest ) {
    // Paint objects are shared, not copied: later pen, brush or font changes on either object
    // affect both.
    dest.penPaint = penPaint;
    dest.brushPaint = brushPaint;
    dest.fontPaint = fontPaint;
    dest.fontBold = fontBold;
    dest.fontItalic = fontItalic;
    dest.fontUnderline = fontUnderline;
    dest.fontName = fontName;
    dest.textHeight = textHeight;
    dest.deltaTextHeight = deltaTextHeight;
  }

  /**
   * 이 비트맵 크기 변경
   * @param width 폭
   * @param height 높이
   * @return 자신
   */
  public DCanvas setSize( int width , int height ) {
    // The temporary object is built at the new size only to get a fresh bitmap and canvas. Its
    // fields are then swapped, so it holds this object's old buffer.
    DCanvas oldCanvas = new DCanvas( width , height );
    Bitmap newBitmap = oldCanvas.bitmap;
    Canvas newCanvas = oldCanvas.canvas;
    
    oldCanvas.bitmap = bitmap;
    oldCanvas.canvas = canvas;
    oldCanvas.width = this.width;
    oldCanvas.height = this.height;
    oldCanvas.left = left;
    oldCanvas.top = top;

    // From here on this object draws into the new, empty bitmap at the new size.
    bitmap = newBitmap;
    canvas = newCanvas;

    this.width = width;
    this.height = height;
    // The old-state object gets the same paints, so any override of onResize sees the current
    // style.
    cloneStyle( oldCanvas );

    // Runs after the swap, so onResize draws from the old buffer into the new one.
    onResize( oldCanvas );
    return this;
  }

  /**
   * 크기 변경이 발생할 경우의 처리
   * @param oldCanvas 변경 전의 화면 그리기
   */
  protected void onResize( DCanvas oldCanvas ) {
    // Copies the old pixels to the top-left corner without scaling. When the new size is smaller,
    // the right and bottom edges are cut off.
    draw( oldCanvas , 0 , 0 );
  }

  /**
   * 원본을 지정된 위치에 그대로 복사
   * @param source 원본
   * @param destX 복사할 좌측
   * @param destY 복사할 상단
   */
  public void draw( DCanvas source , float destX , float destY ) {
    destX += this.left;
    destY += this.top;
    // A null paint draws the bitmap unchanged, with no filtering and no alpha change.
    canvas.drawBitmap( source.bitmap , destX , destY , null );
  }

  /**
   * 지정된 사각형에 가득 채우듯이 복사
   * @param source 원본
   * @param destX 복사할 좌측
   * @param destY 복사할 상단
   * @param destWidth 복사할 폭
   * @param destHeight 복사할 높이
   */
  public void draw( DCanvas source , float destX , float destY , float destWidth , float destHeight ) {
    destX += this.left;
    destY += this.top;
    // Coordinates are cast to int, so fractional positions are truncated toward zero.
    rDst.left = (int) destX;
    rDst.top = (int) destY;
    rDst.right = (int) (destX + destWidth);
    rDst.bottom = (int) (destY + destHeight);
    // A null source rect takes the whole source bitmap and stretches it to fill rDst.
    canvas.drawBitmap( source.bitmap , null , rDst , null );
  }

  /**
   * 지정된 원본 사각형 범위를 지정된 대상 사각형 크기로 확대/축소복사
   * @param sourceX 원본에서 복사할 좌측
   * @param sourceY 원본에서 복사할 상단
   * @param sourceWidth 원본에서 복사할 폭
   * @param sourceHeight 원본에서 복사할 높이
   * @param source 원본
   * @param destX 대상 복사할 좌측
   * @param destY 대상 복사할 상단
   * @param destWidth 대상 복사할 폭
   * @param destHeight 대상 복사할 높이
   */
  public void draw( float sourceX , float sourceY , float sourceWidth , float sourceHeight , DCanvas source , float destX , float destY , float destWidth , float destHeight ) {
    destX += this.left;
    destY += this.top;
    sourceX += source.left;
    sourceY += source.top;

    rSrc.left = (int) sourceX;
    rSrc.top = (int) sourceY;
    rSrc.right = (int) (sourceX + sourceWidth);
    rSrc.bottom = (int) (sourceY + sourceHeight);

    rDst.left = (int) destX;
    rDst.top = (int) destY;
    rDst.right = (int) (destX + destWidth);
    rDst.bottom = (int) (destY + destHeight);

    canvas.drawBitmap( source.bitmap , rSrc , rDst , null );
  }

  /**
   * 사각형 그리기(펜과 채우기), 둘레는 네모난 모서리로 그림
   * @param left 그리기 좌측
   * @param top 그리기 상단
   * @param width 그리기 폭
   * @param height 그리기 높이
   */
  public void drawRect( float left , float top , float width , float height ) {
    left += this.left;
    top += this.top;

    // The fill is inset by the full pen width, and the outline is centred half a pen outside the
    // fill. With left 10 and pen 4, the fill starts at 14 and the line at 12, so the stroke covers
    // 10 to 14 and stays inside the given rectangle.
    float penSize = getPenSize();
    float penHSize = penSize / 2;

    // 채우기
    rDst.left = (int) (left + penSize);
    rDst.top = (int) (top + penSize);
    rDst.right = (int) (left + width - penSize);
    rDst.bottom = (int) (top + height - penSize);
    canvas.drawRect( rDst , brushPaint );

    // 둘레
    penPaint.setStrokeCap( Paint.Cap.SQUARE );
    // top
    canvas.drawLine( rDst.left -penHSize , rDst.top -penHSize, rDst.right+penHSize , rDst.top -penHSize, penPaint );
    // right
    canvas.drawLine( rDst.right+penHSize , rDst.top -penHSize, rDst.right+penHSize , rDst.bottom+penHSize, penPaint );
    // bottom
    canvas.drawLine( rDst.right+penHSize , rDst.bottom+penHSize, rDst.left -penHSize , rDst.bottom+penHSize, penPaint );
    // left
    canvas.drawLine( rDst.left -penHSize , rDst.bottom+penHSize, rDst.left -penHSize , rDst.top -penHSize, penPaint );

    // Restores the default round cap, because penPaint is shared with later calls and with clones.
    penPaint.setStrokeCap( Paint.Cap.ROUND );
  }

  /**
   * 사각형 영역 채우기 - 펜은 포함되지 않음, 사각형 모양(모서리가 둥근 모양이 아니라 네모모양)
   * @param left 채우기 좌측
   * @param top 채우기 상단
   * @param width 채우기 폭
   * @param height 채우기 높이
   */
  public void fillRect( float left , float top , float width , float height ) {
    left += this.left;
    top += this.top;
    rDst.left = (int) left;
    rDst.top = (int) top;
    rDst.right = (int) (left + width);
    rDst.bottom = (int) (top + height);
    canvas.drawRect( rDst , brushPaint );
  }
  
  /**
   * 글을 출력 - 글자배경으로 채우기, 펜으로 글자 외곽을 그리지않음<BR>
   * 주어진 y좌표는 글자 상단이며, 기준선은 측정한 글자 높이만큼 아래에 배치됨(캔버스는 글자 기준선이 좌표임)
   * @param str 출력할 글자
   * @param x 글이 시작할 x좌표
   * @param y 글 상단 y좌표
   */
  public void drawText( String str , float x , float y ) {
    x += left;
    y += top;
    // Canvas.drawText positions text by its baseline, so the stored offset turns y into the top of
    // the text.
    canvas.drawText( str , x , y + deltaTextHeight , fontPaint );
  }

  /**
   * 펜으로 선 출력
   * @param x1 시작 x좌표
   * @param y1 시작 y좌표
   * @param x2 끝 x좌표
   * @param y2 끝 y좌표
   */
  public void drawLine( float x1 , float y1 , float x2 , float y2 ) {
    x1 += left;
    y1 += top;
    x2 += left;
    y2 += top;
    canvas.drawLine( x1 , y1 , x2 , y2 , penPaint );
  }

  /**
   * 펜으로 한 점을 출력
   * @param x x좌표
   * @param y y좌표
   */
  public void drawPoint( float x , float y ) {
    x += left;
    y += top;
    // The point's size and shape follow the pen width and cap, which is ROUND by default.
    canvas.drawPoint( x , y , penPaint );
  }
  
  /**
   * 원,타원 채우기
   * @param left 채우기 영역 좌측
   * @param top 채우기 영역 상단
   * @param width 채우기 영역 폭
   * @param height 채우기 영역 높이
   */
  public void fillEllipse(float left, float top, float width, float height) {
  	left += this.left;
	  top += this.top;
	  rF.left = (int) left;
	  rF.top = (int) top;
	  rF.right = (int) (left + width);
	  rF.bottom = (int) (top + height);
    canvas.drawOval(rF, brushPaint);
  }

  /**
   * 원,타원 펜과 채우기 - 채우기는 펜 크기만큼, 둘레는 펜 크기의 절반만큼 안쪽으로 그림
   * @param left 채우기 영역 좌측
   * @param top 채우기 영역 상단
   * @param width 채우기 영역 폭
   * @param height 채우기 영역 높이
   */
  public void drawEllipse(float left, float top, float width, float height) {
  	left += this.left;
	  top += this.top;
    
    float penSize = getPenSize();
    float penHSize = penSize / 2;

    fillEllipse( left - this.left + penSize, top - this.top + penSize, width - 2 * penSize, height - 2 * penSize);

    rF.left = left + penHSize;
    rF.top = top + penHSize;
    rF.right = left + width - penHSize;
    rF.bottom = top + height - penHSize;
    canvas.drawArc(rF , 0 , 360 , false , penPaint);
	}

  /**
   * 호 그리기(펜)
   * @param left 채우기 영역 좌측
   * @param top 채우기 영역 상단
   * @param width 채우기 영역 폭
   * @param height 채우기 영역 높이
   * @param startAngle 그리기 시작 - 진북기준 시작각(0~360°)
   * @param sweepAngle 그리기 끝 - 시작각 기준 끝각(0~360°)
   * @param close true=호를 중심과 직선으로 이으며 채우음, false=단순호만 그림
   */
  public void drawArc( float left , float top , float width , float height , float startAngle , float sweepAngle , boolean close ) {
    left += this.left;
    top += this.top;
    
    float penHSize = getPenSize() / 2;

    rF.left = left + penHSize;
    rF.top = top + penHSize;
    rF.right = left + width - penHSize;
    rF.bottom = top + height - penHSize;

    penPaint.setStrokeCap( Paint.Cap.SQUARE );
    // The -90 turns the start angle so 0 points up instead of Android's 0 at three o'clock. With
    // startAngle 90, drawing starts at Android's 0, pointing right.
    canvas.drawArc( rF , startAngle -90 , sweepAngle , close , penPaint);
    penPaint.setStrokeCap( Paint.Cap.ROUND );
  }

  /**
   * 베지에 곡선 그리기<BR>
   * 세 좌표의 상태는 모두 MotionEvent.ACTION_MOVE로 처리한다.
   * @param x1 좌표 1번 (현재)
   * @param y1 좌표 1번 (현재)
   * @param x2 좌표 2번
   * @param y2 좌표 2번
   * @param x3 좌표 3번 (2칸 전)
   * @param y3 좌표 3번 (2칸 전)
   */
  public void drawLine( float x1 , float y1 , float x2 , float y2 , float x3 , float y3 ) {
    Path path = new Path();
    // Offsets are added before fillPath because fillPath works in absolute canvas coordinates.
    if( fillPath( path , left+x1 , top+y1 , MotionEvent.ACTION_MOVE , left+x2 , top+y2 , MotionEvent.ACTION_MOVE , left+x3 , top+y3 , MotionEvent.ACTION_MOVE ) ) {
      canvas.drawPath( path , penPaint );
    }
  }
  /**
   * 베지에 곡선 그리기<BR>
   * @param x1 좌표 1번 (현재)
   * @param y1 좌표 1번 (현재)
   * @param action1 좌표 1번의 상태(정수열거) - MotionEvent.이벤트종류
   * @param x2 좌표 2번
   * @param y2 좌표 2번
   * @param action2 좌표 2번의 상태(정수열거) - MotionEvent.이벤트종류
   * @param x3 좌표 3번 (2칸 전)
   * @param y3 좌표 3번 (2칸 전)
   * @param action3 좌표 3번의 상태(정수열거) - MotionEvent.이벤트종류
   */
  public void drawLine( float x1 , float y1 , int action1 , float x2 , float y2 , int action2 , float x3 , float y3 , int action3 ) {
    Path path = new Path();
    if( fillPath( path , left+x1 , top+y1 , action1 , x2+left , y2+top , action2 , x3+left , y3+top , action3 ) ) {
      canvas.drawPath( path , penPaint );
    }
  }
  /**
   * 베지에 곡선 그리기<BR>
   * path 좌표가 초기화되므로 직접 선 그리기 시에 이 메소드 사용 금지!<BR>
   * @param path 경로 정보
   * @param pen 펜
   * @param canvas 그릴 캔버스
   * @param event 현재 마우스 위치 및 상태
   * @param prevX 1칸 전 마우스 위치 X
   * @param prevY 1칸 전 마우스 위치 Y
   * @param prevMotionEventAction 1칸 전 마우스 상태(MotionEvent)
   * @param prevPrevX 2칸 전 마우스 위치 X
   * @param prevPrevY 2칸 전 마우스 위치 Y
   * @param prevPrevAction 2칸 전 마우스 상태(MotionEvent)
   */
  public void drawLine( Path path , Paint pen , Canvas canvas ,
      MotionEvent event ,
      float prevX , float prevY , int prevMotionEventAction , // del 1
      float prevPrevX , float prevPrevY , int prevPrevAction ) {  // del 2
    // The MotionEvent coordinates are used as they are, without this object's left and top. The
    // given canvas and pen are used instead of this object's own.
    if( fillPath( path ,
        event.getX() , event.getY() , event.getAction() ,
        prevX , prevY , prevMotionEventAction ,
        prevPrevX , prevPrevY , prevPrevAction ) ) canvas.drawPath( path , pen );
  }

  /**
   * 선을 그리기 위한 베지에를 경로에 좌표 입력<BR>
   * 경로는 먼저 리셋되며, 그릴 곡선이 없으면 false 반환
   * @param path 경로
   * @param x 현재 좌표
   * @param y 현재 좌표
   * @param action 현재 정수 열거 상태
   * @param prevX 1칸 전 좌표
   * @param prevY 1칸 전 좌표
   * @param prevAction 1칸 전 정수 열거 상태
   * @param prevPrevX 2칸 전 좌표
   * @param prevPrevY 2칸 전 좌표
   * @param prevPrevAction 2칸 전 정수 열거 상태
   * @return 성공 여부
   */
  protected static boolean fillPath( Path path ,
      float x , float y , int action , // Now
      float prevX , float prevY , int prevAction , // del 1
      float prevPrevX , float prevPrevY , int prevPrevAction ) { // del 2
    boolean success = false;
    // The path is reset first, so on false it is left empty and callers must not draw it.
    path.reset();

    // 2칸 전, 중간점, 1칸 전, 중간점, 현재 좌표
    float x0 = prevPrevX;
    float y0 = prevPrevY;
    // Midpoints between samples become curve ends, so joining segments meet smoothly. For example,
    // samples (0,0), (10,0), (10,10) give the midpoints (5,0) and (10,5).
    float x1 = (prevPrevX + prevX) / 2.0f;
    float y1 = (prevPrevY + prevY) / 2.0f;
    float x2 = prevX;
    float y2 = prevY;
    float x3 = (prevX + x) / 2.0f;
    float y3 = (prevY + y) / 2.0f;
    float x4 = x;
    float y4 = y;

    switch( prevPrevAction ) {
    // A stroke that has just started is drawn from the first point itself, not from a midpoint, so
    // no gap appears at the start.
    case MotionEvent.ACTION_DOWN:
      switch( prevAction ) {
      case MotionEvent.ACTION_MOVE:
        switch( action ) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
          path.moveTo( x0 , y0 );
          // The stroke ends on the next sample, so the curve runs all the way to the last point
          // instead of stopping at a midpoint.
          path.quadTo( x2 , y2 , x4 , y4 );
          success = true;
          break;
        case MotionEvent.ACTION_MOVE:
          path.moveTo( x0 , y0 );
          // Ends at the midpoint (x3,y3), which is where the next MOVE segment starts with
          // moveTo(x1,y1) one step later.
          path.cubicTo( x1 , y1 , x2 , y2 , x3 , y3 );
          success = true;
          break;
        }
        break;
      }
      break;

    // An earlier UP, CANCEL or OUTSIDE in the oldest slot means a new stroke. The curve starts at
    // prevX,prevY, and it is drawn only when the current action also ends the stroke.
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_OUTSIDE:
      switch( prevAction ) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        switch( action ) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
          // 같은 점이면 그려지지 않으므로 끝점을 조금 옮김
          if( x2 == x4 && y2 == y4 ) {
            // Moving the end by 1 px on both axes gives the path a length, so a tap still leaves a
            // dot.
            x4 += 1;
            y4 += 1;
          }
          path.moveTo( x2 , y2 );
          path.quadTo( x3 , y3 , x4 , y4 );
          success = true;
          break;
        }
        break;
      }
      break;

    case MotionEvent.ACTION_MOVE:
      switch( prevAction ) {
      case MotionEvent.ACTION_MOVE:
        switch( action ) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
          // Starts at the midpoint where the previous segment ended, so consecutive segments join
          // with no overlap and no gap.
          path.moveTo( x1 , y1 );
          path.cubicTo( x2 , y2 , x3 , y3 , x4 , y4 );
          success = true;
          break;
        case MotionEvent.ACTION_MOVE:
          path.moveTo( x1 , y1 );
          path.quadTo( x2 , y2 , x3 , y3 );
          success = true;
          break;
        }
        break;
      }
      break;
    }
    // Any other combination of actions, for example a DOWN in the current slot, draws nothing.
    return success;
  }

  /**
   * 비트맵 지정<BR>
   * @param b 비트맵
   */
  public void loadFromBitmap( Bitmap b ) {
    // A Canvas can only be built on a mutable bitmap, so an immutable one is drawn on a mutable copy.
    bitmap = b.isMutable() ? b : b.copy( Bitmap.Config.ARGB_8888 , true );
    canvas = new Canvas( bitmap );
    // Replaces the buffer and size but keeps left and top, so any offset still applies to the new
    // image.
    this.width = canvas.getWidth();
    this.height = canvas.getHeight();
  }

  /**
   * 리소스 이미지 지정<BR>
   * @param resourceID 리소스 ID
   */
  public void loadFromResource( int resourceID ) {
    loadFromBitmap( DRes.getBitmap( resourceID ) );
  }
  
  /**
   * 이미지 읽기
   * @param filenameWithoutDir 파일명(디렉토리 제외)
   */
  public void loadFromFile( String filenameWithoutDir ) {
    loadFromBitmap( DBitmap.loadFromFile(filenameWithoutDir) );
  }
  
  /**
   * 이미지 읽기
   * @param relPath 작업 디렉토리 경로
   * @param filenameWithoutDir 파일명(디렉토리 제외)
   */
  public void loadFromFile( String relPath , String filenameWithoutDir ) {
    loadFromBitmap( DBitmap.loadFromFile(relPath,filenameWithoutDir) );
  }
  
  /**
   * 이미지 저장
   * @param relPath 작업 디렉토리 경로
   * @param filenameWithoutDir 파일명(디렉토리 제외)
   * @param format 파일형식
   * @param quality 저장질 0 - 100
   */
  public void saveToFile( String relPath , String filenameWithoutDir , Bitmap.CompressFormat format , int quality ) {
    DBitmap.saveToFile( bitmap , relPath , filenameWithoutDir , format , quality );
  }
  
  /**
   * 이미지 저장
   * @param filenameWithoutDir 파일명(디렉토리 제외)
   * @param format 파일형식
   * @param quality 저장질 0 - 100
   */
  public void saveToFile( String filenameWithoutDir , Bitmap.CompressFormat format , int quality ) {
    DBitmap.saveToFile( bitmap , filenameWithoutDir , format , quality );
  }
  
  /**
   * 이미지 저장
   * @param filenameWithoutDir 파일명(디렉토리 제외)
   */
  public void saveToFile( String filenameWithoutDir ) {
    DBitmap.saveToFile( bitmap , filenameWithoutDir );
  }
  
  /**
   * 이미지 저장
   * @param relPath 작업 폴더
   * @param filenameWithoutDir 파일명(디렉토리 제외)
   */
  public void saveToFile( String relPath , String filenameWithoutDir ) {
    DBitmap.saveToFile( bitmap , relPath , filenameWithoutDir );
  }
}
