package touch.code;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The sticker canvas: it draws each added piece; one finger drags the piece under it, two fingers
 * scale and rotate it.
 */
public class PhotoSorterView extends View {

	private static class Piece {
		Drawable drawable;
		float x, y, scale = 1, angle;
	}

	private final ArrayList<Piece> pieces = new ArrayList<Piece>();
	private Piece active;
	private float lastX, lastY, startDistance, startAngle, startScale, startRotation;

	public PhotoSorterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds the drawable as a new piece; one with nothing to draw adds none. */
	public void addImage(Context context, Drawable drawable) {
		int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		Piece piece = new Piece();
		piece.drawable = drawable;
		// New pieces go down the diagonal from the centre so that they don't hide each other.
		float offset = (pieces.size() % 4) * 48 * getResources().getDisplayMetrics().density;
		piece.x = (getWidth() > 0 ? getWidth() / 2f : w / 2f) + offset;
		piece.y = (getHeight() > 0 ? getHeight() / 2f : h / 2f) + offset;
		pieces.add(piece);
		invalidate();
	}

	/** Removes the piece added last, if any. */
	public void removeImage() {
		if (!pieces.isEmpty()) {
			pieces.remove(pieces.size() - 1);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Piece piece : pieces) {
			int w = piece.drawable.getIntrinsicWidth(), h = piece.drawable.getIntrinsicHeight();
			canvas.save();
			canvas.translate(piece.x, piece.y);
			canvas.rotate(piece.angle);
			canvas.scale(piece.scale, piece.scale);
			piece.drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
			piece.drawable.draw(canvas);
			canvas.restore();
		}
	}

	/** The topmost piece whose drawn area holds the point, or null. */
	private Piece pieceAt(float x, float y) {
		for (int i = pieces.size() - 1; i >= 0; i--) {
			Piece piece = pieces.get(i);
			double a = Math.toRadians(-piece.angle);
			float dx = x - piece.x, dy = y - piece.y;
			double localX = (dx * Math.cos(a) - dy * Math.sin(a)) / piece.scale;
			double localY = (dx * Math.sin(a) + dy * Math.cos(a)) / piece.scale;
			if (Math.abs(localX) <= piece.drawable.getIntrinsicWidth() / 2.0
					&& Math.abs(localY) <= piece.drawable.getIntrinsicHeight() / 2.0) {
				return piece;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			active = pieceAt(event.getX(), event.getY());
			lastX = event.getX();
			lastY = event.getY();
			return active != null;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (active != null && event.getPointerCount() == 2) {
				startDistance = distance(event);
				startAngle = angle(event);
				startScale = active.scale;
				startRotation = active.angle;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (active == null) {
				break;
			}
			if (event.getPointerCount() >= 2 && startDistance > 0) {
				active.scale = startScale * distance(event) / startDistance;
				active.angle = startRotation + angle(event) - startAngle;
			} else {
				active.x += event.getX() - lastX;
				active.y += event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays down carries on dragging from where it is.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			startDistance = 0;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			active = null;
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
				event.getX(1) - event.getX(0)));
	}
}
