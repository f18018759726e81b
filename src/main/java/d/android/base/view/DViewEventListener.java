/*
 * Callbacks for a view's owner. DView calls onResize after its width or height changes and before
 * it redraws. onTouch takes the current, touch-start and touch-start-last positions, actions,
 * inside flags and buttons as separate arguments.
 */
package d.android.base.view;

import d.android.base.canvas.DCanvas;

public interface DViewEventListener {
	public boolean onDraw(DCanvas canvas);
	public  boolean onTouch(
			float current_x, float current_y, int current_action,
			boolean last_is_inside, int current_button,
			float touchstart_start_x, float touchstart_start_y,
			int touchstart_action, boolean touchstart_is_inside,
			int touchstart_button,
			float touchstart_last_x, float touchstart_last_y,
			int touchstart_last_action, boolean touchstart_last_is_inside,
			int touchstart_last_button);
	public void onResize(DView owner, float width, float height, float prevWidth, float prevHeight);
}
