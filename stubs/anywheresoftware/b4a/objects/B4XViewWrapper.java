// Stand-in for the B4J runtime's B4XViewWrapper (a view over any JavaFX node), its XUI (message
// boxes as JavaFX Alerts, colours, bitmaps, panels) and its B4XBitmapWrapper (a JavaFX Image).
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;
import java.io.IOException;
import java.io.OutputStream;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javax.imageio.ImageIO;

public class B4XViewWrapper extends AbsObjectWrapper<Object> {
	private Node node() {
		return (Node) getObject();
	}

	private Region region() {
		return (Region) getObject();
	}

	public Object getTag() {
		return node().getUserData();
	}

	public String getText() {
		return getObject() instanceof Labeled ? ((Labeled) getObject()).getText() : ((TextInputControl) getObject()).getText();
	}

	public void setText(String text) {
		if (getObject() instanceof Labeled) {
			((Labeled) getObject()).setText(text);
		} else {
			((TextInputControl) getObject()).setText(text);
		}
	}

	public void setTextColor(int color) {
		((Labeled) getObject()).setTextFill(XUI.toColor(color));
	}

	public boolean getChecked() {
		return ((CheckBox) getObject()).isSelected();
	}

	public void setChecked(boolean checked) {
		((CheckBox) getObject()).setSelected(checked);
	}

	/** The first background fill as ARGB, or transparent. */
	public int getColor() {
		Background b = region().getBackground();
		if (b == null || b.getFills().isEmpty() || !(b.getFills().get(0).getFill() instanceof Color)) {
			return XUI.Color_Transparent;
		}
		Color c = (Color) b.getFills().get(0).getFill();
		return XUI.Color_ARGB((int) Math.round(c.getOpacity() * 255), (int) Math.round(c.getRed() * 255), (int) Math.round(c.getGreen() * 255), (int) Math.round(c.getBlue() * 255));
	}

	public void setColor(int color) {
		region().setBackground(new Background(new BackgroundFill(XUI.toColor(color), null, null)));
	}

	public void SetColorAndBorder(int color, double borderWidth, int borderColor, double radius) {
		CornerRadii corners = new CornerRadii(radius);
		region().setBackground(new Background(new BackgroundFill(XUI.toColor(color), corners, Insets.EMPTY)));
		region().setBorder(borderWidth <= 0 ? Border.EMPTY : new Border(new BorderStroke(XUI.toColor(borderColor), BorderStrokeStyle.SOLID, corners, new BorderWidths(borderWidth))));
	}

	public double getLeft() {
		return node().getLayoutX();
	}

	public void setLeft(double left) {
		node().setLayoutX(left);
	}

	public double getTop() {
		return node().getLayoutY();
	}

	public void setTop(double top) {
		node().setLayoutY(top);
	}

	public double getWidth() {
		return region().getWidth() > 0 ? region().getWidth() : region().getPrefWidth();
	}

	public void setWidth(double width) {
		region().setPrefWidth(width);
		region().resize(width, getHeight());
	}

	public double getHeight() {
		return region().getHeight() > 0 ? region().getHeight() : region().getPrefHeight();
	}

	public void setHeight(double height) {
		region().setPrefHeight(height);
		region().resize(getWidth(), height);
	}

	/**
	 * The duration is ignored and the view jumps to its new place and size at once, unlike B4J,
	 * which animates the change over that many milliseconds.
	 */
	public void SetLayoutAnimated(int duration, double left, double top, double width, double height) {
		setLeft(left);
		setTop(top);
		setWidth(width);
		setHeight(height);
	}

	public B4XViewWrapper getParent() {
		return AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), node().getParent());
	}

	public void BringToFront() {
		node().toFront();
	}

	public void SendToBack() {
		node().toBack();
	}

	public void AddView(Node view, double left, double top, double width, double height) {
		((Pane) getObject()).getChildren().add(view);
		AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), view).SetLayoutAnimated(0, left, top, width, height);
	}

	public void RemoveAllViews() {
		((Pane) getObject()).getChildren().clear();
	}

	public void RemoveViewFromParent() {
		Parent p = node().getParent();
		if (p instanceof Pane) {
			((Pane) p).getChildren().remove(node());
		}
	}

	public static class XUI {
		public static final int DialogResponse_Positive = -1;
		public static final int DialogResponse_Negative = -2;
		public static final int DialogResponse_Cancel = -3;
		public static final int Color_Transparent = 0;

		public static int Color_ARGB(int alpha, int red, int green, int blue) {
			return (alpha << 24) | (red << 16) | (green << 8) | blue;
		}

		public static Color toColor(int argb) {
			return Color.rgb((argb >> 16) & 0xff, (argb >> 8) & 0xff, argb & 0xff, ((argb >>> 24) & 0xff) / 255.0);
		}

		/**
		 * The body is empty in this stub, so no data folder is set, unlike B4J, which uses the
		 * name for the folder behind xui.DefaultFolder.
		 */
		public static void SetDataFolder(String dir) {
		}

		public static String FileUri(String dir, String fileName) throws IOException {
			return File.getUri(dir, fileName);
		}

		/**
		 * The event name is ignored, so the panel raises no events, unlike B4J, whose panel raises
		 * events with that prefix.
		 */
		public static B4XViewWrapper CreatePanel(BA ba, String eventName) {
			return AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), new Pane());
		}

		public static B4XBitmapWrapper LoadBitmap(String dir, String fileName) throws IOException {
			return bitmap(new Image(File.getUri(dir, fileName)));
		}

		public static B4XBitmapWrapper LoadBitmapResize(String dir, String fileName, int width, int height, boolean keepAspectRatio) throws IOException {
			return bitmap(new Image(File.getUri(dir, fileName), width, height, keepAspectRatio, true));
		}

		private static B4XBitmapWrapper bitmap(Image image) throws IOException {
			if (image.isError()) {
				throw new IOException(image.getException());
			}
			return AbsObjectWrapper.ConvertToWrapper(new B4XBitmapWrapper(), image);
		}

		public static Object MsgboxAsync(BA ba, String message, String title) {
			return Msgbox2Async(ba, message, title, "OK", "", "", null);
		}

		/**
		 * Shows an Alert with the buttons whose texts are not empty and returns at once; the chosen
		 * button raises msgbox_result with its DialogResponse value and the returned object as sender.
		 */
		public static Object Msgbox2Async(BA ba, String message, String title, String positive, String cancel, String negative, Image icon) {
			// The icon argument is never used in this stub, unlike B4J, which shows that bitmap in
			// the dialog.
			Alert alert = new Alert(Alert.AlertType.NONE, message);
			alert.setTitle(title);
			alert.setHeaderText(null);
			ButtonType yes = new ButtonType(positive, ButtonData.OK_DONE);
			ButtonType no = new ButtonType(negative, ButtonData.NO);
			ButtonType close = new ButtonType(cancel, ButtonData.CANCEL_CLOSE);
			for (ButtonType b : new ButtonType[]{yes, no, close}) {
				if (!b.getText().isEmpty()) {
					alert.getButtonTypes().add(b);
				}
			}
			alert.setOnHidden(e -> {
				ButtonType r = alert.getResult();
				ba.raiseEvent(alert, "msgbox_result", r == yes ? DialogResponse_Positive : r == no ? DialogResponse_Negative : DialogResponse_Cancel);
			});
			alert.show();
			return alert;
		}
	}

	public static class B4XBitmapWrapper extends AbsObjectWrapper<Image> {
		public double getWidth() {
			return getObject().getWidth();
		}

		public double getHeight() {
			return getObject().getHeight();
		}

		public B4XBitmapWrapper Crop(int left, int top, int width, int height) {
			return AbsObjectWrapper.ConvertToWrapper(new B4XBitmapWrapper(), new WritableImage(getObject().getPixelReader(), left, top, width, height));
		}

		/** Writes the image as PNG; the quality has no meaning for PNG. */
		public void WriteToStream(OutputStream out, int quality, String format) throws IOException {
			// Quality is ignored for every format here, unlike B4J, which applies it when writing
			// JPEG.
			ImageIO.write(SwingFXUtils.fromFXImage(getObject(), null), format.toLowerCase(), out);
		}
	}
}
