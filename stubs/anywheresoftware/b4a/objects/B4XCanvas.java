// Stand-in for the B4J runtime's B4XCanvas: a JavaFX Canvas laid over a pane, sized to that pane.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

public class B4XCanvas {
	private Canvas canvas;

	public void Initialize(BA ba, B4XViewWrapper view) {
		canvas = new Canvas(view.getWidth(), view.getHeight());
		((Pane) view.getObject()).getChildren().add(canvas);
	}

	private GraphicsContext gc() {
		return canvas.getGraphicsContext2D();
	}

	public B4XRect getTargetRect() {
		B4XRect r = new B4XRect();
		r.Initialize(0, 0, (float) canvas.getWidth(), (float) canvas.getHeight());
		return r;
	}

	public void ClearRect(B4XRect r) {
		gc().clearRect(r.left, r.top, r.getWidth(), r.getHeight());
	}

	public void DrawBitmap(Image image, B4XRect r) {
		gc().drawImage(image, r.left, r.top, r.getWidth(), r.getHeight());
	}

	public void DrawLine(float x1, float y1, float x2, float y2, int color, float strokeWidth) {
		gc().setStroke(B4XViewWrapper.XUI.toColor(color));
		gc().setLineWidth(strokeWidth);
		gc().strokeLine(x1, y1, x2, y2);
	}

	/** The canvas repaints itself; nothing to do. */
	public void Invalidate() {
	}

	public B4XViewWrapper.B4XBitmapWrapper CreateBitmap() {
		SnapshotParameters p = new SnapshotParameters();
		p.setFill(Color.TRANSPARENT);
		return AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper.B4XBitmapWrapper(), canvas.snapshot(p, null));
	}

	public static class B4XRect {
		float left, top, right, bottom;

		public void Initialize(float left, float top, float right, float bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}

		public float getWidth() {
			return right - left;
		}

		public float getHeight() {
			return bottom - top;
		}
	}
}
